/*
 * Tests the upload programs by writing sample image and video bytes to the fixed paths they read
 * and starting a loopback HTTP server on a free port. The server records each request's path and
 * multipart parts into received and answers with its title or id. setUp points the mmserver.host
 * and media.host properties at that server and redirects System.out into printed. Each test runs a
 * program, waits until the expected reply lines have been printed, and then checks every recorded
 * request. tearDown restores the console, stops the server and deletes both files.
 */
package com.mivinex.ott.mmserver.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The upload programs, with their sample files in the working directory, posting to a server on
 * loopback that answers from what it received.
 */
public class UploadTest {
	private static final String IMG = "E:\\测试影片\\视频包\\视频包\\140812113211802.jpg";
	private static final String VIDEO = "E:\\测试影片\\视频包\\视频包\\diyiji_360p.mp4";
	/**
	 * Group 1 is the field name from the part's first header line; any further header lines are
	 * skipped up to the blank line. Group 2 is the part body, matched lazily up to the next CRLF
	 * followed by "--".
	 */
	private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

	private final byte[] img = bytes(3000);
	private final byte[] video = bytes(70000);
	/**
	 * Synchronized because the server's handler threads add to it while the test thread reads it.
	 */
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out = System.out;
	private HttpServer server;

	private static byte[] bytes(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			// 14 to 213: no CR or LF, so a part ends only at its boundary.
			data[i] = (byte) (i % 200 + 14);
		}
		return data;
	}

	@Before
	public void setUp() throws Exception {
		Files.write(Paths.get(IMG), img);
		Files.write(Paths.get(VIDEO), video);
		// Port 0 lets the system choose a free port; the real port is read back from getAddress
		// below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			Map<String, String> parts = new HashMap<String, String>();
			parts.put("path", exchange.getRequestURI().toString());
			// ISO-8859-1 maps each byte to exactly one char, so assertFile can recover the
			// original bytes with getBytes in the same charset.
			Matcher m = PART.matcher(body.toString("ISO-8859-1"));
			while (m.find()) {
				parts.put(m.group(1), m.group(2));
			}
			received.add(parts);
			// Multipart requests without a title field are answered with their id part instead.
			byte[] answer = ("收到 " + parts.getOrDefault("title", parts.get("id"))).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String host = "127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("mmserver.host", host);
		System.setProperty("media.host", host);
		// Autoflush, so each println is in printed as soon as the program writes it.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(out);
		server.stop(0);
		Files.delete(Paths.get(IMG));
		Files.delete(Paths.get(VIDEO));
	}

	private void awaitPrinted(String text, int times) throws Exception {
		// The text is a regex; with limit -1 trailing empty pieces are kept, so the piece count
		// minus one is the number of matches, e.g. "x\nx\n" split on "x\n" gives 3 pieces, 2
		// matches. Polling stops after 600 tries of 50 ms, 30 seconds in all.
		for (int i = 0; i < 600 && printed.toString("UTF-8").split(text, -1).length - 1 < times; i++) {
			Thread.sleep(50);
		}
		// The whole captured output is the failure message, so a mismatch shows what was printed.
		assertEquals(printed.toString("UTF-8"), times, printed.toString("UTF-8").split(text, -1).length - 1);
	}

	private void assertFile(byte[] expected, String part) throws Exception {
		assertArrayEquals(expected, part.getBytes("ISO-8859-1"));
	}

	@Test
	public void postRequestEmulatorUploadsThroughHttpURLConnection() throws Exception {
		PostRequestEmulator.main(new String[0]);
		awaitPrinted("Responsefrom server is: 收到 [0-9a-f]{32}\n", 101);
		assertEquals(101, received.size());
		for (Map<String, String> parts : received) {
			assertEquals("//mmserver/upload/makingUpload.do", parts.get("path"));
			assertTrue(parts.get("title").matches("[0-9a-f]{32}"));
			assertEquals(parts.get("title"), parts.get("remark"));
			assertEquals(parts.get("title"), parts.get("memberCode"));
			assertFile(img, parts.get("imgfile"));
			assertFile(video, parts.get("videoFile"));
		}

		// Cleared so that the icon upload becomes received.get(0).
		received.clear();
		new UploadPost(null, null, null).memberUploadIcon();
		awaitPrinted("Responsefrom server is: 收到 30\n", 1);
		assertEquals("//mmserver/upload/memberUploadIcon.do", received.get(0).get("path"));
		assertFile(img, received.get(0).get("imgfile"));
	}

	@Test
	public void httpClientPostMethodUploadsItsEntity() throws Exception {
		HttpClientPostMethod.main(new String[0]);
		// No trailing newline in this pattern, so the reply counts wherever it appears in a
		// printed line.
		awaitPrinted("收到 [0-9a-f]{32}", 2);
		assertEquals(2, received.size());
		for (Map<String, String> parts : received) {
			assertTrue(parts.get("path").endsWith("/1ruguowomenzaiyiqi.m3u8"));
			assertTrue(parts.get("title").matches("[0-9a-f]{32}"));
			assertEquals(parts.get("title"), parts.get("remark"));
			assertEquals(parts.get("title"), parts.get("memberCode"));
			assertFile(img, parts.get("imgFile"));
			assertFile(video, parts.get("videoFile"));
		}
	}
}
