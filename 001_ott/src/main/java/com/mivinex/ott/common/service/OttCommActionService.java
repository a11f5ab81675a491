/*
 * Sends user actions and column, recommendation, user-name and app-version queries to a remote
 * Thrift common service. Each remote method takes a transport from the EsClientPool set up in the
 * constructor, wraps it in a binary-protocol client for a single call, then hands it back with
 * freeCommonTransport. On a TException the transport is closed and not handed back, and the method
 * returns its default value (-1 or null). When no open transport is available, nothing is handed
 * back and the default is returned. All five remote methods repeat this pattern, so a change to it
 * belongs in each of them.
 */
package com.mivinex.ott.common.service;

import com.mivinex.ott.common.thrift.TCommonService;
import com.mivinex.ott.util.EsClientPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

public class OttCommActionService {
	private EsClientPool esTransportPool ;
	/**
	 * The pool gets only the common-service host and port, and every call here uses its
	 * common-transport methods.
	 */
	public OttCommActionService(String serverIp, int serverPort) {
		esTransportPool = new EsClientPool() ;
		esTransportPool.setCommonProperties(serverIp, serverPort) ;
	}
	
	/**
	 * A new SimpleDateFormat is made per call because instances of that class keep mutable state
	 * and are not thread-safe to share. The result uses the default time zone and a 24-hour clock.
	 */
	public static String getCurDateTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		return df.format(new Date());
	}
	
	/**
	 * Returns the server's integer result. It returns -1 when no open transport is available or
	 * the call throws a TException.
	 */
	public int actionOperate(Map<String, String> params) {
		TCommonService.Client tClient = null ;
		TTransport transport = esTransportPool.getCommonTransport() ;
		int num = -1;
		// Failure flag: it stays -1 on success and becomes 0 in the catch. The finally block then
		// returns only transports whose call did not fail.
		int ifFree = -1 ;
		if(transport != null && transport.isOpen()){
			tClient = new TCommonService.Client(new TBinaryProtocol(transport));
			try {
				num = tClient.actionOperate(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT用户行为操作异常!") ;
				// The failed transport is closed and nulled so that it is not returned to the pool
				// for reuse.
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				// An unchecked exception leaves ifFree at -1, so the transport is still handed
				// back and the exception then propagates to the caller.
				if(ifFree == -1){
					esTransportPool.freeCommonTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			// A transport that exists but is not open is neither closed nor handed back here.
			transport = null ;
			System.err.println("网络故障OTT通用Portal客户端连接失败!") ;
		}
		
		return num ;
	}
	
	
	/**
	 * Returns the server's list, or null on a TException or when no open transport is available.
	 * The transport handling is the same as in actionOperate.
	 */
	public List<Map<String, String>> getSubLm(Map<String, String> params) {
		TCommonService.Client tClient = null ;
		TTransport transport = esTransportPool.getCommonTransport() ;
		int ifFree = -1 ;
		List<Map<String, String>> result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TCommonService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.getSubLm(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT获取栏目信息操作异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeCommonTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT通用Portal客户端连接失败!") ;
		}
		
		return result ;
	}
	
	/**
	 * Returns the remote recommendation list, or null on a TException or when no open transport is
	 * available.
	 */
	public List<Map<String, String>> getRecomMz(Map<String, String> params) {
		TCommonService.Client tClient = null ;
		TTransport transport = esTransportPool.getCommonTransport() ;
		int ifFree = -1 ;
		List<Map<String, String>> result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TCommonService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.getRecomMz(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT获取推荐栏目资产操作异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeCommonTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT通用Portal客户端连接失败!") ;
		}
		
		return result ;
	}
	
	
	
	/**
	 * Calls the remote findUname and returns its string. It returns null on a TException or when
	 * no open transport is available.
	 */
	public String findUserOrLogin(Map<String, String> params) {
		TCommonService.Client tClient = null ;
		TTransport transport = esTransportPool.getCommonTransport() ;
		int ifFree = -1 ;
		String result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TCommonService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.findUname(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT查找用户名和用户登录操作异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeCommonTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT通用Portal客户端连接失败!") ;
		}
		
		return result ;
	}
	
	/**
	 * Calls the remote getInfoDetail and returns its map. It returns null on a TException or when
	 * no open transport is available.
	 */
	public Map<String, String> getLastVersion(Map<String, String> params) {
		TCommonService.Client tClient = null ;
		TTransport transport = esTransportPool.getCommonTransport() ;
		int ifFree = -1 ;
		Map<String, String> result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TCommonService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.getInfoDetail(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT返回最近一次APP版本操作异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeCommonTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT通用Portal客户端连接失败!") ;
		}
		
		return result ;
	}
	
	
	
}
