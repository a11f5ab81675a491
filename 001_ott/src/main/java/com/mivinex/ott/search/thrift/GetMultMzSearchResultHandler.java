/*
 * Answers one asynchronous call returning an MzSearchResult by writing either the result or an
 * application error to the request's frame buffer under its sequence id.
 */
package com.mivinex.ott.search.thrift;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.server.AbstractNonblockingServer;

class GetMultMzSearchResultHandler implements AsyncMethodCallback<MzSearchResult> {
   /**
    * Sequence id copied from the request, so the client can match this response to it.
    */
   private final int seqid;
   private final AbstractNonblockingServer.AsyncFrameBuffer fb;
   private final AsyncProcessFunction fcall;

   GetMultMzSearchResultHandler(AsyncProcessFunction function, AbstractNonblockingServer.AsyncFrameBuffer buffer, int seqid) {
      this.fcall = function;
      this.fb = buffer;
      this.seqid = seqid;
   }

   public void onComplete(MzSearchResult value) {
      TSearchService.getMultMzSearch_result result = new TSearchService.getMultMzSearch_result();
      // The result object is stored by reference in the generated result struct before
      // serialization.
      result.success = value;

      try {
         this.fcall.sendResponse(this.fb, result, TMessageType.REPLY, this.seqid);
      } catch (Exception e) {
         TSearchService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         this.fb.close();
      }

   }

   public void onError(Exception exception) {
      // Every exception, checked or not, maps to the same INTERNAL_ERROR code with its message.
      TSerializable error = new TApplicationException(TApplicationException.INTERNAL_ERROR, exception.getMessage());

      try {
         this.fcall.sendResponse(this.fb, error, TMessageType.EXCEPTION, this.seqid);
      } catch (Exception e) {
         TSearchService.AsyncProcessor.LOGGER.error("Exception writing to internal frame buffer", e);
         // A response that cannot be written ends with the frame buffer being closed.
         this.fb.close();
      }

   }
}
