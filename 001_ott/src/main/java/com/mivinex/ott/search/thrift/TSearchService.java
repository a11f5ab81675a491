/*
 * Defines the search Thrift service in the same three roles as the common service: Client and
 * Processor for blocking calls and AsyncProcessor for nonblocking ones, all sharing per-method
 * args and result structs. Each args struct carries one string map of parameters, and Client.call
 * fills it, sends a CALL and returns the reply's success value. The blocking side covers
 * getCommonSearch, getMzDetail and getSimilarInfo. The async side also serves getMultMzSearch,
 * which returns an MzSearchResult and has no Client or Processor method.
 */
package com.mivinex.ott.search.thrift;

import com.mivinex.ott.util.ThriftStruct;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TBaseAsyncProcessor;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OTT搜索服务 Thrift接口, in the Thrift compiler's layout, written by hand with the members in use.
 */
public class TSearchService {

	/**
	 * Blocking contract with three methods; getCommonSearch returns a CommonSearchResult that
	 * holds a total count and a list of row maps.
	 */
	public interface Iface {
		public CommonSearchResult getCommonSearch(Map<String, String> params) throws TException;

		public Map<String, String> getMzDetail(Map<String, String> params) throws TException;

		public List<Map<String, String>> getSimilarInfo(Map<String, String> params) throws TException;
	}

	/**
	 * Adds getMultMzSearch to the Iface methods, so that call can only be served through
	 * AsyncProcessor.
	 */
	public interface AsyncIface {
		public void getCommonSearch(Map<String, String> params, AsyncMethodCallback<CommonSearchResult> resultHandler) throws TException;

		public void getMzDetail(Map<String, String> params, AsyncMethodCallback<Map<String, String>> resultHandler) throws TException;

		public void getSimilarInfo(Map<String, String> params, AsyncMethodCallback<List<Map<String, String>>> resultHandler) throws TException;

		public void getMultMzSearch(Map<String, String> params, AsyncMethodCallback<MzSearchResult> resultHandler) throws TException;
	}

	public static class Client extends TServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(prot);
		}

		/**
		 * Works like the common service's Client.call: field 0 of args gets params, the CALL is
		 * sent, and the reply is read into result. receiveBase throws a TApplicationException for
		 * an exception reply or a mismatched seqid, so one Client cannot serve overlapping calls.
		 */
		private Object call(String method, ThriftStruct args, Map<String, String> params, ThriftStruct result) throws TException {
			args.set(0, params);
			sendBase(method, args);
			receiveBase(result, method);
			return result.success(method);
		}

		/**
		 * A null success is returned as null, since a CommonSearchResult needs no unboxing.
		 */
		public CommonSearchResult getCommonSearch(Map<String, String> params) throws TException {
			return (CommonSearchResult) call("getCommonSearch", new getCommonSearch_args(), params, new getCommonSearch_result());
		}

		@SuppressWarnings("unchecked")
		public Map<String, String> getMzDetail(Map<String, String> params) throws TException {
			return (Map<String, String>) call("getMzDetail", new getMzDetail_args(), params, new getMzDetail_result());
		}

		/**
		 * Because of erasure the cast checks only that the value is a List; the maps inside are
		 * checked only when they are read.
		 */
		@SuppressWarnings("unchecked")
		public List<Map<String, String>> getSimilarInfo(Map<String, String> params) throws TException {
			return (List<Map<String, String>>) call("getSimilarInfo", new getSimilarInfo_args(), params, new getSimilarInfo_result());
		}
	}

	/**
	 * Registers the three Iface methods; the incoming message name selects the entry, so these
	 * strings must equal the ones Client sends.
	 */
	public static class Processor<I extends Iface> extends TBaseProcessor<I> {
		public Processor(I iface) {
			super(iface, ThriftStruct.<I>functions(
					new ThriftStruct.Function<I>("getCommonSearch", getCommonSearch_args::new, getCommonSearch_result::new, (i, p) -> i.getCommonSearch(p)),
					new ThriftStruct.Function<I>("getMzDetail", getMzDetail_args::new, getMzDetail_result::new, (i, p) -> i.getMzDetail(p)),
					new ThriftStruct.Function<I>("getSimilarInfo", getSimilarInfo_args::new, getSimilarInfo_result::new, (i, p) -> i.getSimilarInfo(p))));
		}
	}

	/**
	 * Each function's getResultHandler gives the <Method>ResultHandler callback,
	 * which sends the reply.
	 */
	public static class AsyncProcessor<I extends AsyncIface> extends TBaseAsyncProcessor<I> {
		/**
		 * Package-private so that the search result handlers in this package can log a reply that
		 * failed to write before they close the frame buffer.
		 */
		static final Logger LOGGER = LoggerFactory.getLogger(AsyncProcessor.class.getName());

		public AsyncProcessor(I iface) {
			// One function per AsyncIface method, including getMultMzSearch, which Processor does
			// not register.
			super(iface, ThriftStruct.<I>functions(new getCommonSearch<I>(), new getMzDetail<I>(), new getSimilarInfo<I>(), new getMultMzSearch<I>()));
		}

		/**
		 * Only the args factory is passed; GetCommonSearchResultHandler builds
		 * getCommonSearch_result itself when the call completes.
		 */
		public static class getCommonSearch<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, CommonSearchResult> {
			public getCommonSearch() {
				super("getCommonSearch", getCommonSearch_args::new, (i, p, h) -> i.getCommonSearch(p, h));
			}

			/**
			 * Called once per request with that request's frame buffer and seqid, so the handler
			 * replies to that call alone.
			 */
			public AsyncMethodCallback<CommonSearchResult> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetCommonSearchResultHandler(this, fb, seqid);
			}
		}

		public static class getMzDetail<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, Map<String, String>> {
			public getMzDetail() {
				super("getMzDetail", getMzDetail_args::new, (i, p, h) -> i.getMzDetail(p, h));
			}

			/**
			 * The handler sends the implementation's map as the success field of
			 * getMzDetail_result.
			 */
			public AsyncMethodCallback<Map<String, String>> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetMzDetailResultHandler(this, fb, seqid);
			}
		}

		public static class getSimilarInfo<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, List<Map<String, String>>> {
			public getSimilarInfo() {
				super("getSimilarInfo", getSimilarInfo_args::new, (i, p, h) -> i.getSimilarInfo(p, h));
			}

			/**
			 * The handler sends getSimilarInfo_result with the list the implementation supplied.
			 */
			public AsyncMethodCallback<List<Map<String, String>>> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetSimilarInfoResultHandler(this, fb, seqid);
			}
		}

		/**
		 * This function exists only on the async path; a blocking server has nothing registered
		 * under this name.
		 */
		public static class getMultMzSearch<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, MzSearchResult> {
			public getMultMzSearch() {
				super("getMultMzSearch", getMultMzSearch_args::new, (i, p, h) -> i.getMultMzSearch(p, h));
			}

			/**
			 * The handler writes getMultMzSearch_result, whose success is an MzSearchResult.
			 */
			public AsyncMethodCallback<MzSearchResult> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetMultMzSearchResultHandler(this, fb, seqid);
			}
		}
	}

	/**
	 * Args structs list one field name, so position 0, which Client.call fills, is params.
	 */
	public static class getCommonSearch_args extends ThriftStruct {
		public Map<String, String> params;

		public getCommonSearch_args() {
			super("params");
		}
	}

	/**
	 * success is itself a struct holding totalNum and rtList, so it is written nested inside this
	 * result.
	 */
	public static class getCommonSearch_result extends ThriftStruct {
		public CommonSearchResult success;

		public getCommonSearch_result() {
			super("success");
		}
	}

	public static class getMzDetail_args extends ThriftStruct {
		public Map<String, String> params;

		public getMzDetail_args() {
			super("params");
		}
	}

	public static class getMzDetail_result extends ThriftStruct {
		public Map<String, String> success;

		public getMzDetail_result() {
			super("success");
		}
	}

	public static class getSimilarInfo_args extends ThriftStruct {
		public Map<String, String> params;

		public getSimilarInfo_args() {
			super("params");
		}
	}

	public static class getSimilarInfo_result extends ThriftStruct {
		public List<Map<String, String>> success;

		public getSimilarInfo_result() {
			super("success");
		}
	}

	/**
	 * The getMultMzSearch structs are used only by the async processor and its result handler.
	 */
	public static class getMultMzSearch_args extends ThriftStruct {
		public Map<String, String> params;

		public getMultMzSearch_args() {
			super("params");
		}
	}

	/**
	 * success holds an MzSearchResult, which has the same two fields as CommonSearchResult but is
	 * a separate type.
	 */
	public static class getMultMzSearch_result extends ThriftStruct {
		public MzSearchResult success;

		public getMultMzSearch_result() {
			super("success");
		}
	}
}
