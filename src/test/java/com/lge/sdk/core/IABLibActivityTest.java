/*
 * Exercises IABLibActivity, the purchase screen, through Robolectric. Each test stores a user in
 * preferences or leaves it out, launches the activity with an IABLibSetting, drives its web views,
 * login and confirm dialogs and JavaScript bridge, and then checks how the activity finishes.
 * setUp resets the static IABLibSetting fields and installs a fake LG Smart World package before
 * every test; without that package the activity finishes at start. finished() checks result code
 * 501001 and three extras. buy() and told() go through GameActivity and App so that the game
 * core's callback string can be checked. Tests that need meta info run an LgServer on port 80.
 */
package com.lge.sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;

import com.lge.sdk.common.AES;
import com.lge.sdk.common.CommonCode.FinishPart;
import com.lge.sdk.common.CommonUtil;
import com.lge.sdk.common.MultiMessage;
import com.lge.sdk.core.IABUser.EnumUserType;
import com.lge.sdk.web.IABWebViewClient;
import com.talbedor.engine.App;
import com.talbedor.engine.StoreAnswers;
import com.talbedor.game.GameActivity;
import com.talbedor.run.LgServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IABLibActivityTest {
	/**
	 * Start of every purchase page URL for HOST_PORT 127.0.0.1. The encrypted parameter runs from
	 * "param=" up to the first '&'.
	 */
	static final String PAGE = "https://127.0.0.1?param=";

	@Before
	public void setUp() {
		// These fields are static and some tests change them (one empties ITEM_ID), so they are
		// set again before every test.
		IABLibSetting.HOST_PORT = "127.0.0.1";
		IABLibSetting.PROPOSAL_ID = "P1";
		IABLibSetting.ITEM_ID = "I1";
		IABLibSetting.USE_SSL = false;
		PackageInfo smartWorld = new PackageInfo();
		smartWorld.packageName = CommonUtil.LG_SMART_WORLD_PACKAGE;
		// The activity checks for this package at start. One test deletes it to reach the
		// install-Smart-World finish.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(smartWorld);
	}

	/** Starts a purchase as the game core does, for a stored user of the given type (null: none). */
	static IABLibActivity start(EnumUserType type) {
		return page(type, new Intent(RuntimeEnvironment.getApplication(), IABLibActivity.class)
				.putExtra(IABLibActivity.EXTRA_IAB_SETTING, new IABLibSetting()));
	}

	static IABLibActivity page(EnumUserType type, Intent intent) {
		if (type != null) {
			// Writes the fields the activity reads as the stored user. Country and language are
			// stored in lower case and appear in upper case (KR, KO) in the page URL and headers.
			CommonUtil.getIPreference(RuntimeEnvironment.getApplication()).edit().putString("userSeqNo", "U7")
					.putString("countryCode", "kr").putString("languageCode", "ko").putString("usertype", type.toString()).commit();
		}
		// setup() runs the activity through create, start and resume, so it has already loaded its
		// first page, or finished, when the test looks at it.
		return Robolectric.buildActivity(IABLibActivity.class, intent).setup().get();
	}

	/** The game core buys "gold" at LG from the launched game: the page that App opens. */
	static IABLibActivity buy(GameActivity game, EnumUserType type) {
		App.lgPurchase("gold");
		// App.lgPurchase makes the game start the purchase page for result. The page is built from
		// that same intent, so told() can hand its result back to the game.
		return page(type, shadowOf(game).getNextStartedActivityForResult().intent);
	}

	/** The page's answer reaches the game: what the game core is told. */
	static List<String> told(GameActivity game, IABLibActivity page) {
		// Delivers the page's result code and intent to the game as an activity result for the
		// page's intent. StoreAnswers.told() then gives the strings the game core received.
		shadowOf(game).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return StoreAnswers.told();
	}

	static void finished(IABLibActivity activity, FinishPart part, String code, String msg) {
		assertTrue(activity.isFinishing());
		// Every finish these tests assert uses result code 501001. The part, code and message
		// travel as extras.
		assertEquals(501001, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(part.toString(), result.getStringExtra("IAB_ACTIVITY_FINISH_PART"));
		assertEquals(code, result.getStringExtra("IAB_ACTIVITY_FINISH_CODE"));
		assertEquals(msg, result.getStringExtra("IAB_ACTIVITY_FINISH_NAME"));
	}

	/** Runs the main looper until done, 10 s at most. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Same polling as the meta info test: at most 500 × 20 ms. It returns without failing if
		// done never holds, which leaves the asserts that follow to fail.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastUrl(android.webkit.WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	static IABLibActivity.BridgeAction bridge(IABLibActivity activity) {
		// The bridge is the object added to iabWebView as the JavaScript interface "billingSDK".
		// Tests call its methods directly, as the page's script would.
		return (IABLibActivity.BridgeAction) shadowOf(activity.iabWebView).getJavascriptInterface("billingSDK");
	}

	@Test
	public void loggedInUserGetsPurchasePage() throws Exception {
		IABLibActivity activity = start(EnumUserType.LIBRARY);
		String url = lastUrl(activity.iabWebView);
		assertTrue(url, url.startsWith(PAGE) && url.endsWith("&countryCode=KR&languageCode=KO"));
		// Reverses the URL's parameter: URL-safe Base64 decoding, then AES/ECB/PKCS5Padding with
		// AES.KEY's UTF-8 bytes as the key.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES.KEY.getBytes("UTF-8"), "AES"));
		String param = new String(aes.doFinal(Base64.decode(url.substring(PAGE.length(), url.indexOf('&')), Base64.URL_SAFE)), "UTF-8");
		// The plain parameter carries the stored user U7, PROPOSAL_ID P1 and ITEM_ID I1 from
		// setUp. The return URL uses the upper-cased country.
		assertTrue(param, param.startsWith("usr_no=U7&proposal_id=P1&item_id=I1&down_ins_mod=3&ret_url=https://KR.lgworld.com&"));
		assertEquals("KR", shadowOf(activity.iabWebView).getLastAdditionalHttpHeaders().get("X-LG-Country"));
		// from SDK 17 on the page reaches only the marked methods
		for (java.lang.reflect.Method m : bridge(activity).getClass().getDeclaredMethods()) {
			// Non-public methods pass. Every public one must carry @JavascriptInterface.
			assertTrue(m.getName(), !java.lang.reflect.Modifier.isPublic(m.getModifiers())
					|| m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		}
	}

	@Test
	public void startWithoutSmartWorldOrItemFinishes() {
		IABLibSetting.ITEM_ID = "";
		// An empty ITEM_ID finishes in the initialize part with code "OnCreate" and the fixed
		// Korean text. ITEM_ID is restored so that the second start fails only for the missing
		// package.
		finished(start(EnumUserType.LIBRARY), FinishPart.IAB_SETTING_INITIALIZE, "OnCreate", "초기 설정값 오류");
		IABLibSetting.ITEM_ID = "I1";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(CommonUtil.LG_SMART_WORLD_PACKAGE);
		finished(start(EnumUserType.LIBRARY), FinishPart.IAB_ACTIVITY, "6007", MultiMessage.getInstallSmartWorld("US", "EN"));
	}

	@Test
	public void newUserLogsInThenHiddenDomainGivesNoMetaInfo() throws Exception {
		final IABLibActivity activity = start(null);
		assertTrue(activity.loginDlg.isShowing());
		// With no stored user, the login page URL has an empty country and language.
		assertTrue(lastUrl(activity.webLogin).startsWith("https://127.0.0.1?countryCode=&languageCode=&screensize="));
		// Feeds the login page's XML answer. Status OK stores user U9 as a LIBRARY user, which the
		// next asserts read back.
		activity.loginDlg.setResult("<login><status>OK</status><code>0</code><msg/><userseqno>U9</userseqno>"
				+ "<countryCode>kr</countryCode><languageCode>ko</languageCode><accounttype>ID</accounttype></login>");
		idle();
		IABUser user = CommonUtil.getIABUser(activity);
		assertEquals(EnumUserType.LIBRARY, user.USER_TYPE);
		assertEquals("U9", user.USER_SEQ_NO);
		// No LgServer runs in this test. The meta info read that follows login ends the activity
		// with 2500 and its service-not-available text.
		waitFor(activity::isFinishing);
		finished(activity, FinishPart.IAB_META_INFO_READ, "2500", activity.SERVICE_NOT_AVAILABLE);
	}

	@Test
	public void loginFailAndCancelFinishWithTheirCode() {
		IABLibActivity failed = start(null);
		failed.loginDlg.setResult("<login><status>FAIL</status><code>2102</code><msg>no such user</msg></login>");
		idle();
		// A FAIL status finishes with the page's own code and message. Cancelling the dialog
		// finishes with 2999 and "cancelled".
		finished(failed, FinishPart.IAB_LOGIN, "2102", "no such user");
		IABLibActivity cancelled = start(null);
		cancelled.loginDlg.cancel();
		idle();
		finished(cancelled, FinishPart.IAB_LOGIN, "2999", "cancelled");
		IABLibActivity other = start(EnumUserType.LIBRARY);
		// When a user is already stored, the login dialog comes from the bridge's
		// doEndOtherSignIn. Cancelling it then leaves the activity running.
		bridge(other).doEndOtherSignIn();
		idle();
		other.loginDlg.cancel();
		idle();
		assertFalse(other.isFinishing());
	}

	@Test
	public void gamePurchasePaidOrBackedOutOfOnThePage() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		LgServer server = new LgServer(80);
		try {
			final IABLibActivity back = buy(game, null);
			// Meta info is read by hand with the server up; bReadMetaInfo turns true once the read
			// is done. The back key then finishes with 2999, and the game core gets
			// micropaymantsCallback(8,gold).
			back.getReadMetaInfo("127.0.0.1", 5, "KR", "KO");
			waitFor(() -> back.bReadMetaInfo);
			back.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			finished(back, FinishPart.IAB_WEBVIEW, "2999", "2999");
			assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), told(game, back));
		} finally {
			server.stop();
		}
		IABLibActivity paid = buy(game, EnumUserType.LIBRARY);
		// A CREDIT_PROCESS_PSUCCESS end finishes with the bridge's code and message. The game core
		// gets micropaymantsCallback(32,gold), where backing out gave 8.
		bridge(paid).bridgeEndBillingSubmit(IABLibBridgeCode.CREDIT_PROCESS_PSUCCESS, "paid");
		idle();
		finished(paid, FinishPart.IAB_BRIDGE_END_BILLING, IABLibBridgeCode.CREDIT_PROCESS_PSUCCESS, "paid");
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)"), told(game, paid));
	}

	@Test
	public void metaInfoOfServerGivesPurchasePage() throws Exception {
		LgServer server = new LgServer(80);
		try {
			final IABLibActivity activity = start(null);
			activity.getReadMetaInfo("127.0.0.1", 5, "KR", "KO");
			waitFor(() -> activity.bReadMetaInfo);
			// The page path comes from the meta info the server returned.
			assertTrue(lastUrl(activity.iabWebView).startsWith("https://www.localhost/iab/page07?param="));
			// With the server's code set to 301, the activity finishes with that code and the
			// service-not-available text, not the server's message.
			server.code = "301";
			final IABLibActivity refused = start(null);
			refused.getReadMetaInfo("127.0.0.1", 5, "KR", "KO");
			waitFor(refused::isFinishing);
			finished(refused, FinishPart.IAB_META_INFO_READ, "301", refused.SERVICE_NOT_AVAILABLE);
		} finally {
			server.stop();
		}
	}

	@Test
	public void confirmOkSubmitsAndCancelResetsPage() throws Exception {
		IABLibActivity activity = start(EnumUserType.LIBRARY);
		// The confirm dialog loads the page with the encrypted user number and account type. An OK
		// status runs billingSubmit() on the purchase page; a cancel runs f_setChangeFlgs().
		bridge(activity).openConfirmPassword();
		idle();
		assertTrue(lastUrl(activity.webConfirm).startsWith(PAGE + AES.EncryptAES("userseqno=U7&accounttype=ID") + "&countryCode=KR&languageCode=KO&"));
		activity.confirmDlg.setResult("<confirm><status>OK</status><code>0</code></confirm>");
		idle();
		assertEquals("javascript:billingSubmit()", lastUrl(activity.iabWebView));
		bridge(activity).openConfirmPassword();
		idle();
		activity.confirmDlg.cancel();
		idle();
		assertEquals("javascript:f_setChangeFlgs()", lastUrl(activity.iabWebView));
		// the card page calls its bridge on the page's own thread: the purchase is submitted on the UI thread
		Thread page = new Thread(() -> bridge(activity).bridgeEndRegisterCreditcard("0", "registered"));
		page.start();
		page.join();
		assertEquals("javascript:f_setChangeFlgs()", lastUrl(activity.iabWebView));
		idle();
		assertEquals("javascript:billingSubmit()", lastUrl(activity.iabWebView));
	}

	@Test
	public void bridgeResultsEndAsWritten() {
		IABLibActivity closed = start(EnumUserType.LIBRARY);
		bridge(closed).bridgeEndBillingSubmit("2001", "closed");
		idle();
		// Code 2001 replaces the page's message with the service-not-available text. 2103 keeps
		// the message and resets the stored user to NON.
		finished(closed, FinishPart.IAB_BRIDGE_END_BILLING, "2001", closed.SERVICE_NOT_AVAILABLE);
		IABLibActivity loggedOut = start(EnumUserType.LIBRARY);
		bridge(loggedOut).bridgeEndBillingSubmit("2103", "login error");
		idle();
		finished(loggedOut, FinishPart.IAB_BRIDGE_END_BILLING, "2103", "login error");
		assertEquals(EnumUserType.NON, CommonUtil.getIABUser(loggedOut).USER_TYPE);
		IABLibActivity again = start(EnumUserType.LIBRARY);
		// about:blank marks the view, so the test can see that 9997 loads nothing. 2201 reloads
		// the purchase page and keeps the activity open.
		again.iabWebView.loadUrl("about:blank");
		bridge(again).bridgeEndBillingSubmit("9997", "processing");
		idle();
		assertEquals("about:blank", lastUrl(again.iabWebView));
		bridge(again).bridgeEndBillingSubmit("2201", "again");
		idle();
		assertTrue(lastUrl(again.iabWebView).startsWith(PAGE));
		assertFalse(again.isFinishing());
	}

	@Test
	public void pageErrorsFinish() {
		IABLibActivity failed = start(EnumUserType.LIBRARY);
		// A load error reported to the web client finishes the activity with 8001 and the
		// service-not-available text.
		failed.iabWebClient.onReceivedError(failed.iabWebView, -2, "offline", PAGE);
		idle();
		finished(failed, FinishPart.IAB_WEBVIEW, "8001", failed.SERVICE_NOT_AVAILABLE);
		IABLibActivity cancelled = start(EnumUserType.LIBRARY);
		cancelled.iabWebClient.onPageStarted(cancelled.iabWebView, PAGE, null);
		// mProgressDlg is static on IABWebViewClient. onPageStarted shows it, and cancelling it
		// finishes in the progress part with 2999.
		assertTrue(IABWebViewClient.mProgressDlg.isShowing());
		IABWebViewClient.mProgressDlg.cancel();
		idle();
		finished(cancelled, FinishPart.IAB_WEBVIEW_PROGRESS, "2999", "cancelled");
	}
}
