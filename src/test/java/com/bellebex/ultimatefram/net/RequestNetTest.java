/*
 * Drives real requests from a framework screen to an HttpServer running in the same process on a
 * free loopback port. The server records each request into a shared list and answers according to
 * its path, while each test waits on NetFrag.delivered for the callbacks. assertSigned and
 * multipart rebuild what the server received so the signature and fields can be checked. The first
 * test covers POST and GET encoding and overlapping progress requests; the second covers each
 * outcome branch.
 */
package com.bellebex.ultimatefram.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Ui;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's request path as every screen uses it: an UltimateNetFrag (hosted by SingleActivity, the way
 * startSingleAct opens one) sends signed RequestParams by multipart POST (OkHttp) and by GET (Volley) to a small
 * loopback server that records what arrives, and dispatches the {code,message,data} envelope it answers.
 */
@RunWith(AppTestRunner.class)
public class RequestNetTest {
	/** The screen under test: records what the framework delivers to it. */
	public static class NetFrag extends UltimateNetFrag {
		/**
		 * Callbacks append here in arrival order, as "complete flag response" or "error flag
		 * message"; tests poll its size to learn that an answer has arrived.
		 */
		final List<String> delivered = new ArrayList<>();
		/**
		 * Returned for every flag, so setting it turns progress dialogs on for the requests sent
		 * afterwards.
		 */
		boolean progress;

		@Override
		public boolean isShowProgress(int flag) {
			return progress;
		}

		@Override
		protected int setContentView() {
			return R.layout.common_request_layout;
		}

		@Override
		protected void initView() {
		}

		@Override
		public void onConnComplete(String response, int flag, Object... tag) {
			delivered.add("complete " + flag + " " + response);
		}

		@Override
		public void onConnError(String error, int flag, Object... tag) {
			delivered.add("error " + flag + " " + error);
		}
	}

	/** One request as the server saw it. */
	private static class Received {
		/**
		 * The query stays raw and the body stays as bytes, so each test decodes them the way the
		 * client encoded them.
		 */
		String method, query, contentType;
		byte[] body;
	}

	private HttpServer server;
	private String base;
	/**
	 * Filled on the server's handler thread and read by the test thread; additions are
	 * synchronized on the list.
	 */
	private final List<Received> received = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /env/<code> answers that envelope code, /env/<code>/slow after 300 ms; /http/<status> answers a bare HTTP status
		server.createContext("/", exchange -> {
			// The delay comes before the request is recorded and answered, so a slow request
			// appears in received only after 300 ms.
			if (exchange.getRequestURI().getPath().endsWith("/slow")) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			Received r = new Received();
			r.method = exchange.getRequestMethod();
			r.query = exchange.getRequestURI().getRawQuery();
			r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			r.body = exchange.getRequestBody().readAllBytes();
			synchronized (received) {
				received.add(r);
			}
			String[] path = exchange.getRequestURI().getPath().split("/");
			// For /http/502 the status is 502; any other first path segment answers 200.
			int status = path[1].equals("http") ? Integer.parseInt(path[2]) : 200;
			// For example, /env/500 answers {"code":500,"message":"消息500","data":{"n":1}}; every
			// other path gets a body that is not JSON.
			byte[] reply = path[1].equals("env")
					? ("{\"code\":" + path[2] + ",\"message\":\"消息" + path[2] + "\",\"data\":{\"n\":1}}").getBytes(StandardCharsets.UTF_8)
					: "not json".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The reply length is given up front, so the body goes out with a fixed
			// Content-Length.
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// This static option is set by the 600 case and would otherwise carry over into later
		// tests.
		UltimateOptions.singleFragClass = null;
	}

	@Test
	public void signedPostAndGetReachTheServerAndCompleteOnCode200() throws Exception {
		NetFrag frag = openFrag();
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[]{1, 2, 3});
		}
		// The params include an empty remark and an empty sign for the framework to fill in, and
		// flag 7 identifies this request's delivery.
		frag.openUrl(base + "/env/200", new RequestParams(new String[]{"token", "name", "remark", "sign"},
						new String[]{"t1", "张 三", "", ""}),
				new RequestFileParams(new String[]{"img"}, new RequestFileParams.FileParams[]{
						new RequestFileParams.FileParams(image.getPath())}), 7, true);
		Ui.waitUntil("POST answer", () -> frag.delivered.size() == 1);
		// On code 200 the screen receives only the data object, not the whole envelope.
		assertEquals("complete 7 {\"n\":1}", frag.delivered.get(0));

		Received post = received.get(0);
		assertEquals("POST", post.method);
		Map<String, String> parts = multipart(post);
		assertEquals("t1", parts.get("token"));
		assertEquals("张 三", parts.get("name"));
		// version is added by the framework even though the caller never passed it.
		assertEquals("1.0.0", parts.get("version"));
		assertFalse("empty values are not sent", parts.containsKey("remark"));
		// multipart() summarizes the file part as name, file name, content type for the .png file
		// and the 3 bytes written above.
		assertEquals("img|a.png|image/png|3", parts.get("img"));
		parts.remove("img");
		// the empty value is part of what was signed, though not sent
		parts.put("remark", "");
		assertSigned(parts);

		// This openUrl overload sends a GET, as the method assertion below confirms.
		frag.openUrl(base + "/env/200", 0, new RequestParams(new String[]{"token", "sign", "name"},
				new String[]{"t2", "", "张 三"}), 8);
		Ui.waitUntil("GET answer", () -> frag.delivered.size() == 2);
		assertEquals("complete 8 {\"n\":1}", frag.delivered.get(1));
		Received get = received.get(1);
		assertEquals("GET", get.method);
		Map<String, String> query = new LinkedHashMap<>();
		// Each pair is split at its first '=' only and URL-decoded as UTF-8, so the space in 张 三
		// comes back.
		for (String pair : get.query.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("张 三", query.get("name"));
		assertEquals("1.0.0", query.get("version"));
		assertSigned(query);

		// two GETs with a progress dialog each: the first answer closes the dialog, the second still arrives
		frag.progress = true;
		// The first GET must reach the server before the slow one is sent, so the loop polls
		// received for up to 5 s.
		frag.openUrl(base + "/env/200", 0, new RequestParams(new String[]{"token"}, new String[]{"t"}), 9);
		long sent = System.currentTimeMillis();
		while (received.size() < 3 && System.currentTimeMillis() - sent < 5000) {
			Thread.sleep(10);
		}
		frag.openUrl(base + "/env/200/slow", 0, new RequestParams(new String[]{"token"}, new String[]{"t"}), 10);
		Ui.waitUntil("both answers", () -> frag.delivered.size() == 4);
		// Index 3 is the slow answer, which shows that the dialog closed by request 9 did not drop
		// request 10.
		assertEquals("complete 10 {\"n\":1}", frag.delivered.get(3));
	}

	@Test
	public void envelopeCodesAndFailuresReachTheirBranches() throws Exception {
		NetFrag frag = openFrag();
		frag.openUrl(base + "/env/500", new RequestParams(new String[]{"token"}, new String[]{"t"}), 1);
		Ui.waitUntil("500", () -> frag.delivered.size() == 1);
		// An envelope code other than 200 reaches onConnError with the envelope's message.
		assertEquals("error 1 消息500", frag.delivered.get(0));

		frag.openUrl(base + "/http/502", new RequestParams(new String[]{"token"}, new String[]{"t"}), 2);
		Ui.waitUntil("HTTP 502", () -> frag.delivered.size() == 2);
		// HTTP 502 delivers the framework's fixed network-error text, not anything from the body.
		assertEquals("error 2 请检查网络是否连接!", frag.delivered.get(1));

		frag.openUrl(base + "/http/200", 0, new RequestParams(new String[]{"token"}, new String[]{"t"}), 3);
		Ui.waitUntil("a body that is not an envelope", () -> frag.delivered.size() == 3);
		// A 200 response whose body is not JSON produces an error with an empty message.
		assertEquals("error 3 ", frag.delivered.get(2));

		// 401: signed out (app_info cleared, is_login 2) and sent to the entry screen
		Context app = RuntimeEnvironment.getApplication();
		// commit writes the preferences synchronously, so they are in place before the request
		// runs.
		app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putString("s_token", "old").putInt("is_login", 1).commit();
		frag.openUrl(base + "/env/401", new RequestParams(new String[]{"token"}, new String[]{"old"}), 4);
		// peekNextStartedActivity leaves the intent in place, and getNextStartedActivity then
		// takes it.
		Ui.waitUntil("login entry", () -> shadowOf(frag.getActivity()).peekNextStartedActivity() != null);
		Intent login = shadowOf(frag.getActivity()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, app.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("is_login", 0));
		assertNull(app.getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("s_token", null));

		// 600: the configured fragment opens in a SingleActivity, which must keep it
		UltimateOptions.singleFragClass = NetFrag.class;
		frag.openUrl(base + "/env/600", new RequestParams(new String[]{"token"}, new String[]{"t"}), 5);
		Ui.waitUntil("single activity", () -> shadowOf(frag.getActivity()).peekNextStartedActivity() != null);
		Intent single = shadowOf(frag.getActivity()).getNextStartedActivity();
		// Building an activity from the started intent checks that SingleActivity can host the
		// configured fragment and stay open.
		SingleActivity shown = Robolectric.buildActivity(SingleActivity.class, single).setup().get();
		assertFalse("SingleActivity closed its jump fragment", shown.isFinishing());
		assertTrue(shown.getSupportFragmentManager().findFragmentByTag("NetFrag") instanceof NetFrag);
		// Only the three earlier deliveries exist, so neither the 401 nor the 600 answer reached a
		// callback.
		assertEquals("401 and 600 deliver nothing to the screen", 3, frag.delivered.size());

		// nothing listening: the failed upload reaches the screen as a bad status does
		int closed;
		// Binding and then closing a ServerSocket yields a port where, immediately afterwards,
		// nothing is listening, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		frag.openUrl("http://127.0.0.1:" + closed + "/env/200", new RequestParams(new String[]{"token"}, new String[]{"t"}), 6);
		Ui.waitUntil("connection refused", () -> frag.delivered.size() == 4);
		assertEquals("error 6 请检查网络是否连接!", frag.delivered.get(3));
	}

	/** A NetFrag opened as startSingleAct opens one: SingleActivity with the framework's jump extras. */
	private static NetFrag openFrag() {
		Bundle extras = new Bundle();
		extras.putString(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP);
		extras.putSerializable(UltimateActivity.WHAT_JUMP_CLASS, NetFrag.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class).putExtras(extras);
		SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
		assertFalse("SingleActivity closed its jump fragment", activity.isFinishing());
		// SingleActivity adds the jump fragment under its simple class name, which is the tag
		// looked up here.
		return (NetFrag) activity.getSupportFragmentManager().findFragmentByTag("NetFrag");
	}

	/** sign = MD5 of the params but sign, sorted by key, as k=v&…&key=SIGN_KEY_PLACEHOLDER, upper case. */
	private static void assertSigned(Map<String, String> params) throws Exception {
		// sign is removed first, so it is not part of the string that is signed.
		String sign = params.remove("sign");
		// nonce_str must parse as a four-digit number.
		int nonce = Integer.parseInt(params.get("nonce_str"));
		assertTrue("nonce_str " + nonce, nonce >= 1000 && nonce <= 9999);
		StringBuilder signed = new StringBuilder();
		// TreeMap orders the keys lexically, for example name, nonce_str, remark, token, version.
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		// Every sorted pair ends with '&' and the key pair closes the string, so params a=1 and
		// b=2 sign as a=1&b=2&key= followed by the key.
		signed.append("key=SIGN_KEY_PLACEHOLDER");
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
			// %02X writes each byte as two upper-case hex digits, giving 32 characters for the
			// 16-byte digest.
			hex.append(String.format("%02X", b));
		}
		assertEquals(hex.toString(), sign);
	}

	/** name → value of each text part; a file part as "name|filename|content type|length". */
	private static Map<String, String> multipart(Received r) {
		assertTrue(r.contentType, r.contentType.startsWith("multipart/form-data"));
		// The 9 skips the text boundary=, and the two dashes prepended are the ones that open each
		// part in the body.
		String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
		String body = new String(r.body, StandardCharsets.UTF_8);
		// Captures the field name, an optional file name and an optional part content type; DOTALL
		// lets the type be matched on a later header line.
		Pattern header = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?(?:.*?Content-Type: (\\S+))?",
				Pattern.DOTALL);
		Map<String, String> parts = new LinkedHashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			// The pieces before the first boundary and after the last one have no blank line and
			// are skipped.
			if (split < 0) continue;
			Matcher m = header.matcher(part.substring(0, split));
			if (!m.find()) continue;
			// The value runs from just after the blank line to just before the CRLF that comes
			// before the next boundary.
			String value = part.substring(split + 4, part.length() - 2);
			parts.put(m.group(1), m.group(2) == null ? value
					: m.group(1) + "|" + m.group(2) + "|" + m.group(3) + "|" + value.getBytes(StandardCharsets.UTF_8).length);
		}
		return parts;
	}
}
