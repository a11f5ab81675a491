package com.mivinex.ott.util;

import org.apache.thrift.transport.TTransport;

/**
 * 通用Portal服务客户端transport: no pool, each call opens a transport of its own and closes it
 * when it is handed back.
 */
public class ThriftClientUtil {

	/**
	 * Opened as EsClientPool opens a new common transport; one that can't be opened is returned
	 * unopened, never null.
	 */
	public static TTransport getCommonTransport(String ip, int port) {
		EsClientPool pool = new EsClientPool();
		pool.setCommonProperties(ip, port);
		return pool.getCommonTransport();
	}

	public static void freeCommonTransport(TTransport transport) {
		transport.close();
	}
}
