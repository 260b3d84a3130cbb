/*
 * Plays one sound through a MediaPlayer reading a slice of a packed asset. The name is looked up
 * in App's file table. The player is given the slice's offset and size inside a container opened
 * from the APK assets, or, failing that, from the expansion zip. play, pause, resume and stop keep
 * the isPlaying and isPaused flags; when any of them throws, and in onError, the player is reset,
 * released and rebuilt from the stored name. The rebuilt player gets the last looping and volume
 * values. Each control method returns early while no player exists.
 */
package com.talbedor.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

public class MediaPlayerSound extends SoundEffect implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Null when the name is not in the table, when preparation failed, or after release.
	 */
	private MediaPlayer mediaPlayer;
	private String mFileName = null;
	/**
	 * Kept so a rebuilt player gets the same volume and looping; createPlayer reads them, and the
	 * setters update them.
	 */
	private float streamVolume = 1.0f;
	private boolean shouldLooping = false;
	private boolean isPlaying = false;

	@SuppressWarnings("deprecation")
	public MediaPlayerSound(String fileName)
	{
		// Stored so createPlayer can rebuild the player after an error.
		mFileName = new String(fileName);
		mediaPlayer = createPlayer(fileName);
	}
	
	/**
	 * Searches App.filesNames for the first entry equal to the name; returns a prepared player for
	 * that entry, or null if no entry matches or any step fails.
	 */
	private MediaPlayer createPlayer(String fileName) {
		MediaPlayer createdMediaPlayer = null;
		for (int i = 0; i < App.filesNumber; i++)
		{
			if (App.filesNames[i].compareTo(fileName) == 0)
			{
				createdMediaPlayer = new MediaPlayer();
				createdMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				createdMediaPlayer.setOnErrorListener(this);
				createdMediaPlayer.setOnCompletionListener(this);
				createdMediaPlayer.setLooping(shouldLooping);
				createdMediaPlayer.setVolume(streamVolume, streamVolume);
				AssetFileDescriptor assetFileDescriptor = null;
				try 
				{
					try {
						// The container asset's name is built from the entry's id.
						assetFileDescriptor = App.activity.getAssets().openFd("f" + App.filesId[i] + ".vth.jpg");
					} catch (IOException exception) {
						// fall back to the expansion files
                        if (App.activity.expansionFilesDelivered()) {
                            // The expansion zip is used only when exactly two expansion files
                            // exist, passing the main and patch versions. Otherwise the descriptor
                            // stays null and setting the data source throws, which ends in the
                            // catch below.
                            if(App.activity.getXAPKFilesData().length==2) {
                                DefaultActivity.XAPKFile mainFile = App.activity.getXAPKFilesData()[0],
                                        patchFile = App.activity.getXAPKFilesData()[1];

                                ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(App.activity,
                                        mainFile.mFileVersion, patchFile.mFileVersion);

                                assetFileDescriptor = zrf.getAssetFileDescriptor("f" + App.filesId[i] + ".vth.jpg");
                            } else {
                                exception.printStackTrace();
                            }

                        } else {
                            exception.printStackTrace();
                        }
					}
					// The slice starts at the descriptor's own offset plus the entry's offset;
					// with 1000 and 500 playback reads from byte 1500 for filesSize bytes.
					createdMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset() + App.filesOffset[i], App.filesSize[i]);
					createdMediaPlayer.prepare();
					// The descriptor is closed once prepare has returned.
					assetFileDescriptor.close();
				} 
				catch (Exception ex) 
				{
					// On failure the half-built player is released and null is returned; closing a
					// null descriptor throws and is ignored.
					createdMediaPlayer.release();
					createdMediaPlayer = null;
					ex.printStackTrace();
					try {
						assetFileDescriptor.close();
					} catch (Exception closeFailed) {
					}
				}
				break;
			}
		}
		return createdMediaPlayer;
	}
	
	@Override
	public void play(int Id)
	{
		// Replaying a playing sound stops it, which pauses and rewinds it, and then starts it
		// again from the beginning.
		if (mediaPlayer == null) return; // media player may not have been created
		try {
			if (isPlaying(Id))
			{
				stop(Id);
				mediaPlayer.seekTo(0);
			}
			mediaPlayer.start();
			isPaused = false;
			isPlaying = true;
		} catch (Exception ex)
		{
			// The rebuilt player is prepared but not started, and the flags keep their old values.
			mediaPlayer.reset();
			mediaPlayer.release();
			if(mFileName != null){
				mediaPlayer = createPlayer(mFileName);
			}
		}
	}
	
	@Override
	public void pause(int Id)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		try {
			// Pausing has an effect only when isPlaying reports true and the sound is not already
			// paused.
			if (isPlaying(Id) == false)
			{
				return;
			}
			if (isPaused == false)
			{
					mediaPlayer.pause();
					isPaused = true;
			}
		} catch (Exception ex)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			if(mFileName != null){
				mediaPlayer = createPlayer(mFileName);
			}
		}
	}
	
	@Override
	public void resume(int Id)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		try {
			// Only a paused sound is started again; the playing flag is left as it was.
			if (isPaused)
			{
				mediaPlayer.start();
				isPaused = false;
			}		
		} catch (Exception ex)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			if(mFileName != null){
				mediaPlayer = createPlayer(mFileName);
			}
		}
	}
	
	@Override
	public void stop(int Id)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		try {
			// The pause and the rewind each have their own recovery, so the rewind runs on the
			// rebuilt player if the pause failed. Both flags are cleared in every case.
			if (isPlaying(Id))
			{
				mediaPlayer.pause();
			}
		} catch (Exception ex)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			if(mFileName != null){
				mediaPlayer = createPlayer(mFileName);
			}
		}
		try {
		mediaPlayer.seekTo(0);
		} catch (Exception ex)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			if(mFileName != null){
				mediaPlayer = createPlayer(mFileName);
			}
		}
		isPaused = false;
		isPlaying = false;
	}
	
	@Override
	public void release(int Id)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		try {
			// Errors from stop are only logged. The player is released anyway and dropped, so
			// every later call returns early.
			mediaPlayer.stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}
	
	@Override
	public boolean isPlaying(int Id)
	{
        // sound 256 counts as finished within its last 1.5 seconds
        if(Id == 256 && mediaPlayer != null &&
           (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 1500){
           return false;
        } else {
           // Reports the flag set by play and cleared by stop and onCompletion, not the player's
           // own state, so a paused sound still counts as playing.
           return mediaPlayer != null && isPlaying;
        }
	}
	
	@Override
	public void setLooping(int Id, boolean shouldLoop)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		
        mediaPlayer.setLooping(shouldLoop);
        // Stored after the player call, so a rebuilt player keeps the setting.
        shouldLooping = shouldLoop;
	}
	
	@Override
	public void setVolume(int Id, int volumePercent)
	{
		if (mediaPlayer == null) return; // media player may not have been created
		// A percentage becomes a fraction with no clamping: 50 gives 0.5.
		float volume = (float)volumePercent / 100.0f;
		mediaPlayer.setVolume(volume, volume);
		streamVolume = volume;
	}
	 
	@Override
	public float getTimeLeft(int Id) {
		if (mediaPlayer == null) return 0.0f; // media player may not have been created
		// Milliseconds to seconds: 30000 minus 12500 gives 17.5.
		return (float)(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
	}

	/**
	 * Pitch is not supported by this backend, so the call has no effect.
	 */
	@Override
	public void setPitch(int Id, float pitch) {
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)  
	{
		// The failed player is reset, released and replaced; the replacement does not start playing.
		mp.reset();
		mp.release();
		if(mFileName != null){
			mediaPlayer = createPlayer(mFileName);
		}
		// Returning false makes MediaPlayer call onCompletion for the failed player, which then
		// only clears the flags because the player has been replaced.
		return false;
	}

    @Override
    public void onCompletion(MediaPlayer mp) {
         // Sought back instead of stopped, so the player stays prepared and plays again. After an
         // error onError has already replaced and released the player.
         if (mp == mediaPlayer) mp.seekTo(0);
         isPaused = false;
         isPlaying = false;
    }

	@Override
	public int getVolume(int Id) {
		// Rounds the stored fraction down to a percentage: 0.555 gives 55.
		return((int)(streamVolume * 100.0f));
	}
}
