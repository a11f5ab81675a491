/*
 * Checks OttCommActionService against a TCommonService Processor whose handler answers from the
 * params. Each method must return what AnsweringHandler.answer gives; with a fail param the
 * service must return the failure values -1 and null, and every connection must end up closed. A
 * second test points the service at a port with no listener and expects the same failure values
 * from every method.
 */
package com.mivinex.ott.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivinex.ott.AnsweringHandler;
import com.mivinex.ott.common.thrift.TCommonService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.server.TServer;
import org.junit.Test;

public class OttCommActionServiceTest {

	@Test
	public void callsCommonPortal() throws Exception {
		int port = AnsweringHandler.freePort();
		TServer server = AnsweringHandler.serve(new TCommonService.Processor<>(AnsweringHandler.of(TCommonService.Iface.class)), port);
		// Counting starts after serve has returned, so only the service's own connections are
		// counted.
		AtomicInteger open = AnsweringHandler.countConnections(server);
		try {
			OttCommActionService service = new OttCommActionService("127.0.0.1", port);
			Map<String, String> params = new HashMap<String, String>();
			params.put("commActionType", "1");
			params.put("userName", "zhangsan");
			params.put("mzId", "7");

			// The int answer is the number of params, here 3.
			assertEquals(3, service.actionOperate(params));
			assertEquals(Collections.singletonList(params), service.getSubLm(params));
			assertEquals(Collections.singletonList(params), service.getRecomMz(params));
			// A String answer is the params sorted by key and printed by TreeMap.toString.
			assertEquals(AnsweringHandler.answer(String.class, params), service.findUserOrLogin(params));
			assertEquals(params, service.getLastVersion(params));

			params.put("fail", "操作失败");
			// The handler now throws a TException, which the service turns into -1 here and null
			// below.
			assertEquals(-1, service.actionOperate(params));
			assertNull(service.getLastVersion(params));
			// Failed calls close their transports.
			assertEquals(0, AnsweringHandler.awaitClosed(open));
		} finally {
			server.stop();
		}
	}

	@Test
	public void givesFailureValuesWithoutServer() throws Exception {
		OttCommActionService service = new OttCommActionService("127.0.0.1", AnsweringHandler.freePort());
		Map<String, String> params = Collections.singletonMap("commActionType", "1");
		assertEquals(-1, service.actionOperate(params));
		assertNull(service.getSubLm(params));
		assertNull(service.getRecomMz(params));
		assertNull(service.findUserOrLogin(params));
		assertNull(service.getLastVersion(params));
	}
}
