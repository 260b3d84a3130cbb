package com.talbedor.engine;

import static org.junit.Assert.assertEquals;

import com.samsungapps.plasma.Plasma;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlasmaPurchaseTest {

	/** The game core buys through App's Plasma, which answers the activity; the store answers status. */
	private static List<String> buy(Integer status) {
		// A null status keeps whatever Plasma.purchaseStatus already holds, so the three calls
		// below depend on their order.
		if (status != null) {
			Plasma.purchaseStatus = status;
		}
		App.samsungPurchase("gold");
		return StoreAnswers.told();
	}

	@Test
	public void purchaseFinished() {
		Robolectric.buildActivity(GameActivity.class).setup();
		GameCore.calls.clear();
		// Status left untouched gives 8, status 0 gives 32 and status 9000 gives 4.
		assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), buy(null));
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)"), buy(0));
		assertEquals(Arrays.asList("micropaymantsCallback(4,gold)"), buy(9000));
	}
}
