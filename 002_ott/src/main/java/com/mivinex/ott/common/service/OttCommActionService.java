/*
 * Wraps a remote Thrift common service. Each public method opens a transport to the stored ip and
 * port through ThriftClientUtil, wraps it in a binary-protocol client and makes one remote call
 * with the caller's map. Most methods then hand the transport back in a finally block. Failures
 * are printed rather than thrown, so callers get null, or -1, instead of an exception. Several
 * methods use the caller's params map to carry an "ifFree" marker between calls, which decides
 * whether a later failure is retried.
 */
package com.mivinex.ott.common.service;

import com.mivinex.ott.common.thrift.TCommonService;
import com.mivinex.ott.util.ThriftClientUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

public class OttCommActionService {

	private String ip;

	private int port;

	public OttCommActionService(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Builds a new formatter on every call, so no formatter instance is shared between callers;
	 * the time is rendered in the JVM default time zone.
	 */
	public static String getCurDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	public int actionOperate(Map<String, String> params) {
		// Stays -1 whenever the remote call fails and no nested retry succeeds.
		int num = -1;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String ifFreeStr = null;
		try {
			num = tClient.actionOperate(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT用户行为操作异常!" + transport.isOpen());

			// Removing "ifFree" reads and clears the marker in one step. Trace: a first failure
			// with no marker stores "-1" and returns -1. If the same map then fails again, "-1" is
			// removed, the method calls itself once without the marker, and afterwards "no" is
			// written. A third failure only removes "no", so it neither retries nor marks the map
			// again. The nested call takes its own transport, and this one is freed only after
			// that call returns.
			ifFreeStr = params.remove("ifFree");
			if(ifFreeStr != null && ifFreeStr.equals("-1")) {
				num = actionOperate(params);
				params.put("ifFree", "no");
			}else if(ifFreeStr == null) {
				params.put("ifFree", "-1");
			}
		} finally {
			// Runs on success and on failure alike, including after a nested retry, so the
			// transport goes back to ThriftClientUtil in every case.
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return num;
	}

	public List<Map<String, String>> getSubLm(Map<String, String> params) {
		List<Map<String, String>> result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String ifFreeStr = null;
		try {
			result = tClient.getSubLm(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT获取栏目信息操作异常!" + transport.isOpen());

			// Same ifFree marker handling as actionOperate, except that result stays null when no
			// retry succeeds.
			ifFreeStr = params.remove("ifFree");
			if(ifFreeStr != null && ifFreeStr.equals("-1")) {
				result = getSubLm(params);
				params.put("ifFree", "no");
			}else if(ifFreeStr == null) {
				params.put("ifFree", "-1");
			}
		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	public List<Map<String, String>> getRecomMz(Map<String, String> params) {
		List<Map<String, String>> result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String ifFreeStr = null;
		try {
			result = tClient.getRecomMz(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT获取推荐栏目资产操作异常!" + transport.isOpen());

			// Same ifFree marker handling as actionOperate; a failure without a successful retry
			// returns null.
			ifFreeStr = params.remove("ifFree");
			if(ifFreeStr != null && ifFreeStr.equals("-1")) {
				result = getRecomMz(params);
				params.put("ifFree", "no");
			}else if(ifFreeStr == null) {
				params.put("ifFree", "-1");
			}
		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	/**
	 * Sends the map through the remote findUname call, like findUname below, but without the
	 * open-transport check and without the ifFree retry; a failure returns null.
	 */
	public String findUserOrLogin(Map<String, String> params) {
		String result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));

		try {
			result = tClient.findUname(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT查找用户名和用户登录操作异常!" + transport.isOpen());

		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	public Map<String, String> getLastVersion(Map<String, String> params) {
		Map<String, String> result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String ifFreeStr = null;
		try {
			// The result is whatever map the remote getInfoDetail call returns for these params.
			result = tClient.getInfoDetail(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT返回最近一次APP版本操作异常!" + transport.isOpen());

			// Same ifFree marker handling as actionOperate, with null as the fallback result.
			ifFreeStr = params.remove("ifFree");
			if(ifFreeStr != null && ifFreeStr.equals("-1")) {
				result = getLastVersion(params);
				params.put("ifFree", "no");
			}else if(ifFreeStr == null) {
				params.put("ifFree", "-1");
			}
		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	public Map<String, String> liveOprate(Map<String, String> params) {
		Map<String, String> result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String ifFreeStr = null;
		try {

			result = tClient.liveOprate(params);
		} catch (TException e) {
			e.printStackTrace();
			System.err.println("OTT直播操作异常!" + transport.isOpen());

			// Same ifFree marker handling as actionOperate, with null as the fallback result.
			ifFreeStr = params.remove("ifFree");
			if(ifFreeStr != null && ifFreeStr.equals("-1")) {
				result = liveOprate(params);
				params.put("ifFree", "no");
			}else if(ifFreeStr == null) {
				params.put("ifFree", "-1");
			}
		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	public Map<String, String> shareOprate(Map<String, String> params) {
		Map<String, String> result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));

		try {
			// The server is called only when the transport came back open; otherwise null is
			// returned without any log line, and the transport is still handed back in finally.
			if (transport.isOpen()) {

				result = tClient.shareOprate(params);

			}
		} catch (TException e) {
			e.printStackTrace();

		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}

	public String findUname(Map<String, String> params) {
		// Prints the full parameter map to stdout on every call.
		System.out.println("client======" + params);
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		String result = null;
		// When the transport is not open, the remote call is skipped, an error line is printed and
		// null is returned.
		if (transport.isOpen()) {

			try {

				result = tClient.findUname(params);

			} catch (TException e) {
				e.printStackTrace();

				System.err.println("OTT操作异常!");

			} finally {
				ThriftClientUtil.freeCommonTransport(transport);

				tClient = null;

			}
		} else {
			System.err.println("网络故障OTT通用Portal客户端连接失败!");

		}
		return result;
	}

	/**
	 * Sends params through the same remote shareOprate call as shareOprate and returns its map. It
	 * declares TException, but that exception is caught and printed inside, so callers see null
	 * instead.
	 */
	public Map<String, String> getOrderDetails(Map<String, String> params)
			throws TException {
		System.out.println("client======" + params);
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));
		Map<String, String> result = null;
		if (transport.isOpen()) {

			try {

				if (transport.isOpen()) {

					result = tClient.shareOprate(params);

				}
			} catch (TException e) {
				e.printStackTrace();

				System.err.println("OTT操作异常!");

			} finally {
				ThriftClientUtil.freeCommonTransport(transport);

				tClient = null;

			}
		} else {
			System.err.println("网络故障OTT通用Portal客户端连接失败!");

		}
		return result;
	}

	public String otherOprate(Map<String, String> params) {
		String result = null;
		TTransport transport = ThriftClientUtil.getCommonTransport(
				this.ip, this.port);
		TCommonService.Client tClient = new TCommonService.Client(
				new TBinaryProtocol(transport));

		try {

			// Single attempt with no ifFree handling; a failure prints the transport's open state
			// and returns null.
			result = tClient.otherOprate(params);

		} catch (TException e) {
			e.printStackTrace();
			System.err.println("其它行为操作!" + transport.isOpen());

		} finally {
			ThriftClientUtil.freeCommonTransport(transport);

			tClient = null;
		}
		return result;
	}
}
