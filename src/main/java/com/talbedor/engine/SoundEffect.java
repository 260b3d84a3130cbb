package com.talbedor.engine;

import android.content.res.AssetFileDescriptor;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.IOException;

/**
 * A sound backend; each call names the sound's id, so one object may serve many ids.
 */
public abstract class SoundEffect
{
	// the volume (percent) that a restore after mute returns to
	public int lastVolume;
	public boolean isPaused = false;

	public abstract void play(int Id);
	public abstract void pause(int Id);
	public abstract void resume(int Id);
	public abstract void stop(int Id);
	public abstract void release(int Id);
	public abstract boolean isPlaying(int Id);
	public abstract void setLooping(int Id, boolean shouldLoop);
	public abstract void setVolume(int Id, int volumePercent);
	public abstract int getVolume(int Id);
	public abstract void setPitch(int Id, float pitch);
	public abstract float getTimeLeft(int Id);

	/**
	 * Index of the name in App.filesNames, or -1.
	 */
	static int findFile(String fileName)
	{
		for (int i = 0; i < App.filesNumber; i++)
		{
			if (App.filesNames[i].compareTo(fileName) == 0) return i;
		}
		return -1;
	}

	/**
	 * The pack that holds packed file i: the asset f<id>.vth.jpg, else the same entry of the
	 * expansion zip (used, as in MediaPlayerSound, only when main and patch are both named).
	 */
	static AssetFileDescriptor openPackedFile(int i) throws IOException
	{
		String pack = "f" + App.filesId[i] + ".vth.jpg";
		try {
			return App.activity.getAssets().openFd(pack);
		} catch (IOException exception) {
			DefaultActivity.XAPKFile[] xAPKS = App.activity.getXAPKFilesData();
			if (!App.activity.expansionFilesDelivered() || xAPKS.length != 2) throw exception;
			AssetFileDescriptor afd = APKExpansionSupport.getAPKExpansionZipFile(App.activity,
					xAPKS[0].mFileVersion, xAPKS[1].mFileVersion).getAssetFileDescriptor(pack);
			if (afd == null) throw exception;
			return afd;
		}
	}
}
