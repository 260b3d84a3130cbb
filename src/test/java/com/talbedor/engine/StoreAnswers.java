package com.talbedor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbedor.run.GameCore;

import java.util.List;

/** For the store tests: what the stores told the game core. */
public class StoreAnswers {

	/** The micropaymantsCallback calls since the last look, once the main thread has run what is posted. */
	public static List<String> told() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = GameCore.callsOf("micropaymantsCallback");
		GameCore.calls.clear();
		return calls;
	}
}
