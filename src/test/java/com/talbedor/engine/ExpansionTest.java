/*
 * Checks GameActivity's handling of its main expansion file. setUp requires version 1, so a launch
 * either finds main.1 in the obb directory with the expected size and starts the game, or shows
 * the download screen. writeObb builds a real zip, so a sound and a video are read from stored
 * entries at known offsets. downloadScreen binds one XAPKDownloaderService instance, and messages
 * sent through its client messenger drive the screen's views. The teardown sets version and size
 * back to 0 so other test classes launch without an expansion file.
 */
package com.talbedor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.talbedor.game.GameActivity;
import com.talbedor.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The launcher's main expansion file (version 1): the check, the download screen, and the zip. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Follows the expansion naming pattern: main.<version>.<package>.obb under
	 * Android/obb/<package>.
	 */
	final File obb = new File(Environment.getExternalStorageDirectory(),
			"Android/obb/com.talbedor.game/main.1.com.talbedor.game.obb");
	GameActivity game;

	@Before
	public void expansionFileNeeded() {
		GameActivity.MAIN_EXPANSION_VERSION = 1;
		SoundTest.decoders();
		// Gives the data source "VIDE" a 2000 ms duration; the video test relies on this to let
		// playback end after 2100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("VIDE"), new MediaInfo(2000, 0));
	}

	@After
	public void noExpansionFile() {
		GameActivity.MAIN_EXPANSION_VERSION = 0;
		GameActivity.MAIN_EXPANSION_SIZE = 0;
		// Frees sound slot 4, which the first test loads.
		Sound.soundUnload(4);
	}

	/** The main expansion file: a deflated entry, then stored ones. */
	void writeObb() throws Exception {
		obb.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		// A deflated entry comes first, so the stored entries after it do not start at offset 0 of
		// the file.
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("packed game files".getBytes());
		// Even slots hold entry names and the following odd slots hold their contents.
		String[] entries = { "f2.vth.jpg", "....OggS music", "intro.mp4", "VIDEO" };
		for (int i = 0; i < entries.length; i += 2) {
			byte[] b = entries[i + 1].getBytes();
			ZipEntry e = new ZipEntry(entries[i]);
			// A STORED entry must have its size and CRC set before putNextEntry, or
			// ZipOutputStream throws. Stored bytes stay uncompressed, so they can be read straight
			// from the file.
			e.setMethod(ZipEntry.STORED);
			e.setSize(b.length);
			CRC32 crc = new CRC32();
			crc.update(b);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(b);
		}
		zip.close();
	}

	@Test
	public void fileOfTheRightSizeStartsTheGameAndServesPackedFiles() throws Exception {
		writeObb();
		// Matching the real length passes the check. No intent started during setup names a
		// component, so the downloader service is not started.
		GameActivity.MAIN_EXPANSION_SIZE = obb.length();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertSame(game, App.activity);
		assertSame(App.viewGroup, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		for (android.content.Intent started : shadowOf(app).getAllStartedServices()) {
			assertNull(started.getComponent());
		}
		// a file of pack 2, which only the expansion zip holds, at offset 4 in it
		App.filesNames[0] = "music.ogg";
		App.filesId[0] = 2;
		App.filesOffset[0] = 4;
		// Slot 4 reads music.ogg from pack 2 starting at offset 4, past the four dots, so the data
		// begins at OggS. After play, the test expects 3.0 s left.
		Sound.msxSoundLoad("music.ogg", 4, false, 100);
		Sound.soundPlay(4);
		assertEquals(3.0f, Sound.getSoundTimeLeft(4), 0.001f);
		// a whole zip of another size is not the expected one: the download screen shows
		GameActivity.MAIN_EXPANSION_SIZE = obb.length() + 1;
		assertFalse(downloadScreen().downloadCompleted);
	}

	/** Plays intro.mp4 as the game core does, from its own thread; Robolectric's surface is made by hand. */
	Video playVideo() throws Exception {
		// The core thread prepares and plays the video while this loop idles the main looper. The
		// first time the view with id 2 appears, the loop fires surfaceCreated and surfaceChanged
		// on it. The loop ends when the thread finishes or after 500 rounds of a 10 ms join.
		Thread core = new Thread(() -> {
			App.video = new Video("intro.mp4");
			App.video.prepare();
			App.video.play();
		});
		// A daemon thread cannot keep the JVM alive if it stays waiting.
		core.setDaemon(true);
		core.start();
		boolean surface = false;
		for (int i = 0; i < 500 && core.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View v = App.viewGroup.findViewById(2);
			if (v != null && !surface) {
				surface = true;
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback c : holder.getCallbacks()) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, 0, 1280, 800);
				}
			}
			core.join(10);
		}
		assertTrue(App.video.mediaPlayer.isPlaying());
		return App.video;
	}

	@Test
	public void videoFromTheExpansionZipIsSkippedByTouchOrEnds() throws Exception {
		writeObb();
		GameActivity.MAIN_EXPANSION_SIZE = obb.length();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		View view = playVideo().getView();
		assertSame(App.viewGroup, view.getParent());
		// A touch on the video view stops playback, removes the view and returns focus to the game
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(App.video);
		assertNull(view.getParent());
		assertTrue(App.instance.hasFocus());
		view = playVideo().getView();
		// Idling past the 2000 ms length lets playback complete, which clears App.video and
		// removes the view as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(App.video);
		assertNull(view.getParent());
	}

	XAPKDownloaderService service;

	void fromService(int what, int state, Object progress) throws Exception {
		// The message reaches the activity's client handler through the service's messenger, and
		// idling delivers it.
		service.mClientMessenger.send(Message.obtain(null, what, state, 0, progress));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	GameActivity downloadScreen() {
		// The service is created directly and registered as the binder for its component, so the
		// activity binds to this instance.
		service = Robolectric.buildService(XAPKDownloaderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XAPKDownloaderService.class), service.onBind(null));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void missingFileShowsTheDownloadScreenThatFollowsTheService() throws Exception {
		downloadScreen();
		assertEquals(XAPKDownloaderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// State 5 is skipped here; the button test shows it turns the button into START GAME.
		// States 8 and 9 show cellular approval instead of the dashboard, and 13, 14, 16 and 17
		// hide the dashboard. States up to 4 offer pause and the rest offer resume.
		for (int state = 1; state <= 17; state++) {
			if (state == 5) continue;
			fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, null);
			boolean cell = state == 8 || state == 9;
			boolean dashboard = !cell && state != 13 && state != 14 && state != 16 && state != 17;
			assertEquals(dashboard, game.findViewById(R.id.downloaderDashboard).getVisibility() == View.VISIBLE);
			assertEquals(cell, game.findViewById(R.id.approveCellular).getVisibility() == View.VISIBLE);
			assertEquals(state <= 4 ? "Pause download" : "Resume download", text(R.id.pauseButton));
			assertEquals(state <= 3 || state == 6 || state == 11 || state == 15,
					((ProgressBar) game.findViewById(R.id.progressBar)).isIndeterminate());
		}
		// The last state sent, 17, leaves the storage-full message.
		assertEquals("Download failed: the storage is full", text(R.id.statusText));
		// Progress is 1 MB of 4 MB with 90000 ms left, at a speed of 2.048 bytes per ms. That
		// shows as 25%, 2.00 KB/s (2.048 × 1000 / 1024) and 1:30. The bar counts in 256-byte
		// units: 4096 of 16384.
		fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0,
				new DownloadProgressInfo(4 << 20, 1 << 20, 90000, 2.048f));
		assertEquals("25%", text(R.id.progressAsPercentage));
		assertEquals("1.00 MB / 4.00 MB", text(R.id.progressAsFraction));
		assertEquals("2.00 KB/s", text(R.id.progressAverageSpeed));
		assertEquals("Time remaining: 1:30", text(R.id.progressTimeRemaining));
		ProgressBar bar = game.findViewById(R.id.progressBar);
		assertEquals(4096, bar.getProgress());
		assertEquals(16384, bar.getMax());
	}

	@Test
	public void buttonsReachTheServiceAndStartTheGame() throws Exception {
		downloadScreen();
		fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 4, null);
		// The first click pauses and relabels the button, and the second continues. The service
		// records both requests.
		game.findViewById(R.id.pauseButton).performClick();
		assertEquals("Resume download", text(R.id.pauseButton));
		game.findViewById(R.id.pauseButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pause, continue]", service.requests.toString());
		fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 9, null);
		// In state 9 the Wi-Fi button opens system settings. Approving cellular sends flags 1 and
		// then continue, and hides the approval panel.
		game.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
		game.findViewById(R.id.resumeOverCellular).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pause, continue, flags 1, continue]", service.requests.toString());
		assertEquals(View.GONE, game.findViewById(R.id.approveCellular).getVisibility());
		fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0,
				new DownloadProgressInfo(4 << 20, 4 << 20, 0, 0f));
		fromService(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 5, null);
		assertEquals("START GAME", text(R.id.pauseButton));
		assertEquals("4.00 MB / 4.00 MB", text(R.id.progressAsFraction));
		// After full progress and state 5, clicking START GAME starts the game in the same
		// activity.
		game.findViewById(R.id.pauseButton).performClick();
		assertSame(game, App.activity);
		assertSame(App.viewGroup, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
	}
}
