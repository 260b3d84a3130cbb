/*
 * Tests KDDI smart pass billing, IAP and SmartPassUI, with a stubbed ALMLClient whose static
 * fields choose the bind and receipt results. launch resets those statics and IAP's state, creates
 * the GameActivity and sets the config name "kddi". It adds the two items only when IAP holds
 * none, since the list is kept between tests. Each step goes through App.kddiInit or
 * App.kddiPurchase, which make the game start SmartPassUI for result. opened() builds that
 * activity from the started intent, and deliver() returns its result to the game, so
 * GameCore.calls shows what the core was told.
 */
package com.ralvevia.smartpass.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;

import com.kddi.market.alml.lib.ALMLClient;
import com.talbedor.engine.App;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** KDDI smart pass, driven as the game core drives it from the launched game. */
@RunWith(RobolectricTestRunner.class)
public class SmartPassTest {
	static final String ITEM = "item000000001", ITEM2 = "item000000002";
	/**
	 * A receipt for ITEM with pay number P1. Tests pair it with a signature in
	 * ALMLClient.receipts.
	 */
	static final String RECEIPT = "<receipt><item_id>" + ITEM + "</item_id><pay_info_no>P1</pay_info_no>"
			+ "<pay_date>20240101120000</pay_date></receipt>";
	GameActivity game;
	Intent started;

	@Before
	public void launch() {
		GameCore.calls.clear();
		// Defaults: binding succeeds and a receipt request ends as a buy cancel. Tests override
		// these before driving IAP.
		ALMLClient.bindResult = ALMLClient.ALML_SUCCESS;
		ALMLClient.receiptResult = ALMLClient.ALML_ERROR_ITEM_BUY_CANCEL;
		ALMLClient.receipts.clear();
		IAP.mBind = false;
		IAP.mAlmlClient = null;
		IAP.setAuthenticate(false);
		IAP.setPurchaseStatus(0);
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		IAP.setConfigName("kddi");
		if (IAP.itemCount() == 0) {
			IAP.addItem(ITEM);
			IAP.addItem(ITEM2);
		}
		IAP.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** The game core's call has started an IAP intent for result; the activity it names is created from it. */
	SmartPassUI opened() {
		// Kept in started so that deliver() can answer the same intent.
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SmartPassUI.class, started).setup().get();
	}

	SmartPassUI init() {
		App.kddiInit();
		return opened();
	}

	SmartPassUI purchase(String item) {
		App.kddiPurchase(item);
		return opened();
	}

	/** Binds, the licence is refused, then the test's own call authenticates (behind the licence). */
	void authenticate() {
		init();
		IAP.setAuthenticate(true);
	}

	void deliver(SmartPassUI ui) {
		shadowOf(game).receiveResult(started, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
	}

	static String message() {
		// The latest alert dialog's message is the error text the UI shows.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	SharedPreferences prefs() {
		// Purchases are recorded in the preferences named by setConfigName. Empty preferences mean
		// nothing was recorded.
		return game.getSharedPreferences("kddi", Context.MODE_PRIVATE);
	}

	@Test
	public void initShowsProgressAndTheLicenceIsRefused() {
		SmartPassUI ui = init();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(game.getString(R.string.loading___), shadowOf(progress).getMessage().toString());
		// The progress maximum is the item count plus one: two items give 3.
		assertEquals(IAP.itemCount() + 1, progress.getMax());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ui.getRequestedOrientation());
		assertTrue(IAP.mBind);
		assertEquals("RSA", IAP.getPublicKey().getAlgorithm());
		assertFalse(IAP.isAuthenticated());
		assertTrue(ui.isFinishing());
		// With the licence refused, the UI finishes with REQUEST_RESULT_FAILED, and after delivery
		// the game core gets no micropaymantsCallback.
		assertEquals(IAP.REQUEST_RESULT_FAILED, shadowOf(ui).getResultCode());
		deliver(ui);
		assertFalse(GameCore.calls.toString().contains("micropaymantsCallback"));

		// Once authenticated, init finishes at once. The latest dialog is still the same progress
		// object, so no new one is shown.
		IAP.setAuthenticate(true);
		ui = init();
		assertTrue(ui.isFinishing());
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachBindErrorShowsItsMessage() {
		// Each bind error shows its own string under the alml_error title. The UI stays open until
		// the positive button is clicked.
		int[][] cases = { { ALMLClient.ALML_PERMISSION_ERROR, R.string.alml_err_permission_bind },
				{ ALMLClient.ALML_ERROR_APPLICATION_TN_BIND, R.string.alml_err_application_bind },
				{ ALMLClient.ALML_MARKET_APP_NOTHING, R.string.alml_err_market_app_nothing_bind } };
		SmartPassUI ui = null;
		for (int[] c : cases) {
			ALMLClient.bindResult = c[0];
			ui = init();
			assertEquals(game.getString(c[1]), message());
			assertFalse(ui.isFinishing());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.alml_error), shadowOf(alert).getTitle().toString());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ui.isFinishing());
		}
		// After the last failed bind, mBind is false. The last case, market app missing, also
		// opens the update page with ACTION_VIEW.
		assertFalse(IAP.mBind);
		Intent page = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://img.au-market.com/update_info/", page.getDataString());
	}

	@Test
	public void purchaseBeforeAuthenticationGoesThroughReauthentication() {
		IAP.init(game);
		// After IAP.init alone, a purchase finishes at once. After init, an already-bought result
		// also finishes and leaves purchase status 0.
		assertTrue(purchase(ITEM).isFinishing());
		init();
		ALMLClient.receiptResult = ALMLClient.ALML_ERROR_ITEM_ALREADY_BOUGHT;
		SmartPassUI ui = purchase(ITEM);
		assertTrue(ui.isFinishing());
		assertEquals(0, IAP.getPurchaseStatus());

		// Clearing mBind makes the purchase bind again, and the bind error shows its message.
		IAP.mBind = false;
		ALMLClient.bindResult = ALMLClient.ALML_ERROR_APPLICATION_TN_BIND;
		purchase(ITEM);
		assertEquals(game.getString(R.string.alml_err_application_bind), message());
	}

	@Test
	public void purchaseWithUnsignedReceiptFinishes() {
		authenticate();
		// The signature does not verify under the public key. The purchase fails, nothing is
		// stored, and the receipt stays in the client.
		ALMLClient.receipts.put(ITEM, new String[] { RECEIPT, Base64.encodeToString(new byte[128], Base64.NO_WRAP) });
		SmartPassUI ui = purchase(ITEM);
		assertTrue(ui.isFinishing());
		assertEquals(IAP.REQUEST_RESULT_FAILED, shadowOf(ui).getResultCode());
		assertEquals(0, IAP.getPurchaseStatus());
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(ALMLClient.receipts.containsKey(ITEM));
	}

	@Test
	public void eachIssueErrorShowsItsMessage() {
		authenticate();
		int[][] cases = { { ALMLClient.ALML_ERROR_CONNECT, R.string.alml_err_connect_issue },
				{ ALMLClient.ALML_ERROR_SERVER, R.string.alml_err_server_issue },
				{ ALMLClient.ALML_ERROR_SERVER_MAINTENANCE, R.string.alml_err_server_maintenance_issue },
				{ ALMLClient.ALML_ERROR_INPUT, R.string.alml_err_input_issue },
				{ ALMLClient.ALML_ERROR_CAPTCHA, R.string.alml_err_captcha_issue },
				{ ALMLClient.ALML_ERROR_PC_RELATION, R.string.alml_err_pc_relation_issue },
				{ ALMLClient.ALML_ERROR_OVER_CREDIT_LIMIT, R.string.alml_err_over_credit_limit_issue },
				{ ALMLClient.ALML_ERROR_NEED_VERSION_UP, R.string.alml_err_need_version_up_issue },
				{ ALMLClient.ALML_ERROR_IN_UPDATE, R.string.alml_err_updating_issue },
				{ ALMLClient.ALML_ERROR_APPLICATION_TN_ISSUE, R.string.alml_err_application_issue },
				{ ALMLClient.ALML_ERROR_MARKET_APP_DISCONNECT_TN_ISSUE, R.string.alml_err_market_app_disconnect_issue },
				{ ALMLClient.ALML_ERROR_DISABLED_AUID_SETTING, R.string.alml_err_disabled_auidsetting_issue },
				{ ALMLClient.ALML_ERROR_AUONE_TOKEN_NOT_SETUP, R.string.alml_err_auone_token_not_setup_issue },
				{ ALMLClient.ALML_ERROR_ITEM_NOT_REGISTERED, R.string.alml_err_item_not_registered_issue },
				{ ALMLClient.ALML_ERROR_ITEM_BUY_CANCEL, R.string.alml_err_item_buy_cancel_issue },
				{ ALMLClient.ALML_ERROR_ITEM_ALREADY_BOUGHT, R.string.alml_err_item_already_bought_issue },
				{ 999, 0 } };
		// Each issue error keeps the UI open with status REQUEST_RESULT_FAILED and shows its
		// message. The test's code 999 shows "UNKNOWN ERROR". ALML_ERROR_AUTH instead finishes the
		// UI.
		for (int[] c : cases) {
			ALMLClient.receiptResult = c[0];
			IAP.setPurchaseStatus(0);
			assertFalse(purchase(ITEM).isFinishing());
			assertEquals(IAP.REQUEST_RESULT_FAILED, IAP.getPurchaseStatus());
			assertEquals(c[1] == 0 ? "UNKNOWN ERROR" : game.getString(c[1]), message());
		}
		ALMLClient.receiptResult = ALMLClient.ALML_ERROR_AUTH;
		assertTrue(purchase(ITEM).isFinishing());
	}

	@Test
	public void confirmChainOverTheItemsEndsWithResult3ForTheGame() {
		authenticate();
		// The "AAAA" signature gives a hash mismatch for ITEM, and ITEM2 has no receipt. The chain
		// checks both, logs under tag KDDI, stores nothing and still finishes with success, so the
		// core gets callback 3.
		ALMLClient.receipts.put(ITEM, new String[] { RECEIPT, "AAAA" });
		ALMLClient.receiptResult = ALMLClient.ALML_ERROR_ITEM_ALREADY_BOUGHT;
		SmartPassUI ui = purchase(ITEM2);
		ShadowLog.clear();
		ui.startItemConfirmationCheck();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KDDI")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.indexOf("Checking ITEM: " + ITEM + "\n") >= 0 && log.indexOf("Checking ITEM: " + ITEM2 + "\n") >= 0);
		assertTrue(log.indexOf("hashedReceipt::Mismatch") >= 0 && log.indexOf("No Receipt found") >= 0);
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(ui.isFinishing());
		assertEquals(IAP.REQUEST_RESULT_SUCCEED, shadowOf(ui).getResultCode());
		deliver(ui);
		assertTrue(GameCore.calls.contains("micropaymantsCallback(3," + ITEM2 + ")"));
	}

	@Test
	public void needItemRefundCountsEachStoredPurchaseOnce() {
		IAP.init(game);
		String item = IAP.getItem(0);
		// Values are "<item>_<date>" keyed by pay number. Index 0 counts P1 and P2, giving 2. It
		// skips the "item_id" key, "done", "short" and P5, which belongs to item 1. Counted
		// entries are marked done, so asking by name afterwards gives 0.
		prefs().edit().putString("P1", item + "_20240101120000").putString("P2", item + "_20240102120000")
				.putString("item_id", item + "_20240103120000").putString("P3", "done").putString("P4", "short")
				.putString("P5", IAP.getItem(1) + "_20240101120000").commit();
		assertEquals(2, IAP.needItemRefund(0));
		assertEquals("done", prefs().getString("P1", null));
		assertEquals(item + "_20240103120000", prefs().getString("item_id", null));
		assertEquals(0, IAP.needItemRefund(item));
		assertEquals(1, IAP.needItemRefund(IAP.getItem(1)));
		// An index equal to the item count gives 0 instead of throwing.
		assertEquals(0, IAP.needItemRefund(IAP.itemCount()));
	}

	@Test
	public void backKeyFinishes() {
		ALMLClient.bindResult = ALMLClient.ALML_PERMISSION_ERROR;
		SmartPassUI ui = init();
		// Back returns true and finishes the UI even while the bind error dialog is up.
		assertTrue(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ui.isFinishing());
	}
}
