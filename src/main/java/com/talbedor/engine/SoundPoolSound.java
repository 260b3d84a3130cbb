package com.talbedor.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.SystemClock;

/**
 * Sounds of up to 1,000,000 bytes, loaded from the packed files into one shared SoundPool. One
 * instance serves every id: the state of each id is kept in the arrays below. SoundPool tells
 * neither position nor end, so they are counted from the clock and the file's duration.
 */
public class SoundPoolSound extends SoundEffect
{
	private static final int SLOTS = 257;
	private static SoundPool soundPool;
	private static final boolean[] loaded = new boolean[SLOTS];
	private static final int[] soundIds = new int[SLOTS];
	// 0 when the id has no stream playing or paused
	private static final int[] streamIds = new int[SLOTS];
	private static final int[] durations = new int[SLOTS];
	private static final int[] volumes = new int[SLOTS];
	private static final float[] pitches = new float[SLOTS];
	private static final boolean[] loops = new boolean[SLOTS];
	private static final boolean[] paused = new boolean[SLOTS];
	private static final long[] starts = new long[SLOTS];
	private static final long[] pausedAt = new long[SLOTS];

	/**
	 * Loads the packed file into the pool for this id, replacing what the id held. An unknown
	 * name or a file that cannot be opened leaves the id empty.
	 */
	public static void loadSound(int sfxId, String fileName)
	{
		if (soundPool == null) soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		if (loaded[sfxId]) unload(sfxId);
		pitches[sfxId] = 1.0f;
		int i = findFile(fileName);
		if (i < 0) return;
		try {
			AssetFileDescriptor afd = openPackedFile(i);
			long start = afd.getStartOffset() + App.filesOffset[i];
			soundIds[sfxId] = soundPool.load(afd.getFileDescriptor(), start, App.filesSize[i], 1);
			loaded[sfxId] = true;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(afd.getFileDescriptor(), start, App.filesSize[i]);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			durations[sfxId] = duration == null ? 0 : Integer.parseInt(duration);
			retriever.release();
			afd.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void unload(int Id)
	{
		if (streamIds[Id] != 0) soundPool.stop(streamIds[Id]);
		streamIds[Id] = 0;
		soundPool.unload(soundIds[Id]);
		loaded[Id] = false;
	}

	// milliseconds of the file played so far
	private static long played(int Id)
	{
		return (long) (((paused[Id] ? pausedAt[Id] : SystemClock.uptimeMillis()) - starts[Id]) * pitches[Id]);
	}

	@Override
	public void play(int Id)
	{
		if (!loaded[Id]) return;
		if (streamIds[Id] != 0) soundPool.stop(streamIds[Id]);
		float volume = volumes[Id] / 100.0f;
		streamIds[Id] = soundPool.play(soundIds[Id], volume, volume, 1, loops[Id] ? -1 : 0, pitches[Id]);
		starts[Id] = SystemClock.uptimeMillis();
		paused[Id] = false;
	}

	@Override
	public void pause(int Id)
	{
		if (streamIds[Id] == 0 || paused[Id]) return;
		soundPool.pause(streamIds[Id]);
		pausedAt[Id] = SystemClock.uptimeMillis();
		paused[Id] = true;
	}

	@Override
	public void resume(int Id)
	{
		if (streamIds[Id] == 0 || !paused[Id]) return;
		soundPool.resume(streamIds[Id]);
		starts[Id] += SystemClock.uptimeMillis() - pausedAt[Id];
		paused[Id] = false;
	}

	@Override
	public void stop(int Id)
	{
		if (streamIds[Id] == 0) return;
		soundPool.stop(streamIds[Id]);
		streamIds[Id] = 0;
	}

	@Override
	public void release(int Id)
	{
		if (loaded[Id]) unload(Id);
	}

	/**
	 * Playing or paused until the duration has been played (never ends when looping).
	 */
	@Override
	public boolean isPlaying(int Id)
	{
		return streamIds[Id] != 0 && (loops[Id] || played(Id) < durations[Id]);
	}

	@Override
	public void setLooping(int Id, boolean shouldLoop)
	{
		loops[Id] = shouldLoop;
		if (streamIds[Id] != 0) soundPool.setLoop(streamIds[Id], shouldLoop ? -1 : 0);
	}

	@Override
	public void setVolume(int Id, int volumePercent)
	{
		volumes[Id] = volumePercent;
		float volume = volumePercent / 100.0f;
		if (streamIds[Id] != 0) soundPool.setVolume(streamIds[Id], volume, volume);
	}

	@Override
	public int getVolume(int Id)
	{
		return volumes[Id];
	}

	/**
	 * The pitch is the playback rate; the time already played is kept.
	 */
	@Override
	public void setPitch(int Id, float pitch)
	{
		long played = played(Id);
		pitches[Id] = pitch;
		starts[Id] = (paused[Id] ? pausedAt[Id] : SystemClock.uptimeMillis()) - (long) (played / pitch);
		if (streamIds[Id] != 0) soundPool.setRate(streamIds[Id], pitch);
	}

	@Override
	public float getTimeLeft(int Id)
	{
		if (streamIds[Id] == 0 || durations[Id] == 0) return 0.0f;
		long played = played(Id);
		if (loops[Id]) played %= durations[Id];
		return Math.max(0, durations[Id] - played) / (1000.0f * pitches[Id]);
	}
}
