/*
 * Launches the game under Robolectric and checks the backend Sound picks for each load: AudioTrack
 * for a .wav, SoundPool for a small file, and MediaPlayer for music, for a large file or when
 * USE_ONLY_MEDIAPLAYER is set. Robolectric's media shadows act as the device decoders and know
 * each packed file by its first four bytes, which fixes the lengths: 3 s for Ogg through
 * MediaPlayer and 0.1 s through the metadata retriever. Sound's slots outlive a test, so each test
 * loads what it needs after launch and the teardown unloads every id used.
 */
package com.talbedor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;

import com.talbedor.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sounds loaded by name from the packed files that the launched game reads from its index. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * Every id the tests load, so the teardown can unload each one; 256 is loaded by one test,
	 * while 257 is rejected as out of range.
	 */
	static final int[] IDS = { 0, 1, 2, 3, 256 };
	ActivityController<GameActivity> game;
	/**
	 * Each MediaPlayer created during a test, gathered by the create listener set in launch; it
	 * shows whether a load went through MediaPlayer.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The device's decoders: a sound is told apart by its first bytes at the offset given. */
	static void decoders() {
		// Robolectric keys a file-descriptor source by what this transform returns, so every
		// packed file is matched by the first four bytes at its offset rather than by its
		// descriptor.
		DataSource.setFileDescriptorTransform(SoundTest::head);
		// MediaPlayer sees Ogg as 3000 ms long with no preparation delay, and RIFF as 250 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("OggS"), new MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("RIFF"), new MediaInfo(250, 0));
		// The retriever gives Ogg 100 ms, which is where the 0.1 s of the SoundPool checks comes
		// from.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("OggS"),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
	}

	/**
	 * Reads up to four bytes at the offset with a positional channel read; a short file gives
	 * fewer characters, and any failure gives an empty key.
	 */
	static String head(FileDescriptor fd, long offset) {
		ByteBuffer b = ByteBuffer.allocate(4);
		try {
			new FileInputStream(fd).getChannel().read(b, offset);
		} catch (Exception e) {
			return "";
		}
		return new String(b.array(), 0, b.position());
	}

	@Before
	public void launch() {
		decoders();
		// The decoders and the listener are in place before the game launches, so whatever it
		// opens at startup already finds them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void unload() {
		// The flag is reset because one test sets it, and it would otherwise send later .wav loads
		// to MediaPlayer.
		for (int id : IDS) Sound.soundUnload(id);
		App.USE_ONLY_MEDIAPLAYER = false;
	}

	@Test
	public void wavePlaysItsPcmThroughAudioTrack() {
		final List<Integer> written = new ArrayList<Integer>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.length));
		Sound.sfxSoundLoad("tone.wav", 1, true, 80);
		// A single write of 2000 bytes; with 0.25 s at 8000 Hz below, that is one byte per frame.
		assertEquals("[2000]", written.toString());
		Sound.soundPlay(1);
		assertTrue(Sound.soundIsPlaying(1));
		// looping: the track's head is at the end of the 8000 Hz frames, so a full loop is left
		assertEquals(0.25f, Sound.getSoundTimeLeft(1), 0.001f);
		Sound.soundSetPitch(1, 2.0f);
		// Pitch 2.0 halves the time left: 0.25 / 2 = 0.125 s.
		assertEquals(0.125f, Sound.getSoundTimeLeft(1), 0.001f);
		Sound.soundPause(1);
		// A paused sound still counts as playing.
		assertTrue(Sound.soundIsPlaying(1));
		Sound.soundResume(1);
		Sound.soundStop(1);
		assertFalse(Sound.soundIsPlaying(1));
		// not looping: played out once the head passes the last frame
		Sound.sfxSoundLoad("tone.wav", 1, false, 80);
		Sound.soundPlay(1);
		assertFalse(Sound.soundIsPlaying(1));
		Sound.soundUnload(1);
		assertEquals(0f, Sound.getSoundTimeLeft(1), 0f);
	}

	@Test
	public void smallFilePlaysThroughSoundPool() {
		Sound.sfxSoundLoad("click.ogg", 2, false, 50);
		Sound.soundPlay(2);
		assertTrue(Sound.soundIsPlaying(2));
		assertEquals(0.1f, Sound.getSoundTimeLeft(2), 0.001f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(40));
		// 40 ms on the shadow clock leave 0.1 - 0.04 = 0.06 s.
		assertEquals(0.06f, Sound.getSoundTimeLeft(2), 0.001f);
		Sound.soundPause(2);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		Sound.soundResume(2);
		// The 500 ms spent paused are not counted, so 0.06 s is still left.
		assertEquals(0.06f, Sound.getSoundTimeLeft(2), 0.001f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(60));
		assertFalse(Sound.soundIsPlaying(2));
		Sound.soundPlay(2);
		Sound.soundStop(2);
		assertFalse(Sound.soundIsPlaying(2));
		// No SoundPool playback made a MediaPlayer.
		assertTrue(players.isEmpty());
		// at pitch 2.0 the file plays out in half the time
		Sound.soundSetPitch(2, 2.0f);
		Sound.soundPlay(2);
		assertEquals(0.05f, Sound.getSoundTimeLeft(2), 0.001f);
	}

	@Test
	public void musicPlaysThroughMediaPlayer() {
		Sound.msxSoundLoad("click.ogg", 3, true, 70);
		MediaPlayer mp = players.get(0);
		ShadowMediaPlayer shadow = Shadow.extract(mp);
		// The load volume of 70 reaches the player as 0.7.
		assertEquals(0.7f, shadow.getLeftVolume(), 0.001f);
		Sound.soundPlay(3);
		assertTrue(mp.isPlaying() && mp.isLooping() && Sound.soundIsPlaying(3));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		// 3000 ms long with 1000 ms played leaves 2.0 s.
		assertEquals(2.0f, Sound.getSoundTimeLeft(3), 0.001f);
		Sound.soundPause(3);
		assertFalse(mp.isPlaying());
		Sound.soundResume(3);
		assertTrue(mp.isPlaying());
		Sound.soundStop(3);
		assertFalse(mp.isPlaying() || Sound.soundIsPlaying(3));
		Sound.soundUnload(3);
		// Unloading releases the player, which puts it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}

	@Test
	public void muteAndRestoreAfterMute() {
		Sound.msxSoundLoad("click.ogg", 3, false, 70);
		Sound.sfxSoundLoad("tone.wav", 1, false, 0);
		ShadowMediaPlayer shadow = Shadow.extract(players.get(0));
		// Mute sets the player's volume to 0, and the restore puts back the 0.7 it was loaded
		// with.
		Sound.muteAllSoundsVolume();
		assertEquals(0f, shadow.getLeftVolume(), 0f);
		Sound.setAllSoundsVolumeAfterMute();
		assertEquals(0.7f, shadow.getLeftVolume(), 0.001f);
		// a second mute acts again once the restore has cleared the flag
		Sound.muteAllSoundsVolume();
		assertEquals(0f, shadow.getLeftVolume(), 0f);
		Sound.setAllSoundsVolumeAfterMute();
	}

	@Test
	public void activityPauseAndResumePauseAndResumeAllSounds() {
		Sound.msxSoundLoad("click.ogg", 3, false, 70);
		Sound.soundPlay(3);
		game.pause();
		assertFalse(players.get(0).isPlaying());
		game.resume();
		assertTrue(players.get(0).isPlaying());
		// played to its end it is over: the next resume leaves it, the next play starts it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(Sound.soundIsPlaying(3));
		game.pause();
		game.resume();
		assertFalse(players.get(0).isPlaying());
		Sound.soundPlay(3);
		assertTrue(players.get(0).isPlaying() && Sound.soundIsPlaying(3));
	}

	@Test
	public void idsNamesAndSizesChooseTheBackend() {
		// out-of-range and empty ids do nothing
		Sound.sfxSoundLoad("click.ogg", 257, false, 50);
		Sound.sfxSoundLoad("click.ogg", -1, false, 50);
		Sound.soundPlay(0);
		// Id 0 was never loaded, so playing it does nothing.
		assertFalse(Sound.soundIsPlaying(257) || Sound.soundIsPlaying(0));
		assertEquals(0f, Sound.getSoundTimeLeft(-1), 0f);
		// an unknown name leaves the slot as it was
		Sound.sfxSoundLoad("click.ogg", 2, true, 50);
		Sound.sfxSoundLoad("missing.ogg", 2, false, 50);
		Sound.soundPlay(2);
		assertTrue(Sound.soundIsPlaying(2));
		// through msxSoundLoad it fills the slot with a sound that never plays
		Sound.msxSoundLoad("missing.ogg", 2, false, 50);
		Sound.soundPlay(2);
		assertFalse(Sound.soundIsPlaying(2));
		assertEquals(0f, Sound.getSoundTimeLeft(2), 0f);
		// up to 1,000,000 bytes SoundPool (0.1 s), above it MediaPlayer (3 s)
		App.filesSize[1] = 1000000;
		Sound.sfxSoundLoad("click.ogg", 2, false, 50);
		Sound.soundPlay(2);
		assertEquals(0.1f, Sound.getSoundTimeLeft(2), 0.001f);
		App.filesSize[1] = 1000001;
		Sound.sfxSoundLoad("click.ogg", 2, false, 50);
		Sound.soundPlay(2);
		// 3.0 s is the MediaPlayer length, so one byte more switched the backend.
		assertEquals(3.0f, Sound.getSoundTimeLeft(2), 0.001f);
		// forced SoundPool, whatever the size; USE_ONLY_MEDIAPLAYER takes even a .wav
		Sound.sfxSoundLoadForceSoundpool("click.ogg", 2, false, 50);
		Sound.soundPlay(2);
		assertEquals(0.1f, Sound.getSoundTimeLeft(2), 0.001f);
		App.USE_ONLY_MEDIAPLAYER = true;
		players.clear();
		Sound.sfxSoundLoad("tone.wav", 1, false, 50);
		// players was cleared just before, so one new player means tone.wav went to MediaPlayer.
		assertEquals(1, players.size());
	}

	@Test
	public void sound256EndsInItsLastSecondAndAHalf() {
		Sound.msxSoundLoad("click.ogg", 256, false, 70);
		Sound.msxSoundLoad("click.ogg", 3, false, 70);
		Sound.soundPlay(256);
		Sound.soundPlay(3);
		// At 1400 ms, 1.6 of the 3 s are left, more than 1.5, so id 256 still plays; at 1600 ms
		// only 1.4 s are left and it counts as ended, while id 3 plays on.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1400));
		assertTrue(Sound.soundIsPlaying(256));
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		assertFalse(Sound.soundIsPlaying(256));
		assertTrue(Sound.soundIsPlaying(3));
	}
}
