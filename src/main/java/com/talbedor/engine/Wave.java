package com.talbedor.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A .wav file from the packed files: its header is read and its PCM data played from memory
 * through a static AudioTrack. An unknown name or a bad file leaves no track, and every call
 * returns early.
 */
public class Wave extends SoundEffect
{
	private AudioTrack track;
	private int frames;
	private int sampleRate;
	private boolean looping = false;
	private int volume = 100;
	private float pitch = 1.0f;

	public Wave(String fileName)
	{
		int i = findFile(fileName);
		if (i < 0) return;
		try {
			AssetFileDescriptor afd = openPackedFile(i);
			FileInputStream in = new FileInputStream(afd.getFileDescriptor());
			in.getChannel().position(afd.getStartOffset() + App.filesOffset[i]);
			byte[] b = new byte[App.filesSize[i]];
			new DataInputStream(in).readFully(b);
			afd.close();
			ByteBuffer wav = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
			int channels = 1, bits = 16;
			// after "RIFF", its size and "WAVE" come chunks: name, size, body (padded to even)
			for (int p = 12; p + 8 <= b.length; p += 8 + ((wav.getInt(p + 4) + 1) & ~1))
			{
				String chunk = new String(b, p, 4, "US-ASCII");
				if (chunk.equals("fmt "))
				{
					channels = wav.getShort(p + 10);
					sampleRate = wav.getInt(p + 12);
					bits = wav.getShort(p + 22);
				}
				else if (chunk.equals("data"))
				{
					int frameSize = channels * bits / 8;
					frames = Math.min(wav.getInt(p + 4), b.length - p - 8) / frameSize;
					track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
							channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
							bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
							frames * frameSize, AudioTrack.MODE_STATIC);
					track.write(b, p + 8, frames * frameSize);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (track != null) track.release();
			track = null;
		}
	}

	@Override
	public void play(int Id)
	{
		if (track == null) return;
		// a static track starts again from its first frame after stop and reload
		track.stop();
		track.reloadStaticData();
		track.setLoopPoints(0, frames, looping ? -1 : 0);
		track.play();
		isPaused = false;
	}

	@Override
	public void pause(int Id)
	{
		if (track == null) return;
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		{
			track.pause();
			isPaused = true;
		}
	}

	@Override
	public void resume(int Id)
	{
		if (track == null) return;
		if (isPaused)
		{
			track.play();
			isPaused = false;
		}
	}

	@Override
	public void stop(int Id)
	{
		if (track == null) return;
		track.stop();
		isPaused = false;
	}

	@Override
	public void release(int Id)
	{
		if (track == null) return;
		track.release();
		track = null;
	}

	/**
	 * Playing or paused, until the head passes the last frame (never, when looping).
	 */
	@Override
	public boolean isPlaying(int Id)
	{
		return track != null && track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED
				&& (looping || track.getPlaybackHeadPosition() < frames);
	}

	/**
	 * Applied by the next play.
	 */
	@Override
	public void setLooping(int Id, boolean shouldLoop)
	{
		looping = shouldLoop;
	}

	@Override
	public void setVolume(int Id, int volumePercent)
	{
		volume = volumePercent;
		if (track != null) track.setVolume(volumePercent / 100.0f);
	}

	@Override
	public int getVolume(int Id)
	{
		return volume;
	}

	/**
	 * The pitch scales the playback rate, so 2.0 plays an octave up in half the time.
	 */
	@Override
	public void setPitch(int Id, float pitch)
	{
		this.pitch = pitch;
		if (track != null) track.setPlaybackRate((int) (sampleRate * pitch));
	}

	/**
	 * Seconds left from the frames not yet played, at the current rate.
	 */
	@Override
	public float getTimeLeft(int Id)
	{
		if (track == null || frames == 0) return 0.0f;
		int head = track.getPlaybackHeadPosition();
		int left = looping ? frames - head % frames : Math.max(0, frames - head);
		return left / (sampleRate * pitch);
	}
}
