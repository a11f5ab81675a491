/*
 * Keeps two separate pools of Thrift socket transports, one for a search server and one for a
 * common server, each set up by its setter with a host and port. A get call takes the oldest
 * pooled transport and closes and reopens it, or opens a new socket when the pool is empty.
 * Callers return the transport through the matching free method so it can be reused. Get and free
 * are synchronized on the pool instance, so both pools share one lock.
 */
package com.mivinex.ott.util;

import java.util.Vector;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * 客户端transport池
 * 
 */
public class EsClientPool {

	/**
	 * Idle search transports are kept in FIFO order: taking from index 0 and appending at the end
	 * reuses the one idle longest first.
	 */
	private Vector<TTransport> searchTransPortPool = new Vector<TTransport>();
	private String searchServerIp;
	private int searchServerPort;

	private Vector<TTransport> commonTransPortPool = new Vector<TTransport>();
	private String commonServerIp;
	private int commonServerPort;

	public EsClientPool() {

	}

	//////////////////////////////////////////////////////////////////// search server pool
	public void setSearchProperties(String ip, int port) {
		this.searchServerIp = ip;
		this.searchServerPort = port;
	}

	public int getSearchTransportNum() {
		return searchTransPortPool.size();
	}

	/**
	 * On a connect failure this prints the error and returns null, so getSearchTransport can hand
	 * null to its caller.
	 */
	private TTransport createSearchTransport() {
		// 服务端地址 端口号 超时时间设置 10秒超时
		TTransport transport = new TSocket(searchServerIp, searchServerPort, 10000);
		try {
			transport.open();
		} catch (TTransportException e) {
			// 产生网络异常
			System.err.println("综合搜索服务网络故障");
			e.printStackTrace();
			transport = null;
		} 

		return transport;
	}

	public synchronized TTransport getSearchTransport() {
		TTransport transport = null;
		if (searchTransPortPool.size() > 0) {
			transport = searchTransPortPool.remove(0);
			// A null entry can sit in the pool because the free methods store whatever they are
			// given; it is replaced with a fresh connection.
			if (transport == null) {
				transport = createSearchTransport();
			} else {
				try {
					// Closing and then opening re-establishes the socket before reuse; if open
					// fails, the exception is only printed and the unopened transport is still
					// returned.
					transport.close();
					transport.open();
				} catch (TTransportException e) {
					e.printStackTrace();
				}
			}
		} else {
			transport = createSearchTransport();
		}
		return transport;
	}

	/**
	 * The pool has no size limit, so every freed transport, null included, is kept.
	 */
	public synchronized void freeSearchTransport(TTransport tPort) {
		searchTransPortPool.addElement(tPort);
	}

	//////////////////////////////////////////////////////////////////// common server pool
	public synchronized void freeCommonTransport(TTransport tPort) {
		commonTransPortPool.addElement(tPort);
	}

	public synchronized TTransport getCommonTransport() {
		TTransport transport = null;
		if (commonTransPortPool.size() > 0) {
			transport = commonTransPortPool.remove(0);
			if (transport == null) {
				transport = createCommonTransport();
			} else {
				try {
					transport.close();
					transport.open();
				} catch (TTransportException e) {
					e.printStackTrace();
				}
			}
		} else {
			transport = createCommonTransport();
		}
		return transport;
	}

	private TTransport createCommonTransport() {
		// 服务端地址 端口号 超时时间设置 10秒超时
		TTransport transport = new TSocket(commonServerIp, commonServerPort, 10000);
		try {
			transport.open();
		} catch (TTransportException e) {
			// 产生网络异常
			System.err.println("通用Portal服务网络故障");
			e.printStackTrace();
		} 

		return transport;
	}

	/**
	 * Must be called before the first getCommonTransport, because createCommonTransport reads
	 * these fields.
	 */
	public void setCommonProperties(String ip, int port) {
		this.commonServerIp = ip;
		this.commonServerPort = port;
	}
}
