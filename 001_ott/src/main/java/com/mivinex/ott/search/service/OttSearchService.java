/*
 * Queries a remote Thrift search service for combined search results, asset details and similar
 * items. Each query takes a search transport from the EsClientPool set up in the constructor,
 * makes one binary-protocol call and returns the transport with freeSearchTransport. On a
 * TException the transport is closed instead of returned, and the query gives null.
 * getSearchTransportNum reports the pool's count so callers can watch transport use across many
 * calls.
 */
package com.mivinex.ott.search.service;

import com.mivinex.ott.search.thrift.CommonSearchResult;
import com.mivinex.ott.search.thrift.TSearchService;
import com.mivinex.ott.util.EsClientPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

public class OttSearchService {
	private EsClientPool esTransportPool ;
	
	/**
	 * The pool is given only the search host and port, and every query here uses its
	 * search-transport methods.
	 */
	public OttSearchService(String serverIp, int serverPort) {
		esTransportPool = new EsClientPool() ;
		esTransportPool.setSearchProperties(serverIp, serverPort) ;
	}
	
	public static String getCurDateTime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		return df.format(new Date());
	}
	
	/**
	 * Prints the total, then each result map when the total is positive. A null result prints
	 * nothing.
	 */
	public void printResult(CommonSearchResult csr) {
		if(csr != null) {
			System.out.println(csr.getTotalNum()) ;
			if(csr.getTotalNum() > 0) {
				for(Map<String, String> item : csr.getRtList()) {
					System.out.println(item) ;
				}
			}
		}
	}
	
	/**
	 * Delegates to the pool. TestPortal prints this count before and after its batch.
	 */
	public int getSearchTransportNum(){
		return esTransportPool.getSearchTransportNum() ;
	}
	
	/**
	 * Returns null when no open transport is available or the call throws a TException. An
	 * unchecked exception still hands the transport back in the finally block before it
	 * propagates.
	 */
	public CommonSearchResult getSearchResult(Map<String, String> params) {
		TSearchService.Client tClient = null ;
		TTransport transport = esTransportPool.getSearchTransport() ;
		// The value -1 means the call has not failed. The catch raises it to 0, so the finally
		// block skips handing back the closed transport.
		int ifFree = -1 ;
		CommonSearchResult csr = null ;
		if(transport != null && transport.isOpen()){
			tClient = new TSearchService.Client(new TBinaryProtocol(transport));
			try {
				csr = tClient.getCommonSearch(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("综合搜索异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeSearchTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			// An existing but closed transport is neither closed again nor handed back.
			transport = null ;
			System.err.println("网络故障OTT搜索客户端连接失败!") ;
		}
		
		return csr ;
	}
	
	/**
	 * Returns the asset detail map from the remote getMzDetail, or null on failure. The transport
	 * handling is the same as in getSearchResult.
	 */
	public Map<String, String> getMzDetail(Map<String, String> params) {
		TSearchService.Client tClient = null ;
		TTransport transport = esTransportPool.getSearchTransport() ;
		int ifFree = -1 ;
		Map<String, String> result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TSearchService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.getMzDetail(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT搜索媒资详情异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeSearchTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT搜索客户端连接失败!") ;
		}
		
		return result ;
	}
	
	/**
	 * Returns the similar-item list, or null on a TException or when no open transport is
	 * available. The transport handling is the same as in getSearchResult.
	 */
	public List<Map<String, String>> getSimilarInfo(Map<String, String> params) {
		TSearchService.Client tClient = null ;
		TTransport transport = esTransportPool.getSearchTransport() ;
		int ifFree = -1 ;
		List<Map<String, String>> result = null;
		if(transport != null && transport.isOpen()){
			tClient = new TSearchService.Client(new TBinaryProtocol(transport));
			try {
				result = tClient.getSimilarInfo(params);
			} catch (TException e) {
				e.printStackTrace();
				System.err.println("OTT相关资产搜索异常!") ;
				transport.close() ;
				transport = null ;
				ifFree ++ ;
			}finally{
				if(ifFree == -1){
					esTransportPool.freeSearchTransport(transport) ;
				}
				tClient = null ;
			}
		} else {
			transport = null ;
			System.err.println("网络故障OTT搜索客户端连接失败!") ;
		}
		
		return result ;
	}
}
