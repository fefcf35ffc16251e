/*
 * Runs NetUtil's form post, raw post and multipart upload, and DataLoader's offline handling,
 * against a local HttpServer started before each test and stopped after it. The server appends
 * each request body to bodies, and the UserId, Token, Content and Sign headers to identities, in
 * arrival order, so tests read them by index. It answers 404 for /missing and 200 for any other
 * path, with a JSON body naming the path. Tests that store login values in preferences expect
 * those values in the headers of every call.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cinema.services.UserService;
import com.cinema.testing.StubTest;
import com.evnodor.DataLoader;
import com.evnodor.RequestResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
	private HttpServer server;
	private String base;
	private final List<String> bodies = new ArrayList<>();
	private final List<String[]> identities = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, so base is built from the address read back
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] in;
			try (InputStream is = exchange.getRequestBody()) {
				in = is.readAllBytes();
			}
			bodies.add(new String(in, StandardCharsets.UTF_8));
			String[] identity = new String[4];
			for (int i = 0; i < 4; i++)
				identity[i] = exchange.getRequestHeaders().getFirst(new String[] { "UserId", "Token", "Content", "Sign" }[i]);
			identities.add(identity);
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/missing") ? 404 : 200;
			// Echoing the path lets a test see which URL was actually hit, for example /echo gives
			// {"path":"/echo"}.
			byte[] out = ("{\"path\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void formPostSendsDecodableFieldsAndReturnsBody() throws Exception {
		HashMap<String, Object> params = new HashMap<>();
		// Chinese characters, a space and & check that values are percent-encoded as UTF-8, since
		// an unescaped & would split this value into two fields when the body is parsed below.
		params.put("name", "张三 & co");
		params.put("page", 2);
		RequestResult result = NetUtil.formPost(base + "/echo", params);
		assertEquals(200, result.HttpStatus);
		assertEquals("{\"path\":\"/echo\"}", result.Content);
		HashMap<String, String> fields = new HashMap<>();
		// The body is split on & and then only on the first =, so a value containing = stays
		// whole.
		for (String pair : bodies.get(0).split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("张三 & co", fields.get("name"));
		assertEquals("2", fields.get("page"));
		assertEquals(200, NetUtil.formPost(base + "/echo", null).HttpStatus);
	}

	@Test
	public void theStoredLoginGoesWithEachCallUntilItIsCleared() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "IdentityUserId", "u1");
		PreferenceUtils.setPrefString(app, "IdentityLoginToken", "t1");
		PreferenceUtils.setPrefString(app, "IdentitySecurityKey", "k1");
		NetUtil.formPost(base + "/validate", null);
		// Switching the host to localhost and using doPost with a raw JSON body checks that the
		// headers also go to another host name and through the other post method.
		NetUtil.doPost(base.replace("127.0.0.1", "localhost") + "/other", "[\"13800000000\"]");
		for (String[] identity : identities) {
			assertEquals("u1", identity[0]);
			assertEquals("t1", identity[1]);
			// Sign must equal the MD5 of the Content header followed by the stored key k1.
			assertEquals(MD5Util.MD5(identity[2] + "k1"), identity[3]);
		}
		assertNotEquals(identities.get(0)[2], identities.get(1)[2]);
		UserService.removeUserIdentity();
		NetUtil.formPost(base + "/validate", null);
		// After removeUserIdentity the third request carries no UserId or Token header at all.
		assertEquals(null, identities.get(2)[0]);
		assertEquals(null, identities.get(2)[1]);
	}

	@Test
	public void nonOkStatusComesBackAsSuch() {
		RequestResult result = NetUtil.formPost(base + "/missing", null);
		assertEquals(404, result.HttpStatus);
		// Nothing is expected to listen on port 1, so the failed connection must come back as
		// HttpStatus -1 rather than as an exception.
		assertEquals(-1, NetUtil.formPost("http://127.0.0.1:1/echo", null).HttpStatus);
	}

	@Test
	public void fileUploadSendsTheFilePart() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", "u1");
		RequestResult result = NetUtil.fileUpload(base + "/upload", params, "avatar", file);
		assertEquals(200, result.HttpStatus);
		String body = bodies.get(0);
		// Each text part ends its headers with a blank line, so the value follows \r\n\r\n and is
		// closed by \r\n.
		assertTrue(body.contains("name=\"userId\"\r\n\r\nu1\r\n"));
		assertTrue(body.contains("name=\"avatar\"; filename=\"" + file.getName() + "\""));
		assertTrue(body.contains("\r\n\r\nJPEGDATA\r\n"));
		file.delete();
	}

	@Test
	public void offlineLoadsAnswerOnceAndSendNothing() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		List<Integer> offline = new ArrayList<>();
		DataLoader loader = new DataLoader(app);
		File file = File.createTempFile("avatar", ".jpg");
		loader.formPost(base + "/offline", null, r -> offline.add(r.HttpStatus));
		loader.uploadSubmit(base + "/offline", new HashMap<>(), "avatar", file, r -> offline.add(r.HttpStatus));
		shadowOf(cm).setActiveNetworkInfo(online);
		List<Integer> later = new ArrayList<>();
		loader.formPost(base + "/online", null, r -> later.add(r.HttpStatus));
		// The online post completes on its own thread, so the test waits for its callback before
		// checking anything.
		StubTest.until(() -> !later.isEmpty());
		// Each offline call answered exactly once with -1, and bodies holding only the online
		// request shows that neither offline call reached the server.
		assertEquals(Arrays.asList(-1, -1), offline);
		assertEquals(1, bodies.size());
		file.delete();
	}
}
