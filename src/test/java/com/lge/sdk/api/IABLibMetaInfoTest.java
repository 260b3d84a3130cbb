/*
 * Drives IABLibMetaInfo against a local LgServer on port 80 and checks the message its handler
 * receives for each kind of server answer. The handler copies every message into a list. read()
 * builds a new reader, whose constructor starts the request, then runs the main looper until a
 * message arrives. The single test changes the server's code, message, body, status and the SSL
 * flag between reads, so each read depends on the changes made before it.
 */
package com.lge.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.sdk.common.MultiMessage;
import com.talbedor.run.LgServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IABLibMetaInfoTest {
	final List<Message> messages = new ArrayList<Message>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy because the looper recycles msg once handleMessage
			// returns, which would clear what and obj before the test reads them.
			messages.add(Message.obtain(msg));
		}
	};
	IABLibMetaInfo meta;
	boolean ssl;

	/** Reads the meta info at 127.0.0.1 (port dropped: 80); gives the message sent. */
	Message read() throws Exception {
		meta = new IABLibMetaInfo(RuntimeEnvironment.getApplication(), "127.0.0.1:8080", 5, new ArrayList<NameValuePair>(), ssl, " kr", "ko ", handler);
		// Waits at most 500 × 20 ms, about 10 s. idle() runs the posted handler message, which
		// Robolectric's paused main looper would otherwise hold back. If nothing arrives,
		// remove(0) throws and the test fails.
		for (int i = 0; i < 500 && messages.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return messages.remove(0);
	}

	@Test
	public void readsMetaInfoOrGivesErrors() throws Exception {
		LgServer server = new LgServer(80);
		try {
			assertEquals(0, read().what);
			assertEquals("/iab/page07", meta.xmlMeta.URL07_PURCHASE_PAGE_URL);
			assertEquals("KR", server.headers.getFirst("X-LG-Country"));
			server.code = "301";
			server.msg = "closed";
			Message refused = read();
			// A well-formed answer with a non-success code gives 303001, with the server's own
			// code and message in the Map.
			assertEquals(303001, refused.what);
			assertEquals("301", ((Map<?, ?>) refused.obj).get("code"));
			assertEquals("closed", ((Map<?, ?>) refused.obj).get("msg"));
			server.body = "<result><code>301</code></result>";
			Message incomplete = read();
			assertEquals(303001, incomplete.what);
			// With only a code in the body, the Map carries 2500 and the US/EN
			// service-not-available text, not the body's 301.
			assertEquals("2500", ((Map<?, ?>) incomplete.obj).get("code"));
			assertEquals(MultiMessage.getServiceNotAvailable("US", "EN"), ((Map<?, ?>) incomplete.obj).get("msg"));
			// an HTML page in place of the meta XML does not parse
			server.body = "<html><body><p>Service busy</body></html>";
			assertEquals(9003, read().what);
			// A 500 status gives 9002, the same result as a port where nothing answers.
			server.status = 500;
			assertEquals(9002, read().what);
			// https goes to port 443, where nothing listens
			ssl = true;
			assertEquals(9002, read().what);
		} finally {
			server.stop();
		}
	}
}
