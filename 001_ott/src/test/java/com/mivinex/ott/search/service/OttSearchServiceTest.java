/*
 * Checks OttSearchService against a TSearchService Processor whose handler answers from the
 * params. The service's transport count shows that a transport is reused after success, dropped
 * after a failure and replaced on the next call. A second test, with nothing listening, expects
 * null from every search and no pooled transport.
 */
package com.mivinex.ott.search.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivinex.ott.AnsweringHandler;
import com.mivinex.ott.search.thrift.CommonSearchResult;
import com.mivinex.ott.search.thrift.TSearchService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.server.TServer;
import org.junit.Test;

public class OttSearchServiceTest {

	@Test
	public void searchesThroughPooledTransports() throws Exception {
		int port = AnsweringHandler.freePort();
		TServer server = AnsweringHandler.serve(new TSearchService.Processor<>(AnsweringHandler.of(TSearchService.Iface.class)), port);
		AtomicInteger open = AnsweringHandler.countConnections(server);
		try {
			OttSearchService service = new OttSearchService("127.0.0.1", port);
			Map<String, String> params = new HashMap<String, String>();
			params.put("siteId", "cmgd");
			params.put("searchType", "news");

			// A struct answer holds the param count, 2, as success and the params in a one-element
			// list.
			CommonSearchResult csr = service.getSearchResult(params);
			assertEquals(2, csr.getTotalNum());
			assertEquals(Collections.singletonList(params), csr.getRtList());
			assertEquals(params, service.getMzDetail(params));
			assertEquals(Collections.singletonList(params), service.getSimilarInfo(params));
			// One transport served the three calls and went back to the pool each time.
			assertEquals(1, service.getSearchTransportNum());

			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// printResult writes to System.out, so System.out is swapped for a UTF-8 buffer here
			// and restored in finally.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			try {
				service.printResult(csr);
			} finally {
				System.setOut(out);
			}
			// The total comes first, then each map on its own line; \r is dropped so the check
			// holds with either line separator.
			assertEquals("2\n" + params + "\n", printed.toString("UTF-8").replace("\r", ""));

			// A failed call closes its transport and keeps it out of the pool; the next call opens
			// a new one.
			params.put("fail", "搜索失败");
			assertNull(service.getSearchResult(params));
			assertEquals(0, service.getSearchTransportNum());
			assertEquals(0, AnsweringHandler.awaitClosed(open));
			params.remove("fail");
			assertEquals(params, service.getMzDetail(params));
			assertEquals(1, service.getSearchTransportNum());
		} finally {
			server.stop();
		}
	}

	@Test
	public void givesNullWithoutServer() throws Exception {
		OttSearchService service = new OttSearchService("127.0.0.1", AnsweringHandler.freePort());
		Map<String, String> params = Collections.singletonMap("siteId", "cmgd");
		assertNull(service.getSearchResult(params));
		assertNull(service.getMzDetail(params));
		assertNull(service.getSimilarInfo(params));
		// A connection that never opened is not counted.
		assertEquals(0, service.getSearchTransportNum());
	}
}
