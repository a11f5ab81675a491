/*
 * Defines the common portal Thrift service in three roles that share one set of per-method args
 * and result structs: Client for callers, Processor for a blocking server and AsyncProcessor for a
 * nonblocking one. A blocking call goes through Client.call, which fills the args struct, sends
 * it, reads the paired result struct and returns its success value. On the server, Processor
 * builds the same structs from factories and forwards the decoded params map to the
 * implementation. The async side registers only args factories, because each per-method result
 * handler builds its own result struct when it replies.
 */
package com.mivinex.ott.common.thrift;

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
 * OTT通用Portal服务 Thrift接口, in the Thrift compiler's layout, written by hand with the members in
 * use.
 */
public class TCommonService {

	/**
	 * Blocking contract called by Processor; every method takes one string map, and the return is
	 * an int, a string, a map or a list of maps.
	 */
	public interface Iface {
		public int actionOperate(Map<String, String> params) throws TException;

		public List<Map<String, String>> getSubLm(Map<String, String> params) throws TException;

		public List<Map<String, String>> getRecomMz(Map<String, String> params) throws TException;

		public String findUname(Map<String, String> params) throws TException;

		public Map<String, String> getInfoDetail(Map<String, String> params) throws TException;

		public Map<String, String> liveOprate(Map<String, String> params) throws TException;

		public Map<String, String> shareOprate(Map<String, String> params) throws TException;

		public String otherOprate(Map<String, String> params) throws TException;
	}

	/**
	 * Callback form served by AsyncProcessor; it covers five of Iface's eight methods, so
	 * liveOprate, shareOprate and otherOprate have no async counterpart.
	 */
	public interface AsyncIface {
		public void actionOperate(Map<String, String> params, AsyncMethodCallback<Integer> resultHandler) throws TException;

		public void findUname(Map<String, String> params, AsyncMethodCallback<String> resultHandler) throws TException;

		public void getInfoDetail(Map<String, String> params, AsyncMethodCallback<Map<String, String>> resultHandler) throws TException;

		public void getRecomMz(Map<String, String> params, AsyncMethodCallback<List<Map<String, String>>> resultHandler) throws TException;

		public void getSubLm(Map<String, String> params, AsyncMethodCallback<List<Map<String, String>>> resultHandler) throws TException;
	}

	public static class Client extends TServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(prot);
		}

		/**
		 * Shared body of every Client method: it puts params into field 0 of args, writes a CALL
		 * message named method, then reads the reply into result. TServiceClient.receiveBase
		 * throws a TApplicationException when the server replied with an exception, or when the
		 * reply's seqid is not the one just sent, so one Client cannot serve overlapping calls.
		 */
		private Object call(String method, ThriftStruct args, Map<String, String> params, ThriftStruct result) throws TException {
			args.set(0, params);
			sendBase(method, args);
			receiveBase(result, method);
			// The return is untyped, so each caller must pass the result struct paired with its
			// own method name for its cast to hold.
			return result.success(method);
		}

		/**
		 * The Integer from call is unboxed to int, so a null success throws NullPointerException
		 * here instead of returning 0.
		 */
		public int actionOperate(Map<String, String> params) throws TException {
			return (Integer) call("actionOperate", new actionOperate_args(), params, new actionOperate_result());
		}

		/**
		 * Because of erasure the cast checks only that the value is a List; the element types are
		 * checked only when the caller reads entries.
		 */
		@SuppressWarnings("unchecked")
		public List<Map<String, String>> getSubLm(Map<String, String> params) throws TException {
			return (List<Map<String, String>>) call("getSubLm", new getSubLm_args(), params, new getSubLm_result());
		}

		@SuppressWarnings("unchecked")
		public List<Map<String, String>> getRecomMz(Map<String, String> params) throws TException {
			return (List<Map<String, String>>) call("getRecomMz", new getRecomMz_args(), params, new getRecomMz_result());
		}

		/**
		 * A null success comes back as null here, since no unboxing takes place.
		 */
		public String findUname(Map<String, String> params) throws TException {
			return (String) call("findUname", new findUname_args(), params, new findUname_result());
		}

		@SuppressWarnings("unchecked")
		public Map<String, String> getInfoDetail(Map<String, String> params) throws TException {
			return (Map<String, String>) call("getInfoDetail", new getInfoDetail_args(), params, new getInfoDetail_result());
		}

		/**
		 * Blocking only: no async version exists, so this method is served by Processor and not by
		 * AsyncProcessor.
		 */
		@SuppressWarnings("unchecked")
		public Map<String, String> liveOprate(Map<String, String> params) throws TException {
			return (Map<String, String>) call("liveOprate", new liveOprate_args(), params, new liveOprate_result());
		}

		@SuppressWarnings("unchecked")
		public Map<String, String> shareOprate(Map<String, String> params) throws TException {
			return (Map<String, String>) call("shareOprate", new shareOprate_args(), params, new shareOprate_result());
		}

		public String otherOprate(Map<String, String> params) throws TException {
			return (String) call("otherOprate", new otherOprate_args(), params, new otherOprate_result());
		}
	}

	/**
	 * Blocking dispatcher in which each entry pairs a method name with factories for its args and
	 * result structs and a lambda that hands the decoded params to the implementation.
	 * TBaseProcessor picks the entry by the incoming message name, so these strings must stay
	 * equal to the ones Client sends.
	 */
	public static class Processor<I extends Iface> extends TBaseProcessor<I> {
		public Processor(I iface) {
			// All eight Iface methods are registered here, including the three that AsyncProcessor
			// leaves out.
			super(iface, ThriftStruct.<I>functions(
					new ThriftStruct.Function<I>("actionOperate", actionOperate_args::new, actionOperate_result::new, (i, p) -> i.actionOperate(p)),
					new ThriftStruct.Function<I>("getSubLm", getSubLm_args::new, getSubLm_result::new, (i, p) -> i.getSubLm(p)),
					new ThriftStruct.Function<I>("getRecomMz", getRecomMz_args::new, getRecomMz_result::new, (i, p) -> i.getRecomMz(p)),
					new ThriftStruct.Function<I>("findUname", findUname_args::new, findUname_result::new, (i, p) -> i.findUname(p)),
					new ThriftStruct.Function<I>("getInfoDetail", getInfoDetail_args::new, getInfoDetail_result::new, (i, p) -> i.getInfoDetail(p)),
					new ThriftStruct.Function<I>("liveOprate", liveOprate_args::new, liveOprate_result::new, (i, p) -> i.liveOprate(p)),
					new ThriftStruct.Function<I>("shareOprate", shareOprate_args::new, shareOprate_result::new, (i, p) -> i.shareOprate(p)),
					new ThriftStruct.Function<I>("otherOprate", otherOprate_args::new, otherOprate_result::new, (i, p) -> i.otherOprate(p))));
		}
	}

	/**
	 * Each function's getResultHandler gives the <Method>ResultHandler callback,
	 * which sends the reply.
	 */
	public static class AsyncProcessor<I extends AsyncIface> extends TBaseAsyncProcessor<I> {
		/**
		 * Package-private so that the top-level result handler classes in this package can log a
		 * reply that failed to write before they close the frame buffer.
		 */
		static final Logger LOGGER = LoggerFactory.getLogger(AsyncProcessor.class.getName());

		public AsyncProcessor(I iface) {
			// One function per AsyncIface method; there is no entry for any other method name on
			// the async path.
			super(iface, ThriftStruct.<I>functions(new actionOperate<I>(), new findUname<I>(), new getInfoDetail<I>(), new getRecomMz<I>(), new getSubLm<I>()));
		}

		/**
		 * Unlike the blocking Function, no result factory is passed, because the handler from
		 * getResultHandler builds actionOperate_result in onComplete.
		 */
		public static class actionOperate<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, Integer> {
			public actionOperate() {
				super("actionOperate", actionOperate_args::new, (i, p, h) -> i.actionOperate(p, h));
			}

			/**
			 * Called once per request with that request's frame buffer and seqid, so every handler
			 * is tied to a single call and replies to it alone.
			 */
			public AsyncMethodCallback<Integer> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new ActionOperateResultHandler(this, fb, seqid);
			}
		}

		public static class findUname<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, String> {
			public findUname() {
				super("findUname", findUname_args::new, (i, p, h) -> i.findUname(p, h));
			}

			/**
			 * The handler answers with findUname_result, whose success is a String.
			 */
			public AsyncMethodCallback<String> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new FindUnameResultHandler(this, fb, seqid);
			}
		}

		public static class getInfoDetail<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, Map<String, String>> {
			public getInfoDetail() {
				super("getInfoDetail", getInfoDetail_args::new, (i, p, h) -> i.getInfoDetail(p, h));
			}

			/**
			 * Each request gets a new handler, so a reply always goes to the frame buffer it came
			 * from.
			 */
			public AsyncMethodCallback<Map<String, String>> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetInfoDetailResultHandler(this, fb, seqid);
			}
		}

		public static class getRecomMz<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, List<Map<String, String>>> {
			public getRecomMz() {
				super("getRecomMz", getRecomMz_args::new, (i, p, h) -> i.getRecomMz(p, h));
			}

			/**
			 * getRecomMz and getSubLm have the same result type but separate handlers, because
			 * each writes its own result struct.
			 */
			public AsyncMethodCallback<List<Map<String, String>>> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetRecomMzResultHandler(this, fb, seqid);
			}
		}

		public static class getSubLm<I extends AsyncIface> extends ThriftStruct.AsyncFunction<I, List<Map<String, String>>> {
			public getSubLm() {
				super("getSubLm", getSubLm_args::new, (i, p, h) -> i.getSubLm(p, h));
			}

			/**
			 * The handler sends getSubLm_result with the list the implementation supplied.
			 */
			public AsyncMethodCallback<List<Map<String, String>>> getResultHandler(AsyncFrameBuffer fb, int seqid) {
				return new GetSubLmResultHandler(this, fb, seqid);
			}
		}
	}

	/**
	 * Args structs list one field name, so position 0, which Client.call fills through set, is
	 * params.
	 */
	public static class actionOperate_args extends ThriftStruct {
		public Map<String, String> params;

		public actionOperate_args() {
			super("params");
		}
	}

	/**
	 * success is an int, so it defaults to 0 and cannot be null; the isSet flag raised by
	 * ActionOperateResultHandler is what marks it present.
	 */
	public static class actionOperate_result extends ThriftStruct {
		public int success;

		public actionOperate_result() {
			super("success");
		}
	}

	public static class getSubLm_args extends ThriftStruct {
		public Map<String, String> params;

		public getSubLm_args() {
			super("params");
		}
	}

	/**
	 * Object-typed success fields start as null, and the async handlers assign them as they are,
	 * without copying.
	 */
	public static class getSubLm_result extends ThriftStruct {
		public List<Map<String, String>> success;

		public getSubLm_result() {
			super("success");
		}
	}

	public static class getRecomMz_args extends ThriftStruct {
		public Map<String, String> params;

		public getRecomMz_args() {
			super("params");
		}
	}

	public static class getRecomMz_result extends ThriftStruct {
		public List<Map<String, String>> success;

		public getRecomMz_result() {
			super("success");
		}
	}

	public static class findUname_args extends ThriftStruct {
		public Map<String, String> params;

		public findUname_args() {
			super("params");
		}
	}

	public static class findUname_result extends ThriftStruct {
		public String success;

		public findUname_result() {
			super("success");
		}
	}

	public static class getInfoDetail_args extends ThriftStruct {
		public Map<String, String> params;

		public getInfoDetail_args() {
			super("params");
		}
	}

	public static class getInfoDetail_result extends ThriftStruct {
		public Map<String, String> success;

		public getInfoDetail_result() {
			super("success");
		}
	}

	/**
	 * The liveOprate, shareOprate and otherOprate structs are used only by Client and Processor.
	 */
	public static class liveOprate_args extends ThriftStruct {
		public Map<String, String> params;

		public liveOprate_args() {
			super("params");
		}
	}

	public static class liveOprate_result extends ThriftStruct {
		public Map<String, String> success;

		public liveOprate_result() {
			super("success");
		}
	}

	public static class shareOprate_args extends ThriftStruct {
		public Map<String, String> params;

		public shareOprate_args() {
			super("params");
		}
	}

	public static class shareOprate_result extends ThriftStruct {
		public Map<String, String> success;

		public shareOprate_result() {
			super("success");
		}
	}

	public static class otherOprate_args extends ThriftStruct {
		public Map<String, String> params;

		public otherOprate_args() {
			super("params");
		}
	}

	/**
	 * otherOprate returns a string, so success has the same type as in findUname_result.
	 */
	public static class otherOprate_result extends ThriftStruct {
		public String success;

		public otherOprate_result() {
			super("success");
		}
	}
}
