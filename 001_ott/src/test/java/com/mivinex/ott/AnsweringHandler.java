package com.mivinex.ott;

import com.mivinex.ott.util.ThriftStruct;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;

/**
 * A handler for any Iface or AsyncIface of the two services that answers from the params, or
 * fails with the message of a "fail" param.
 */
public class AnsweringHandler implements InvocationHandler {

	public static <T> T of(Class<T> iface) {
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, new AnsweringHandler()));
	}

	/**
	 * What a call whose result is of that type answers for params.
	 */
	public static Object answer(Class<?> type, Map<String, String> params) throws Exception {
		if (type == int.class) {
			return params.size();
		} else if (type == String.class) {
			return new TreeMap<String, String>(params).toString();
		} else if (type == Map.class) {
			return params;
		} else if (type == java.util.List.class) {
			return Collections.singletonList(params);
		}
		ThriftStruct result = (ThriftStruct) type.newInstance();
		result.set(0, params.size());
		result.set(1, Collections.singletonList(params));
		return result;
	}

	public static Object answer(Class<?> service, String method, Map<String, String> params) throws Exception {
		return answer(Class.forName(service.getName() + "$" + method + "_result").getField("success").getType(), params);
	}

	@SuppressWarnings("unchecked")
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		Map<String, String> params = (Map<String, String>) args[0];
		String fail = params.get("fail");
		Object answer = answer(method.getDeclaringClass().getEnclosingClass(), method.getName(), params);
		if (args.length == 1) {
			if (fail != null) {
				throw new TException(fail);
			}
			return answer;
		}
		AsyncMethodCallback<Object> resultHandler = (AsyncMethodCallback<Object>) args[1];
		if (fail != null) {
			resultHandler.onError(new Exception(fail));
		} else {
			resultHandler.onComplete(answer);
		}
		return null;
	}

	/**
	 * A loopback port that nothing listens on.
	 */
	public static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return socket.getLocalPort();
	}

	/**
	 * A TThreadPoolServer on loopback running processor; stop it when done.
	 */
	public static TServer serve(TProcessor processor, int port) throws Exception {
		TServerSocket socket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(processor));
		new Thread(server::serve).start();
		while (!server.isServing()) {
			Thread.sleep(10);
		}
		return server;
	}

	/**
	 * Counts the connections that server holds open from now on.
	 */
	public static AtomicInteger countConnections(TServer server) {
		AtomicInteger open = new AtomicInteger();
		server.setServerEventHandler(new TServerEventHandler() {
			public void preServe() {
			}

			public ServerContext createContext(TProtocol input, TProtocol output) {
				open.incrementAndGet();
				return null;
			}

			public void deleteContext(ServerContext context, TProtocol input, TProtocol output) {
				open.decrementAndGet();
			}

			public void processContext(ServerContext context, TTransport input, TTransport output) {
			}
		});
		return open;
	}

	/**
	 * Waits up to five seconds for open to fall to 0, and gives what it is then.
	 */
	public static int awaitClosed(AtomicInteger open) throws InterruptedException {
		for (int i = 0; i < 500 && open.get() > 0; i++) {
			Thread.sleep(10);
		}
		return open.get();
	}
}
