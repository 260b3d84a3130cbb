package com.talbedor.engine.inAppBilling;

import static com.talbedor.engine.StoreAnswers.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	@Before
	public void setUp() {
		MarketBillingService.supportedResponse = MarketBillingService.RESULT_OK;
		MarketBillingService.purchaseResponse = MarketBillingService.RESULT_USER_CANCELED;
		MarketBillingService.restoreResponse = MarketBillingService.RESULT_OK;
		MarketBillingService.orders.clear();
		InAppBilling.list = null;
	}

	/** Starts the program; returns what the stores told the game core meanwhile. */
	private static List<String> launch() {
		GameCore.calls.clear();
		Robolectric.buildActivity(GameActivity.class).setup();
		return told();
	}

	@Test
	public void purchaseIsCancelledUnlessPaid() {
		launch();
		InAppBilling.getInstance().purchaseItem("gold", "payload");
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
		assertEquals(Arrays.asList("micropaymantsCallback(0,null)"), launch());
		assertFalse(InAppBilling.getInstance().inAppBillingSupported());
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(2,gold)"), told());
		assertEquals("Error with requestPurchase",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void restore() {
		assertEquals(Arrays.asList(), launch());
		assertTrue(InAppBilling.getInstance().inAppBillingSupported());
		InAppBilling.getInstance().purchaseRestore();
		assertEquals(Arrays.asList("micropaymantsCallback(16,null)"), told());

		MarketBillingService.purchaseResponse = MarketBillingService.RESULT_OK;
		InAppBilling.getInstance().purchaseItem("gold", null);
		told();
		InAppBilling.list = new ArrayList<String>(Arrays.asList("gold", "silver"));
		InAppBilling.getInstance().purchaseRestore();
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)", "micropaymantsCallback(64,gold)",
				"micropaymantsCallback(64,silver)"), told());

		MarketBillingService.restoreResponse = 2; // RESULT_SERVICE_UNAVAILABLE
		InAppBilling.getInstance().purchaseRestore();
		assertEquals(Arrays.asList("micropaymantsCallback(16,null)"), told());
	}

	@Test
	public void stoppedBillingTellsNothingUntilResumed() {
		launch();
		InAppBilling.getInstance().onStop();
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList(), told());

		InAppBilling.getInstance().onResume();
		InAppBilling.getInstance().purchaseItem("gold", null);
		assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), told());
	}
}
