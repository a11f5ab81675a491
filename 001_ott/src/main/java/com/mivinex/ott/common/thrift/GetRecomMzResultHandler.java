package com.mivinex.ott.common.thrift;

import java.util.List;
import java.util.Map;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetRecomMzResultHandler implements AsyncMethodCallback<List<Map<String, String>>> {
   private final int seqid;
   private final AbstractNonblockingServer.AsyncFrameBuffer fb;
   private final AsyncProcessFunction fcall;

   /**
    * The seqid is echoed in each response so the client can match it to its call.
    */
   GetRecomMzResultHandler(TCommonService.AsyncProcessor.getRecomMz mz, AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer buffer, int seqid) {
      this.fcall = function;
      this.fb = buffer;
      this.seqid = seqid;
   }

   public void onComplete(List<Map<String, String>> value) {
      TCommonService.getRecomMz_result result = new TCommonService.getRecomMz_result();
      // A null list leaves success unset, so the reply carries no result field.
      result.success = value;

      try {
         // message type 2: reply
         this.fcall.sendResponse(this.fb, result, (byte)2, this.seqid);
      } catch (Exception e) {
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         // A failed write closes the frame buffer rather than sending anything further.
         this.fb.close();
      }

   }

   public void onError(Exception exception) {
      byte replyType = 2;
      TCommonService.getRecomMz_result result = new TCommonService.getRecomMz_result();
      // message type 3: exception, sent as an internal error (6)
      byte msgType = 3;
      // Only the message text reaches the client, not the exception type.
      TSerializable error = new TApplicationException(6, exception.getMessage());

      try {
         this.fcall.sendResponse(this.fb, error, msgType, this.seqid);
      } catch (Exception e) {
         TCommonService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         this.fb.close();
      }

   }
}
