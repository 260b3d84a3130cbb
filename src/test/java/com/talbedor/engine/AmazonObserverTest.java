/*
 * Runs store purchases end to end under Robolectric. Each test launches GameActivity with a store
 * user id and sets the static fields of PurchasingManager to choose the next response. It then
 * checks two things: the micropaymantsCallback lines the game core is told, and the flags written
 * to that user's SharedPreferences. setUp makes AsyncTask work run inline and resets the response
 * to a FAILED entitled purchase of App.PID. Purchase records live in preferences named after the
 * store user id, so each user keeps a separate set.
 */
package com.talbedor.engine;

import static com.talbedor.engine.StoreAnswers.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.talbedor.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonObserverTest {

	@Before
	public void setUp() {
		// AsyncTask work then runs on the calling thread, so each store response is handled inside
		// the request call before told() is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A test that sets no status gets a failed result. App.PID is the product reported for
		// purchases started directly on PurchasingManager: buying club reports gold.
		PurchasingManager.purchaseStatus = PurchaseRequestStatus.FAILED;
		PurchasingManager.itemType = ItemType.ENTITLED;
		App.PID = "gold";
	}

	/** Starts the program with the given user signed in to the store. */
	private static void launch(String user) {
		// The user id is set before setup so the launch signs this user in. told() then drops the
		// callbacks produced by the launch, so later assertions see only their own.
		PurchasingManager.userId = user;
		Robolectric.buildActivity(GameActivity.class).setup();
		told();
	}

	/**
	 * This is the same instance the observer hands out for the user, which is what lets assertSame
	 * compare them.
	 */
	private static SharedPreferences prefs(String user) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(user, Context.MODE_PRIVATE);
	}

	/** The game core buys, as a paid purchase of the given type when status is SUCCESSFUL. */
	private static List<String> buy(String sku, PurchaseRequestStatus status, ItemType type) {
		// Chooses the next response, then starts the request directly as the game core would,
		// without going through App.
		PurchasingManager.purchaseStatus = status;
		PurchasingManager.itemType = type;
		PurchasingManager.initiatePurchaseRequest(sku);
		return told();
	}

	/** The game core buys through App: unpaid by default, paid when the run says so. */
	@Test
	public void gamePurchaseOfTheSignedInUser() {
		launch("anna");
		// The signed-in user's preferences are the ones the observer writes to.
		assertSame(prefs("anna"), AmazonObserver.getSharedPreferencesForCurrentUser());
		// With the default FAILED status the game core hears code 4, and no flag is stored.
		App.amazonPurchase("sword");
		assertEquals(Arrays.asList("micropaymantsCallback(4,sword)"), told());
		assertFalse(prefs("anna").contains("sword"));

		// SUCCESSFUL and ALREADY_ENTITLED both report 32 with the sku and set a boolean under that
		// sku.
		PurchasingManager.purchaseStatus = PurchaseRequestStatus.SUCCESSFUL;
		App.amazonPurchase("sword");
		assertEquals(Arrays.asList("micropaymantsCallback(32,sword)"), told());
		assertTrue(prefs("anna").getBoolean("sword", false));
		PurchasingManager.purchaseStatus = PurchaseRequestStatus.ALREADY_ENTITLED;
		App.amazonPurchase("axe");
		assertEquals(Arrays.asList("micropaymantsCallback(32,axe)"), told());
		assertTrue(prefs("anna").getBoolean("axe", false));
	}

	@Test
	public void purchaseStatusesAndItemTypes() {
		launch("bert");
		// A subscription stores its flag and also a positive start time under the sku plus
		// "_START".
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)"),
				buy("club", PurchaseRequestStatus.SUCCESSFUL, ItemType.SUBSCRIPTION));
		assertTrue(prefs("bert").getBoolean("club", false));
		assertTrue(prefs("bert").getLong("club_START", 0) > 0);
		// Consumables are counted rather than flagged: two buys leave 2 under the sku.
		buy("coin", PurchaseRequestStatus.SUCCESSFUL, ItemType.CONSUMABLE);
		buy("coin", PurchaseRequestStatus.SUCCESSFUL, ItemType.CONSUMABLE);
		assertEquals(2, prefs("bert").getInt("coin", 0));

		// INVALID_SKU reports 4, again naming App.PID as the product.
		assertEquals(Arrays.asList("micropaymantsCallback(4,gold)"),
				buy("axe", PurchaseRequestStatus.INVALID_SKU, ItemType.ENTITLED));
	}

	/** The game core asks for the user's purchase updates. */
	private static List<String> updates() {
		// Requests updates from the beginning of the user's purchase history.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		return told();
	}

	@Test
	public void purchaseUpdatesTakeBackRevokedSkus() {
		launch("cleo");
		buy("club", PurchaseRequestStatus.SUCCESSFUL, ItemType.SUBSCRIPTION);
		buy("sword", PurchaseRequestStatus.SUCCESSFUL, ItemType.ENTITLED);
		// With nothing revoked, this update is expected to report code 4 with "restore failed".
		assertEquals(Arrays.asList("micropaymantsCallback(4,restore failed)"), updates());

		// club is revoked and the local sword flag is removed. The update reports club, clears its
		// flag and sets its start time to 0, and sets sword again from the store.
		PurchasingManager.revoke("club");
		prefs("cleo").edit().remove("sword").commit();
		assertEquals(Arrays.asList("micropaymantsCallback(32,club)"), updates());
		assertFalse(prefs("cleo").getBoolean("club", true));
		assertEquals(0, prefs("cleo").getLong("club_START", -1));
		assertTrue(prefs("cleo").getBoolean("sword", false));
	}

	@Test
	public void subscriptionHeldWhileItsPeriodRuns() {
		launch("dino");
		buy("club", PurchaseRequestStatus.SUCCESSFUL, ItemType.SUBSCRIPTION);
		buy("axe", PurchaseRequestStatus.SUCCESSFUL, ItemType.ENTITLED);
		PurchasingManager.revoke("axe");
		updates();
		// hasSubscription stays set while club is active, even though another sku was revoked.
		// Ending the subscription clears it on the next update.
		assertTrue(prefs("dino").getBoolean("hasSubscription", false));

		PurchasingManager.endSubscription("club");
		updates();
		assertFalse(prefs("dino").getBoolean("hasSubscription", true));
	}

	@Test
	public void anotherUser() {
		launch("emil");
		// The store user changes after launch. The purchase is stored for the new user only, and
		// that user's preferences become current.
		PurchasingManager.userId = "fay";
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)", "micropaymantsCallback(4,restore failed)"),
				buy("sword", PurchaseRequestStatus.SUCCESSFUL, ItemType.ENTITLED));
		assertTrue(prefs("fay").getBoolean("sword", false));
		assertFalse(prefs("emil").contains("sword"));
		assertSame(prefs("fay"), AmazonObserver.getSharedPreferencesForCurrentUser());

		PurchasingManager.userId = "gus";
		// An update request made after another user change reports 4 with App.PID.
		assertEquals(Arrays.asList("micropaymantsCallback(4,gold)"), updates());
	}
}
