/*
 * Stand-in for the game's native core (not part of this project): under Robolectric it takes the
 * place of App's native methods and records each call with its arguments, so that a run can read
 * what the game was given. Images reload in RELOAD_STEPS steps. It extends Robolectric's shadow of
 * GLSurfaceView, which App extends.
 */
package com.talbedor.run;

import com.talbedor.engine.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(App.class)
public class GameCore extends ShadowGLSurfaceView {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static int RELOAD_STEPS = 3;
	private static int reloadStep;

	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? "," : "").append(String.valueOf(args[i]));
		}
		calls.add(call.append(')').toString());
	}

	/** The recorded calls whose name starts with the given prefix. */
	public static List<String> callsOf(String prefix) {
		List<String> found = new ArrayList<String>();
		synchronized (calls) {
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	@Implementation
	protected static void onInit(int width, int height, String filesDir) {
		record("onInit", width, height, filesDir);
	}

	@Implementation
	protected static void onRun(float deltaTime, float tiltX, float tiltY, float tiltZ) {
		record("onRun", deltaTime, tiltX, tiltY, tiltZ);
	}

	@Implementation
	protected static void onDraw3D() {
		record("onDraw3D");
	}

	@Implementation
	protected static void onDraw2D() {
		record("onDraw2D");
	}

	@Implementation
	protected static void onMouse(int id, int state, int x, int y) {
		record("onMouse", id, state, x, y);
	}

	@Implementation
	protected static void onTextInputEnd(String text) {
		record("onTextInputEnd", text);
	}

	@Implementation
	protected static void reloadImagesBegin() {
		record("reloadImagesBegin");
	}

	@Implementation
	protected static boolean reloadImagesInSteps(boolean first) {
		record("reloadImagesInSteps", first);
		reloadStep = first ? 1 : reloadStep + 1;
		return reloadStep >= RELOAD_STEPS;
	}

	@Implementation
	protected static void reloadImagesEnd() {
		record("reloadImagesEnd");
	}

	@Implementation
	protected static void debugDraw(float frameTime, float deltaTime) {
		record("debugDraw", frameTime, deltaTime);
	}

	@Implementation
	protected static void micropaymantsCallback(int code, String pid) {
		record("micropaymantsCallback", code, pid);
	}

	@Implementation
	protected static void onFBCancel() {
		record("onFBCancel");
	}

	@Implementation
	protected static void onFBDialogOK() {
		record("onFBDialogOK");
	}

	@Implementation
	protected static void onFBLoginFailed() {
		record("onFBLoginFailed");
	}

	@Implementation
	protected static void onFBActivityFailed() {
		record("onFBActivityFailed");
	}

	@Implementation
	protected static void onFBActivityCancel() {
		record("onFBActivityCancel");
	}

	@Implementation
	protected static void setAdColonyReward(int amount) {
		record("setAdColonyReward", amount);
	}

	@Implementation
	protected static void onExit() {
		record("onExit");
	}
}
