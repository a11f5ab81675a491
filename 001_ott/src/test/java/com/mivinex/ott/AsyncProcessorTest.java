/*
 * Runs each service's AsyncProcessor, backed by an AnsweringHandler proxy, on a TNonblockingServer
 * over a framed binary connection, and drives every AsyncIface method through RawClient. RawClient
 * builds each method's _args and _result by reflection. Each reply is compared with what
 * AnsweringHandler.answer gives for the same params, and then the call is repeated with a fail
 * param and must come back as an INTERNAL_ERROR carrying that message.
 */
package com.mivinex.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mivinex.ott.common.thrift.TCommonService;
import com.mivinex.ott.search.thrift.TSearchService;
import com.mivinex.ott.util.ThriftStruct;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;

/**
 * Every async method of both services, served by its AsyncProcessor on a TNonblockingServer, so
 * that each of the nine callbacks sends a reply and an error.
 */
public class AsyncProcessorTest {

	static class RawClient extends TServiceClient {
		RawClient(TProtocol prot) {
			super(prot);
		}

		Object call(Class<?> service, String method, Map<String, String> params) throws Exception {
			// The _args and _result classes are nested in the service class and found by the
			// Service$method_args naming; both need public no-argument constructors.
			ThriftStruct args = (ThriftStruct) Class.forName(service.getName() + "$" + method + "_args").newInstance();
			ThriftStruct result = (ThriftStruct) Class.forName(service.getName() + "$" + method + "_result").newInstance();
			args.set(0, params);
			sendBase(method, args);
			receiveBase(result, method);
			// An error reply throws TApplicationException from receiveBase, and a reply with no
			// success throws MISSING_RESULT here.
			return result.success(method);
		}
	}

	@Test
	public void searchCallbacksReplyAndFail() throws Exception {
		check(TSearchService.class, TSearchService.AsyncIface.class,
				new TSearchService.AsyncProcessor<>(AnsweringHandler.of(TSearchService.AsyncIface.class)));
	}

	@Test
	public void commonCallbacksReplyAndFail() throws Exception {
		check(TCommonService.class, TCommonService.AsyncIface.class,
				new TCommonService.AsyncProcessor<>(AnsweringHandler.of(TCommonService.AsyncIface.class)));
	}

	private void check(Class<?> service, Class<?> asyncIface, TProcessor processor) throws Exception {
		int port = AnsweringHandler.freePort();
		TNonblockingServerSocket socket = new TNonblockingServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		TServer server = new TNonblockingServer(new TNonblockingServer.Args(socket).processor(processor));
		new Thread(server::serve).start();
		// The transport is framed because the nonblocking server reads whole frames, and the
		// 10-second timeout bounds each read.
		TTransport transport = new TFramedTransport(new TSocket("127.0.0.1", port, 10000));
		try {
			transport.open();
			RawClient client = new RawClient(new TBinaryProtocol(transport));
			for (Method m : asyncIface.getMethods()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("searchType", "news");
				params.put("method", m.getName());
				Object expected = AnsweringHandler.answer(service, m.getName(), params);
				// compareTo is used rather than equals, so a struct result is compared field by
				// field through ThriftStruct.compareTo.
				assertEquals(m.getName(), 0, TBaseHelper.compareTo(expected, client.call(service, m.getName(), params)));

				// With fail present the handler calls onError, and the processor turns that into
				// an INTERNAL_ERROR reply with the same message.
				params.put("fail", m.getName() + " 失败");
				try {
					client.call(service, m.getName(), params);
					fail(m.getName());
				} catch (TApplicationException e) {
					assertEquals(TApplicationException.INTERNAL_ERROR, e.getType());
					assertEquals(m.getName() + " 失败", e.getMessage());
				}
			}
		} finally {
			transport.close();
			server.stop();
		}
	}
}
