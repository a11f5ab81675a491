/*
 * Serves TSearchService on loopback port 15413 with an AnsweringHandler, then starts TestPortal in
 * a second JVM with this class path and ott.search.ip set to 127.0.0.1. The test checks the lines
 * that JVM prints, read as UTF-8.
 */
package com.mivinex.ott;

import static org.junit.Assert.assertEquals;

import com.mivinex.ott.search.thrift.TSearchService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;

import org.apache.thrift.server.TServer;
import org.junit.Test;

public class TestPortalTest {

	@Test
	public void batchPrintsEachSearchTotal() throws Exception {
		TServer server = AnsweringHandler.serve(new TSearchService.Processor<>(AnsweringHandler.of(TSearchService.Iface.class)), 15413);
		Process portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dott.search.ip=127.0.0.1", TestPortal.class.getName()).redirectError(Redirect.INHERIT).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(portal.getInputStream(), "UTF-8"));
			// The first two lines are read but not checked.
			out.readLine();
			out.readLine();
			assertEquals("执行后：连接数0", out.readLine());
			// Each search sends siteId and searchType, so the handler counts two params.
			assertEquals("1\t2", out.readLine());
			assertEquals("2\t2", out.readLine());
		} finally {
			// The child JVM is killed before the server stops, whether or not the checks passed.
			portal.destroy();
			server.stop();
		}
	}
}
