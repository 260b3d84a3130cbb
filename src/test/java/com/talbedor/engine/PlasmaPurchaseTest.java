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

	/** The game core buys through Plasma with the activity as its listener; the store answers status. */
	private static List<String> buy(Plasma plasma, int status) {
		Plasma.purchaseStatus = status;
		plasma.requestPurchaseItem(1, "000000001");
		return StoreAnswers.told();
	}

	@Test
	public void purchaseFinished() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		GameCore.calls.clear();
		App.PID = "gold";
		Plasma plasma = new Plasma("100000000001", activity);
		plasma.setPlasmaListener(activity);
		assertEquals(Arrays.asList("micropaymantsCallback(8,gold)"), buy(plasma, 100));
		assertEquals(Arrays.asList("micropaymantsCallback(32,gold)"), buy(plasma, 0));
		assertEquals(Arrays.asList("micropaymantsCallback(4,gold)"), buy(plasma, 9000));
	}
}
