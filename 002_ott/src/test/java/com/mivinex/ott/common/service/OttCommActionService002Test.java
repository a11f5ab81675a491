/*
 * Tests 002_ott's OttCommActionService. With a TCommonService server answering from the params,
 * each of the ten methods called must return AnsweringHandler's answer for its result type. With
 * no server, each failed actionOperate call returns -1 and steps the ifFree param from absent to
 * "-1", then to "no", and then removes it.
 */
package com.mivinex.ott.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivinex.ott.AnsweringHandler;
import com.mivinex.ott.common.thrift.TCommonService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.server.TServer;
import org.junit.Test;

/**
 * 002_ott's OttCommActionService, which comes before 001_ott's on this module's class path.
 */
public class OttCommActionService002Test {

	@Test
	public void callsCommonPortal() throws Exception {
		int port = AnsweringHandler.freePort();
		TServer server = AnsweringHandler.serve(new TCommonService.Processor<>(AnsweringHandler.of(TCommonService.Iface.class)), port);
		try {
			OttCommActionService service = new OttCommActionService("127.0.0.1", port);
			Map<String, String> params = new HashMap<String, String>();
			params.put("commActionType", "3");
			params.put("userName", "zhangsan");
			// Every String-returning method answers with this same sorted-params text.
			String text = (String) AnsweringHandler.answer(String.class, params);

			// There are two params, so the int answer is 2.
			assertEquals(2, service.actionOperate(params));
			assertEquals(Collections.singletonList(params), service.getSubLm(params));
			assertEquals(Collections.singletonList(params), service.getRecomMz(params));
			assertEquals(text, service.findUserOrLogin(params));
			assertEquals(params, service.getLastVersion(params));
			assertEquals(params, service.liveOprate(params));
			assertEquals(params, service.shareOprate(params));
			assertEquals(text, service.findUname(params));
			assertEquals(params, service.getOrderDetails(params));
			assertEquals(text, service.otherOprate(params));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedCallMarksParamsAndNextCallRetriesOnce() throws Exception {
		OttCommActionService service = new OttCommActionService("127.0.0.1", AnsweringHandler.freePort());
		Map<String, String> params = new HashMap<String, String>();
		params.put("commActionType", "1");

		assertEquals(-1, service.actionOperate(params));
		// The first failure marks the params with ifFree set to "-1".
		assertEquals("-1", params.get("ifFree"));
		assertEquals(-1, service.actionOperate(params));
		// Failing again while "-1" is present changes it to "no".
		assertEquals("no", params.get("ifFree"));
		// "no" is dropped without another try.
		assertEquals(-1, service.actionOperate(params));
		assertFalse(params.containsKey("ifFree"));
	}
}
