/*
 * Sends the answer to one asynchronous call producing a list of string maps: each instance belongs
 * to a single request, holding its processor function, frame buffer and sequence id, and one of
 * its two callbacks writes the response.
 */
package com.mivinex.ott.common.thrift;

import java.util.List;
import java.util.Map;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetRecomMzResultHandler implements AsyncMethodCallback<List<Map<String, String>>> {
   private final int seqid;
   private final AbstractNonblockingServer.AsyncFrameBuffer fb;
   private final AsyncProcessFunction fcall;

   GetRecomMzResultHandler(AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer buffer, int seqid) {
      this.fcall = function;
      this.fb = buffer;
      this.seqid = seqid;
   }

   public void onComplete(List<Map<String, String>> value) {
      TCommonService.getRecomMz_result result = new TCommonService.getRecomMz_result();
      // The list is handed to the result struct as given, so its order and entries are what the
      // client receives.
      result.success = value;

      try {
         this.fcall.sendResponse(this.fb, result, TMessageType.REPLY, this.seqid);
      } catch (Exception e) {
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         this.fb.close();
      }

   }

   public void onError(Exception exception) {
      // Handler failures become INTERNAL_ERROR application exceptions; only getMessage is kept.
      TSerializable error = new TApplicationException(TApplicationException.INTERNAL_ERROR, exception.getMessage());

      try {
         this.fcall.sendResponse(this.fb, error, TMessageType.EXCEPTION, this.seqid);
      } catch (Exception e) {
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         // Closing the frame buffer is the only recovery when the response cannot be written.
         this.fb.close();
      }

   }
}
