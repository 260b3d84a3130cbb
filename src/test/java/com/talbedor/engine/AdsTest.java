/*
 * Checks the ad and reward hooks the game starts, using stub AdColony, Flurry and AppDriver
 * classes whose static fields record calls, and a local RewardsServer for AppDriver rewards.
 * launch clears GameCore.calls and the AdColony listeners, then fully sets up a GameActivity so
 * that App.activity and the sessions exist. It points AppDriverManager at the server and sets the
 * user identifier "u1"; stopServer closes the server after each test. The reward test checks
 * points right after each getRewardsRequest call.
 */
package com.talbedor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adcolony.AdColonyManager;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.jalvaren.AppDriverManager;
import com.jirbo.adcolony.AdColony;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;
import com.talbedor.run.RewardsServer;

import net.adways.appdriver.sdk.AppDriverPromotionActivity;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private ActivityController<GameActivity> controller;
	private RewardsServer server;

	@Before
	public void launch() throws Exception {
		GameCore.calls.clear();
		AdColony.v4vcListeners.clear();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		server = new RewardsServer();
		AppDriverManager.rewardsBaseUrl = server.baseUrl();
		App.AppDriver_identifier = "u1";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void adColonyRewardsOnlyASuccessfulView() {
		AdColonyManager.init();
		// A video readied as failed gives no reward when shown. A successful one rewards its
		// amount once, 5, and is then unavailable, so only setAdColonyReward(5) is recorded.
		assertFalse(AdColonyManager.isAvailbleVideo());
		AdColony.readyVideo(false, "coins", 7);
		AdColonyManager.showVideoAd();
		AdColony.readyVideo(true, "coins", 5);
		assertTrue(AdColonyManager.isAvailbleVideo());
		AdColonyManager.showVideoAd();
		assertFalse(AdColonyManager.isAvailbleVideo());
		assertEquals(Arrays.asList("setAdColonyReward(5)"), GameCore.callsOf("setAdColonyReward"));
		AdColonyManager.onPause();
		assertTrue(AdColony.paused);
		AdColonyManager.onResume();
		assertFalse(AdColony.paused);
	}

	@Test
	public void flurryAndTrackerSessionsEndOnDestroy() {
		// Setting up the game opens a Flurry session on App.activity and starts the tracker
		// session. Finishing and destroying the activity ends both.
		assertSame(App.activity, FlurryAgent.session);
		assertTrue(FlurryAds.listener instanceof com.flurry.FlurryAdListener);
		assertTrue(App.tracker.inSession);
		controller.get().finish();
		controller.pause().stop().destroy();
		assertNull(FlurryAgent.session);
		assertFalse(App.tracker.inSession);
	}

	@Test
	public void appDriverInitAndOfferWall() {
		// The test flag and site credentials reach AppDriverTracker. The offer wall intent carries
		// the media id and the identifier u1.
		App.USE_APPDRIVER_TEST = true;
		App.AppDriver_SiteId = "site";
		App.AppDriver_SiteKey = "key";
		App.AppDriver_MediaId = "media";
		AppDriverManager.appDriverInit();
		assertTrue(AppDriverTracker.testMode);
		assertEquals(Arrays.asList(App.activity, "site", "key"),
				Arrays.asList(AppDriverTracker.context, AppDriverTracker.siteId, AppDriverTracker.siteKey));
		AppDriverManager.displayOfferWall();
		Intent wall = shadowOf(App.activity).getNextStartedActivity();
		assertEquals(AppDriverPromotionActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("media", wall.getStringExtra("MEDIA_ID"));
		assertEquals("u1", wall.getStringExtra("IDENTIFIER"));
	}

	@Test
	public void rewardsAreSummedAndRedeemedWhenPositive() {
		// Points are added to the current value: 10 + 5 + 3 = 18. The same records are sent back
		// once to redeem them.
		server.rewards.put("u1", "[{\"point\":5},{\"point\":3}]");
		App.appDriverPoints = 10;
		AppDriverManager.getRewardsRequest();
		assertEquals(18, App.appDriverPoints);
		assertEquals(Arrays.asList("[{\"point\":5},{\"point\":3}]"), server.redeems);

		App.appDriverPoints = 0;
		AppDriverManager.getRewardsRequest();
		// An answer that is not JSON credits nothing and redeems nothing. After these requests
		// only the first redeem is recorded.
		server.rewards.put("u1", "not json");
		App.appDriverPoints = 4;
		AppDriverManager.getRewardsRequest();
		assertEquals(4, App.appDriverPoints);
		assertEquals(1, server.redeems.size());

		// credited only once redeemed: a refused redeem or a record without points credits nothing
		server.rewards.put("u1", "[{\"point\":2}]");
		// A redeem refused with 500 credits nothing; with 200, 4 + 2 gives 6. A record without
		// "point" makes the whole answer credit nothing.
		server.redeemStatus = 500;
		AppDriverManager.getRewardsRequest();
		assertEquals(4, App.appDriverPoints);
		server.redeemStatus = 200;
		AppDriverManager.getRewardsRequest();
		assertEquals(6, App.appDriverPoints);
		server.rewards.put("u1", "[{\"point\":5},{\"id\":7}]");
		AppDriverManager.getRewardsRequest();
		assertEquals(6, App.appDriverPoints);
	}
}
