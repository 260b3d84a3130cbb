package com.talbedor.engine.inAppBilling;

import static com.talbedor.engine.StoreAnswers.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.vending.billing.MarketBillingService;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	@Before
	public void setUp() throws Exception {
		MarketBillingService.supportedResponse = MarketBillingService.RESULT_OK;
		MarketBillingService.purchaseResponse = MarketBillingService.RESULT_USER_CANCELED;
		MarketBillingService.restoreResponse = MarketBillingService.RESULT_OK;
		MarketBillingService.orders.clear();
		// the listing's key pair: the public half to the game, the private half to the market
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		InAppBilling.getInstance().setPublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		MarketBillingService.signingKey = keys.getPrivate();
	}

	/** Starts the program; returns what the stores told the game core meanwhile. */
	private static List<String> launch() {
		// Cleared before launching, so that told() returns only what the launch itself produced,
		// such as the outcome of the billing support check.
		GameCore.calls.clear();
		Robolectric.buildActivity(GameActivity.class).setup();
		return told();
	}

	@Test
	public void purchaseIsCancelledUnlessPaid() {
		launch();
		InAppBilling.getInstance().purchaseItem("gold", "payload");
		// purchaseResponse is still cancelled from setUp, so the core gets 8.
		assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), told());

		MarketBillingService.purchaseResponse = MarketBillingService.RESULT_OK;
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)"), told());

		MarketBillingService.purchaseResponse = 6; // RESULT_ERROR
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(4,gold)"), told());
	}

	@Test
	public void billingUnavailable() {
		MarketBillingService.supportedResponse = 3; // RESULT_BILLING_UNAVAILABLE, said by the market
		assertEquals(Arrays.asList("micropaymantsCallback(2,null)"), launch());

		// no market to bind: unsupported at once, and a purchase can't be sent
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		// With binding refused, the launch reports 0 without asking the market.
		assertEquals(Arrays.asList("micropaymantsCallback(0,null)"), launch());
		assertFalse(InAppBilling.getInstance().inAppBillingSupported());
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(2,gold)"), told());
		assertEquals("Error with requestPurchase",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void restore() throws Exception {
		assertEquals(Arrays.asList(), launch());
		assertTrue(InAppBilling.getInstance().inAppBillingSupported());
		InAppBilling.getInstance().purchaseRestore();
		assertEquals(Arrays.asList("micropaymantsCallback(16,null)"), told());

		MarketBillingService.purchaseResponse = MarketBillingService.RESULT_OK;
		InAppBilling.getInstance().purchaseItem("gold", null);
		InAppBilling.getInstance().purchaseItem("silver", null);
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)", "micropaymantsCallback(32,silver)"), told());
		InAppBilling.getInstance().purchaseRestore();
		// The restore sends both kept orders in one broadcast before its response code; the core
		// gets each order as 32 and then as 64, and no 16.
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)", "micropaymantsCallback(32,silver)",
				"micropaymantsCallback(64,gold)", "micropaymantsCallback(64,silver)"), told());

		// orders unsigned, or signed with another key, reach the core not at all
		for (PrivateKey key : new PrivateKey[] { null, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate() }) {
			MarketBillingService.signingKey = key;
			InAppBilling.getInstance().purchaseItem("gold", null);
			InAppBilling.getInstance().purchaseRestore();
			assertEquals(Arrays.asList("micropaymantsCallback(16,null)"), told());
		}

		// A failed restore sends no orders, but its response code still yields 16.
		MarketBillingService.restoreResponse = 2; // RESULT_SERVICE_UNAVAILABLE
		InAppBilling.getInstance().purchaseRestore();
		assertEquals(Arrays.asList("micropaymantsCallback(16,null)"), told());
	}

	@Test
	public void stoppedBillingTellsNothingUntilResumed() {
		launch();
		// The stopped billing drops this purchase's answer for good: after onResume, only the new
		// purchase's 8 arrives.
		InAppBilling.getInstance().onStop();
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList(), told());

		InAppBilling.getInstance().onResume();
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), told());
	}
}
