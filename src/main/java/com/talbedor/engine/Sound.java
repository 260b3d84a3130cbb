/*
 * Keeps a static table of sound slots indexed by id from 0 to 256, each holding a SoundEffect
 * backend. Loaders pick the backend: ".wav" files use Wave, table files of at most 1,000,000 bytes
 * use the shared SoundPoolSound, and larger ones use MediaPlayerSound. App.USE_ONLY_MEDIAPLAYER
 * sends every file found by sfxSoundLoad to MediaPlayerSound. Each per-id call returns early for
 * out-of-range ids and empty slots and forwards the id to the backend. The bulk calls walk every
 * slot, and mute and restore keep the previous volume in each effect's lastVolume.
 */
package com.talbedor.engine;

/**
 *	Functions available to use from Sound Class:
 * 	public static void sfxSoundLoad(String fileName, int sfxId, boolean isLooping, int volume) 
 * 	public static void sfxSoundLoadForceSoundpool(String fileName, int sfxId, boolean isLooping, int volume) 
 * 	public static void msxSoundLoad(String fileName, int sfxId, boolean isLooping, int volume) 
 *  public static void soundUnload(int sfxId)
 *  public static void soundPlay(int sfxId)
 *  public static void soundStop(int sfxId)
 *  public static void soundPause(int sfxId)
 *  public static void soundResume(int sfxId)
 *  public static void soundSetVolume(int sfxId, int volume)
 *  public static void soundSetPitch(int sfxId, float pitch)
 *  public static boolean soundIsPlaying(int sfxId) 
 *  public static float getSoundTimeLeft(int sfxId)
 */
public class Sound
{
    /**
     * Inclusive upper bound, so the table has 257 slots.
     */
    private static final int SFX_MAX = 256;
    private static SoundEffect[] sfxGlobal = new SoundEffect[SFX_MAX+1];
    private static boolean alreadyMuted = false;
    /**
     * A single shared instance serves every SoundPool slot; it keys looping and volume by the id
     * passed in.
     */
    private static SoundPoolSound sPS = new SoundPoolSound();
    
    public static void sfxSoundLoad(String fileName, int sfxId, boolean isLooping, int volume)
    { 
        if (sfxId > SFX_MAX || sfxId < 0) return;
        
        // The loop does not stop at a match, so a name listed twice is loaded twice and the later
        // entry wins. A name not in the table leaves the slot unchanged.
        for(int i = 0; i < App.filesNumber; i++){
        	if(App.filesNames[i].compareTo(fileName) == 0) {
        		if(App.SHOW_LOG){
        			System.out.println("Sound " + fileName + " waży: " + (App.filesSize[i]));
        		}
		        if(fileName.endsWith(".wav") && !App.USE_ONLY_MEDIAPLAYER){
		            Wave w = new Wave(fileName);
		            w.setLooping(sfxId, isLooping);
		            w.setVolume(sfxId, volume);
		            sfxGlobal[sfxId] = w;
		        } else {
		        	// tu wybór SoundPool czy MediaPlayer
		        	if(App.filesSize[i] <= 1000000 && !App.USE_ONLY_MEDIAPLAYER){
		        		SoundPoolSound.loadSound(sfxId, fileName);
		                sPS.setLooping(sfxId, isLooping);
		                sPS.setVolume(sfxId, volume);
		                sfxGlobal[sfxId] = sPS;
		        	} else {
			            MediaPlayerSound m = new MediaPlayerSound(fileName);
			            m.setLooping(sfxId, isLooping);
			            m.setVolume(sfxId, volume);
			            sfxGlobal[sfxId] = m;
		        	}
		        }
        	}
        }
    }
       
    /**
     * Uses SoundPool whatever the extension, size or USE_ONLY_MEDIAPLAYER setting, but only for
     * names found in the table.
     */
    public static void sfxSoundLoadForceSoundpool(String fileName, int sfxId, boolean isLooping, int volume){
        if (sfxId > SFX_MAX || sfxId < 0) return;
        
        for(int i = 0; i < App.filesNumber; i++){
        	if(App.filesNames[i].compareTo(fileName) == 0) {
        		if(App.SHOW_LOG){
        			System.out.println("Sound " + fileName + " waży: " + (App.filesSize[i]));
        		}
	        		SoundPoolSound.loadSound(sfxId, fileName);
	                sPS.setLooping(sfxId, isLooping);
	                sPS.setVolume(sfxId, volume);
	                sfxGlobal[sfxId] = sPS;
	        	}
        	}
        }
    
    /**
     * Skips the table lookup and USE_ONLY_MEDIAPLAYER; a name not in the table still fills the
     * slot, with a MediaPlayerSound whose player is null.
     */
    public static void msxSoundLoad(String fileName, int sfxId, boolean isLooping, int volume){
        if (sfxId > SFX_MAX || sfxId < 0) return;
        
        if(fileName.endsWith(".wav")){
            Wave w = new Wave(fileName);
            w.setLooping(sfxId, isLooping);
            w.setVolume(sfxId, volume);
            sfxGlobal[sfxId] = w;
        } else {
            MediaPlayerSound m = new MediaPlayerSound(fileName);
            m.setLooping(sfxId, isLooping);
            m.setVolume(sfxId, volume);
            sfxGlobal[sfxId] = m;
        }
    }
    
    public static boolean soundIsPlaying(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return false;
        if (sfxGlobal[sfxId] == null) return false;
        return sfxGlobal[sfxId].isPlaying(sfxId);
    }
    
    public static void soundPlay(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].play(sfxId);
    }
    
    public static void soundStop(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].stop(sfxId);
    }
    
    public static void soundPause(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].pause(sfxId);
    }
    
    public static void soundResume(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].resume(sfxId);
    }
    
    public static void soundSetVolume(final int sfxId, final int volume)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].setVolume(sfxId, volume);
    }  
    
    public static void soundSetPitch(final int sfxId, final float pitch)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        sfxGlobal[sfxId].setPitch(sfxId, pitch);
    }
    
    public static void soundUnload(final int sfxId)
    {
        if (sfxId > SFX_MAX || sfxId < 0) return;
        if (sfxGlobal[sfxId] == null) return;
        // The backend releases the sound before the slot is emptied, so later calls on this id
        // return early.
        sfxGlobal[sfxId].release(sfxId);
        sfxGlobal[sfxId] = null;
    }
    
    public static float getSoundTimeLeft(final int sfxId){
    	if (sfxId > SFX_MAX || sfxId < 0) return 0.0f;
        if (sfxGlobal[sfxId] == null) return 0.0f;
        return sfxGlobal[sfxId].getTimeLeft(sfxId);
    }
    
    public static void pauseAllSounds(){
        // The shared SoundPool instance sits in several slots and is called once for each, with
        // that slot's id.
        for(int i = 0; i < sfxGlobal.length; i++){
        	
                if(sfxGlobal[i] != null){
                       sfxGlobal[i].pause(i);
                }
        	
        }
    }
    
    public static void resumeAllSounds(){
        for(int i = 0; i < sfxGlobal.length; i++){
                if(sfxGlobal[i] != null){
                       sfxGlobal[i].resume(i);
                }
        }
    }
    
    public static void setAllSoundsVolume(int vol){
    	for(int i = 0; i < sfxGlobal.length; i++){
    		if(sfxGlobal[i] != null){
    			// lastVolume is updated along with the volume, so a later restore brings this
    			// value back.
    			sfxGlobal[i].lastVolume = vol;
    			sfxGlobal[i].setVolume(i, vol);
    		}
    	}
    }
    
    public static void muteAllSoundsVolume(){
    	// Runs once until a restore clears the flag. Only sounds with volume above 0 are recorded,
    	// so volume 70 is stored as lastVolume 70 and then set to 0.
    	if(!alreadyMuted){
    		alreadyMuted = true;	
	    	for(int i = 0; i < sfxGlobal.length; i++){
	    		if(sfxGlobal[i] != null && sfxGlobal[i].getVolume(i) > 0){
					if(App.SHOW_LOG){
						System.out.println("LAST VOL w MUTE: " + sfxGlobal[i].getVolume(i));
					}
	    			sfxGlobal[i].lastVolume = sfxGlobal[i].getVolume(i);
	    			sfxGlobal[i].setVolume(i, 0);
	    		}
	    	}
    	}
    }
    
    public static void setAllSoundsVolumeAfterMute(){
    	for(int i = 0; i < sfxGlobal.length; i++){
    		// Only sounds whose stored volume is above their current volume are restored. The mute
    		// flag is cleared only when at least one sound was restored, so if none qualifies,
    		// later mute calls do nothing.
    		if(sfxGlobal[i] != null && sfxGlobal[i].lastVolume > sfxGlobal[i].getVolume(i)){
    			if(App.SHOW_LOG){
    				System.out.println("LAST VOL w Resume: " + sfxGlobal[i].lastVolume);
    			}
    			sfxGlobal[i].setVolume(i, sfxGlobal[i].lastVolume);
    			alreadyMuted = false;
    		}
    	}
    }
    
    
}
