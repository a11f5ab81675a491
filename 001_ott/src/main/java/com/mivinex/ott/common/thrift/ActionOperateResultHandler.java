/*
 * Turns the outcome of one asynchronous call returning an integer into the Thrift response for
 * that request, tagged with the request's sequence id so the client can match it; onComplete sends
 * a REPLY and onError an EXCEPTION.
 */
package com.mivinex.ott.common.thrift;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class ActionOperateResultHandler implements AsyncMethodCallback<Integer> {
   private final int seqid;
   private final AbstractNonblockingServer.AsyncFrameBuffer fb;
   private final AsyncProcessFunction fcall;

   ActionOperateResultHandler(AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer buffer, int seqid) {
      this.fcall = function;
      this.fb = buffer;
      this.seqid = seqid;
   }

   public void onComplete(Integer value) {
      TCommonService.actionOperate_result result = new TCommonService.actionOperate_result();
      result.success = value;
      // Presence of this field is tracked by a separate flag, so it is set explicitly after the
      // assignment.
      result.setSuccessIsSet(true);

      try {
         this.fcall.sendResponse(this.fb, result, TMessageType.REPLY, this.seqid);
      } catch (Exception e) {
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         this.fb.close();
      }

   }

   public void onError(Exception exception) {
      // Every failure reaches the client as INTERNAL_ERROR carrying only the original message,
      // which may be null.
      TSerializable error = new TApplicationException(TApplicationException.INTERNAL_ERROR, exception.getMessage());

      try {
         this.fcall.sendResponse(this.fb, error, TMessageType.EXCEPTION, this.seqid);
      } catch (Exception e) {
         // If even the error cannot be written, the frame buffer is closed after logging.
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         this.fb.close();
      }

   }
}
