/*
 * Runs a load check on the search service. It makes 2000 search requests, one per second, cycling
 * through nine search types and printing each hit count. The search client's transport count is
 * printed before and after the batch.
 */
package com.mivinex.ott;

import com.mivinex.ott.common.service.OttCommActionService;
import com.mivinex.ott.search.service.OttSearchService;
import com.mivinex.ott.search.thrift.CommonSearchResult;

import java.util.HashMap;
import java.util.Map;

public class TestPortal {
	/**
	 * Both clients are built once, when the class loads. Each host comes from a system property
	 * with a default, and each port is fixed.
	 */
	private static OttSearchService searchService = new OttSearchService(System.getProperty("ott.search.ip", "203.0.113.10"), 15413) ;
	private static OttCommActionService commActionService = new OttCommActionService(System.getProperty("ott.common.ip", "192.168.7.182"), 15415) ;
	
	public void testBatch(){
		Map<String, String> params = null ;
		// The loop picks a type by i%9, so the types repeat every nine requests; for example, i=10
		// gives index 1, which is "collects".
		String[] ywTypes = {"comments","collects","praise","vods","zhibo","epgs","paike","pkJob","news"} ;
		long begin = System.currentTimeMillis() ;
		CommonSearchResult csr = null ;
		for(int i = 0; i < 2000; i ++ ) {
			params = new HashMap<String, String>() ;
			params.put("siteId", "cmgd") ;
			params.put("searchType", ywTypes[i%9]) ;
			// A null result means the call threw a TException or no open transport was available.
			csr = searchService.getSearchResult(params) ;
			if(csr != null) {
				System.out.println((i+1) + "\t" + csr.getTotalNum()) ;
			} else {
				System.out.println((i+1) + " space") ;
			}
			
			try {
				// The one-second pause makes the 2000 requests take at least about 2000 seconds.
				// An interrupt is printed and the loop goes on.
				Thread.sleep(1000) ;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		long end = System.currentTimeMillis() ;
		// Dividing the elapsed milliseconds by 1000.00 gives seconds as a double.
		System.out.println((end - begin) / 1000.00 + " 秒") ;
	} 
	
	public static void main(String[] args) {
		Map<String, String> params = new HashMap<String, String>() ;
		params.put("searchType", "news") ;
		params.put("siteId", "cmgd") ;
		System.out.println("==============") ;
		System.out.println("==============") ;
		params = new HashMap<String, String>() ;
		TestPortal tp = new TestPortal() ;
		// This count is taken before the batch so it can be compared with the one printed after
		// it.
		System.out.println("执行后：连接数" + searchService.getSearchTransportNum()) ;
		tp.testBatch() ;
		System.out.println("执行后：连接数" + searchService.getSearchTransportNum()) ;
	}
}
