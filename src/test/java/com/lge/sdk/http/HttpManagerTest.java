/*
 * Runs HttpManager as a thread against a local LgServer and checks the result code its handler
 * receives, the posted form body and the headers. post() builds the manager with or without
 * explicit country and language codes, starts it, joins for up to 10 s, then idles the main looper
 * so the handler's message is delivered before the first result is taken. The server is created
 * with port 0 and its port is read back through port(). The tests change the server's body and
 * status between posts.
 */
package com.lge.sdk.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.sdk.api.IABLibApiUrl;
import com.lge.sdk.common.SecurityUtil;
import com.talbedor.run.LgServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	final List<Integer> results = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			results.add(msg.what);
		}
	};

	/** Posts two values with the codes given (none: the device's); gives the result. */
	int post(int port, String... codes) throws Exception {
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("sdkversion", "1.0"), new BasicNameValuePair("b", "x"));
		URL url = new URL("http://127.0.0.1:" + port + IABLibApiUrl.META_INFO_URL);
		// Two constructors: without codes the manager uses the device's, which the server sees as
		// X-LG-Country US.
		HttpManager manager = codes.length == 0 ? new HttpManager(url, RuntimeEnvironment.getApplication(), 5, pairs, handler)
				: new HttpManager(url, RuntimeEnvironment.getApplication(), 5, pairs, handler, codes[0], codes[1]);
		manager.start();
		// join only waits for the thread. The handler's message stays on the main looper until
		// idle() runs it; if none came, remove(0) throws.
		manager.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		return results.remove(0);
	}

	@Test
	public void postsValuesWithHeadersAndEtag() throws Exception {
		LgServer server = new LgServer(0);
		try {
			assertEquals(0, post(server.port(), "KR", "KO"));
			assertEquals("sdkversion=1.0&b=x", server.request);
			assertEquals("KR", server.headers.getFirst("X-LG-Country"));
			String etag = server.headers.getFirst("X-LG-Etag");
			// The etag is built from the values in posting order, "1.0" then "x". The reversed
			// order gives a different etag, so the order of the pairs matters.
			assertEquals(new SecurityUtil().makeEtag(new String[] { "1.0", "x" }), etag);
			assertNotEquals(new SecurityUtil().makeEtag(new String[] { "x", "1.0" }), etag);
			assertEquals(0, post(server.port()));
			assertEquals("US", server.headers.getFirst("X-LG-Country"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failuresGiveTheirResult() throws Exception {
		LgServer server = new LgServer(0);
		int port = server.port();
		try {
			// An empty body gives 9001 and a 500 status gives 9002. A null country code gives 9003
			// even while the status is 500.
			server.body = "";
			assertEquals(9001, post(port, "KR", "KO"));
			server.body = null;
			server.status = 500;
			assertEquals(9002, post(port, "KR", "KO"));
			assertEquals(9003, post(port, null, "KO"));
		} finally {
			server.stop();
		}
		// Once the server is stopped, nothing listens on the port, and the post gives 9002.
		assertEquals(9002, post(port, "KR", "KO"));
	}
}
