/*
 * Exercises the glue between GameActivity, the App statics, the renderer and GameCore under
 * Robolectric. Each test launches the activity, then drives the renderer with a GL10 that records
 * calls, or feeds touch and sensor events. It checks the hook calls GameCore.calls records as
 * strings and the GL calls collected in glCalls. App state is static and outlives each activity,
 * so reset puts the flags the tests change back before every test. launch clears GameCore.calls so
 * hooks reached during launch do not count.
 */
package com.talbedor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;
import com.talbedor.run.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private final List<String> glCalls = new ArrayList<String>();
	/**
	 * Launch.recordingGL appends each GL call to glCalls as a string of the form name(args).
	 */
	private final GL10 gl = Launch.recordingGL(glCalls);

	@Before
	public void reset() {
		App.isStopped = false;
		App.video = null;
		App.needsReloadingImages = false;
		App.realoadingImagesIndicatorShowed = false;
		App.hideKeyboard = false;
		App.DEBUG_DRAW = false;
		App.isLicenseAccepted = false;
		App.editTextGroup = null;
	}

	private void launch() {
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		GameCore.calls.clear();
	}

	private void frame() {
		// Backdates the last frame time by 20 ms so the frame sees a short elapsed time; onRun's
		// first argument then matches 0.0\d+. Idling the looper afterwards runs the UI work the
		// frame posted, such as the spinner and the keyboard removal.
		App.lastTime = System.currentTimeMillis() - 20;
		App.instance.renderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		// Builds a single-pointer event with zero down and event times and no meta state.
		App.instance.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void launchCreatesTheGameViewBehindTheWakeLockAndTheRefusedLicence() {
		long launched = System.currentTimeMillis();
		launch();
		// Launch holds a wake lock and puts App.viewGroup, which contains the game view, as the
		// content root. It also creates the licence checker.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertSame(activity, App.activity);
		assertSame(App.viewGroup, App.instance.getParent());
		assertSame(App.viewGroup, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertNotNull(App.display);
		assertTrue(DefaultRenderer.firstCreation);
		assertTrue(activity.downloadCompleted);
		assertNotNull(DefaultActivity.mChecker);
		assertFalse(App.isLicenseAccepted);
		// allow and dontAllow set acceptance, and applicationError accepts as well.
		activity.allow(0);
		assertTrue(App.isLicenseAccepted);
		activity.dontAllow(0);
		assertFalse(App.isLicenseAccepted);
		activity.applicationError(3);
		assertTrue(App.isLicenseAccepted);
		App.instance.renderer.onDrawFrame(gl);
		// The first hook of the first frame carries the time since launch in seconds, so it cannot
		// exceed what the test measured.
		assertTrue(GameCore.calls.get(0), Float.parseFloat(GameCore.calls.get(0).split("[(,]")[1])
				<= (System.currentTimeMillis() - launched) / 1000f);
	}

	@Test
	public void surfaceSetsTheProjectionAndInitsTheGameOnce() {
		launch();
		// The first surface creation clears firstCreation; any later creation marks images for
		// reloading instead.
		App.instance.renderer.onSurfaceCreated(gl, null);
		assertFalse(DefaultRenderer.firstCreation);
		assertFalse(App.needsReloadingImages);
		App.instance.renderer.onSurfaceCreated(gl, null);
		assertTrue(App.needsReloadingImages);

		// onInit gets the size and the files directory. The projection is orthographic, from 0 to
		// width and 0 to height, so y grows upwards, and the viewport matches.
		App.instance.renderer.onSurfaceChanged(gl, 800, 480);
		assertEquals(Arrays.asList("onInit(800,480," + activity.getFilesDir().getAbsolutePath() + ")"), GameCore.calls);
		assertTrue(glCalls.contains("glOrthof(0.0,800.0,0.0,480.0,-1.0,1.0)"));
		assertTrue(glCalls.contains("glViewport(0,0,800,480)"));

		// With isWUXGA set, a 1920x1200 surface keeps its full viewport but the logical size
		// becomes 1280x797. changeView then sets the viewport to that logical size.
		App.isWUXGA = true;
		glCalls.clear();
		App.instance.renderer.onSurfaceChanged(gl, 1920, 1200);
		App.isWUXGA = false;
		assertEquals(1280, App.screenWidth);
		assertEquals(797, App.screenHeight);
		assertTrue(glCalls.contains("glViewport(0,0,1920,1200)"));
		glCalls.clear();
		App.instance.renderer.changeView();
		assertTrue(glCalls.contains("glViewport(0,0,1280,797)"));

		App.isStopped = true;
		GameCore.calls.clear();
		// While stopped, a surface change does not reach the game core.
		App.instance.renderer.onSurfaceChanged(gl, 800, 480);
		assertTrue(GameCore.calls.isEmpty());
	}

	@Test
	@Config(qualifiers = "w2560dp-h1600dp-mdpi")
	public void wqxgaScreenKeepsItsOwnSize() {
		launch();
		App.instance.renderer.onSurfaceChanged(gl, 2560, 1600);
		// On a 2560x1600 screen touches are not rescaled: (1280,1400) reaches onMouse unchanged.
		touch(MotionEvent.ACTION_DOWN, 1280, 1400);
		assertEquals(Arrays.asList("onInit(2560,1600," + activity.getFilesDir().getAbsolutePath() + ")",
				"onMouse(0,1,1280,1400)"), GameCore.calls);
	}

	@Test
	@Config(qualifiers = "w1920dp-h1200dp-mdpi")
	public void wuxgaReloadSpinnerIsCentredOnTheScreen() {
		launch();
		App.instance.renderer.onSurfaceChanged(gl, 1920, 1200);
		App.needsReloadingImages = true;
		frame();
		android.view.ViewGroup.MarginLayoutParams at = (android.view.ViewGroup.MarginLayoutParams) App.viewGroup
				.getChildAt(App.viewGroup.getChildCount() - 1).getLayoutParams();
		// The spinner's centre, margin plus half its size, should land within one pixel of the
		// screen centre (960,600).
		assertEquals(960, at.leftMargin + at.width / 2, 1);
		assertEquals(600, at.topMargin + at.height / 2, 1);
	}

	@Test
	public void frameRunsTheGameWithTheTiltInG() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(accelerometer);
		launch();
		// The test expects each axis negated and divided by standard gravity 9.80665. Readings 0,
		// 4.903325 and -9.80665 become -0.0, -0.5 and 1.0, following the elapsed time.
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 4.903325f, -9.80665f }).build();
		shadowOf(App.sensorManager).sendSensorEventToListeners(event);
		frame();
		assertEquals(3, GameCore.calls.size());
		assertTrue(GameCore.calls.get(0), GameCore.calls.get(0).matches("onRun\\(0\\.0\\d+,-0\\.0,-0\\.5,1\\.0\\)"));
		assertEquals(Arrays.asList("onDraw3D()", "onDraw2D()"), GameCore.calls.subList(1, 3));

		App.DEBUG_DRAW = true;
		GameCore.calls.clear();
		frame();
		// DEBUG_DRAW adds a fourth hook, debugDraw, after onRun and the two draw calls.
		assertTrue(GameCore.calls.get(3).startsWith("debugDraw("));
		activity.finish();
		controller.pause().stop().destroy();
		// Destroying a finishing activity unregisters the game view's sensor listener.
		assertFalse(shadowOf(App.sensorManager).hasListener(App.instance));
	}

	@Test
	public void stoppedPlayingAndReloadingFramesSkipTheGame() {
		launch();
		App.isStopped = true;
		frame();
		assertTrue(GameCore.calls.isEmpty());
		App.isStopped = false;

		App.video = new Video("intro.mp4");
		frame();
		assertTrue(GameCore.calls.isEmpty());
		// While a video plays, a frame only clears the colour and depth buffers.
		assertEquals(Arrays.asList("glClear(" + (GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT) + ")"), glCalls);
		App.video = null;

		// The spinner width, 213 on a 1280-wide screen, equals 1280 / 6 rounded down.
		App.screenWidth = 1280;
		App.screenHeight = 800;
		App.needsReloadingImages = true;
		frame();
		// Reloading spans frames. The first frame calls begin and a true step, and later frames
		// call false steps. In this run the third frame also calls end, which removes the spinner
		// and clears the flag, so the following frame runs the game again.
		assertEquals(Arrays.asList("reloadImagesBegin()", "reloadImagesInSteps(true)"), GameCore.calls);
		android.view.View indicator = App.viewGroup.getChildAt(App.viewGroup.getChildCount() - 1);
		assertTrue(indicator instanceof android.widget.ProgressBar);
		assertEquals(213, indicator.getLayoutParams().width);
		frame();
		assertTrue(App.needsReloadingImages);
		frame();
		assertEquals(Arrays.asList("reloadImagesBegin()", "reloadImagesInSteps(true)", "reloadImagesInSteps(false)",
				"reloadImagesInSteps(false)", "reloadImagesEnd()"), GameCore.calls);
		assertFalse(App.needsReloadingImages);
		assertNull(indicator.getParent());
		frame();
		assertTrue(GameCore.calls.get(5).startsWith("onRun("));
	}

	@Test
	public void textInputEndsWithTheCleanedName() {
		launch();
		App.showKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(App.viewGroup, App.editTextGroup.getParent());
		// The entered text reaches the game core on the next frame, not from the editor callback.
		// Here it is upper-cased and loses the dash and the exclamation mark: "a-b!c 1" becomes
		// "ABC 1".
		App.editText.setText("a-b!c 1");
		App.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(App.hideKeyboard);
		frame();
		assertFalse(App.hideKeyboard);
		assertEquals("onTextInputEnd(ABC 1)", GameCore.calls.get(0));
		assertNull(App.editTextGroup.getParent());

		App.showKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming with no text typed gives PLAYER.
		App.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		GameCore.calls.clear();
		frame();
		assertEquals("onTextInputEnd(PLAYER)", GameCore.calls.get(0));
	}

	@Test
	public void singleTouchIsClampedAndScaled() {
		launch();
		App.screenWidth = 800;
		App.screenHeight = 480;
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// Coordinates are clamped to the screen: (900,-5) becomes (799,0) on 800x480.
		touch(MotionEvent.ACTION_MOVE, 900, -5);
		touch(MotionEvent.ACTION_UP, 30, 40);
		App.isWUXGA = true;
		App.screenScaleWidth = 1920;
		App.screenScaleHeight = 1200;
		App.screenWidth = 1280;
		App.screenHeight = 800;
		// Under WUXGA, touches are scaled from the 1920x1200 surface to the 1280x800 logical
		// screen: (960,600) becomes (640,400).
		touch(MotionEvent.ACTION_MOVE, 960, 600);
		App.isWUXGA = false;
		assertEquals(Arrays.asList("onMouse(0,1,10,20)", "onMouse(0,0,799,0)", "onMouse(0,0,30,40)",
				"onMouse(0,2,640,400)"), GameCore.calls);
	}

	@Test
	public void multiTouchReportsThePointerThatChanged() {
		// The feature is enabled before launch so the view takes the multi-touch path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		launch();
		App.screenWidth = 800;
		App.screenHeight = 480;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i + 4;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 100 * (i + 1);
			at[i].y = i == 0 ? 50 : 600;
		}
		long now = SystemClock.uptimeMillis();
		// A pointer-down for index 1 reports only that pointer, id 5, with y 600 clamped to 479.
		// The following move, built with one pointer, reports id 4.
		App.instance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids,
				at, 0, 0, 1, 1, 0, 0, 0, 0));
		App.instance.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, ids, at, 0, 0, 1, 1, 0,
				0, 0, 0));
		assertEquals(Arrays.asList("onMouse(5,0,200,479)", "onMouse(4,2,100,50)"), GameCore.calls);
	}

	@Test
	public void lifecycleReachesSoundsVideoSessionsAndTheGameCore() {
		launch();
		int paused = OpenFeint.paused;
		// Pausing releases the wake lock and pauses OpenFeint, and resuming takes the lock again.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(paused + 1, OpenFeint.paused);
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop();
		// Stopping marks App stopped while the Flurry and tracker sessions stay open. Destroying a
		// finishing activity ends both sessions and calls onExit once.
		assertTrue(App.isStopped);
		assertSame(activity, FlurryAgent.session);
		assertTrue(App.tracker.inSession);
		activity.finish();
		controller.destroy();
		assertNull(FlurryAgent.session);
		assertFalse(App.tracker.inSession);
		assertEquals(Arrays.asList("onExit()"), GameCore.calls);
	}

	@Test
	public void activityResultsGoToListenersFacebookAndKddi() {
		launch();
		App.PID = "gold";
		com.ralvevia.smartpass.billing.IAP.addItem("gold");
		// The listener claims request code 7, so that result never reaches Facebook.
		activity.activityResultListeners.add(new ActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				return requestCode == 7;
			}
		});
		activity.onActivityResult(7, 3, null);
		assertEquals(0, App.mFacebook.lastRequestCode);
		// Code 65534 goes on to Facebook. With result 1 the game core hears nothing; with result 3
		// it hears micropaymantsCallback(3) for App.PID, once that item was added to IAP.
		activity.onActivityResult(65534, 1, null);
		assertEquals(65534, App.mFacebook.lastRequestCode);
		assertTrue(GameCore.calls.isEmpty());
		activity.onActivityResult(65534, 3, null);
		assertEquals(Arrays.asList("micropaymantsCallback(3,gold)"), GameCore.calls);
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi-navexposed")
	public void resolutionProfileXperiaKeysAndErrorDialog() {
		launch();
		// A 480x320 landscape screen with navigation exposed is HVGA, and the keyboard check
		// returns true. After a change to 1920x1200 with navigation hidden, the profile is WUXGA
		// and the check returns false.
		assertEquals("HVGA", activity.getResolutionProfileFirstTime());
		assertTrue(App.isXperiaPlayKeyboardalreadyShown());
		RuntimeEnvironment.setQualifiers("w1920dp-h1200dp-navhidden");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals("WUXGA", activity.getResolutionProfileFirstTime());
		assertFalse(App.isXperiaPlayKeyboardalreadyShown());
		App.showErrorDialog("Error with requestPurchase");
		// The looper is idled so the requested dialog exists before its message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error with requestPurchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
