/*
 * Plays short game sounds from a SoundPool shared through one static instance. initSounds loads
 * each raw resource and maps its resource id to the pool's sound id. playSound looks a resource id
 * up in that map and plays the sound at the current music stream volume. cleanup releases the pool
 * and drops the instance; after that, sounds stay silent until initSounds runs again.
 */
package se.galvolin.rumble.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import se.galvolin.rumble.R;

public class SoundManager {

    private static SoundPool soundPool;
    /**
     * Keys are raw resource ids and values are the ids returned by SoundPool.load. Until
     * initSounds fills the map, playSound finds no key and plays nothing.
     */
    private static HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer,Integer>();
    private static AudioManager mgr = null;
    private static Context context;
    private static SoundManager soundManager = null;
    
    /**
     * This is an instance field, so after cleanup the new instance starts enabled again.
     */
    boolean enabled = true;
   
    // Constructor
    private SoundManager(){ }
   
    public static SoundManager getInstance(){
    	if(soundManager == null){
    		soundManager = new SoundManager();
    	}
    	return soundManager;
    } 
    
    public void setEnabled(boolean b) {
    	enabled = b;
    }

    public void initSounds(Context theContext){
    	 context = theContext;
    	 // At most 4 sounds play at once, on the music stream, so the music volume control applies
    	 // to them.
    	 soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);	
    	 soundPoolMap = new HashMap<Integer,Integer>();
    	 soundPoolMap.put(R.raw.startgame, soundPool.load(context, R.raw.startgame, 1));
		 soundPoolMap.put(R.raw.endgame, soundPool.load(context, R.raw.endgame, 1));
		 soundPoolMap.put(R.raw.click7, soundPool.load(context, R.raw.click7, 1));
		 soundPoolMap.put(R.raw.click6, soundPool.load(context, R.raw.click6, 1));
		 soundPoolMap.put(R.raw.click5, soundPool.load(context, R.raw.click5, 1));
		 soundPoolMap.put(R.raw.click4, soundPool.load(context, R.raw.click4, 1));
		 soundPoolMap.put(R.raw.click3, soundPool.load(context, R.raw.click3, 1));
		 soundPoolMap.put(R.raw.click2, soundPool.load(context, R.raw.click2, 1));
		 soundPoolMap.put(R.raw.click1, soundPool.load(context, R.raw.click1, 1));
		 soundPoolMap.put(R.raw.tick_0, soundPool.load(context, R.raw.tick_0, 1));
		 soundPoolMap.put(R.raw.tick_1, soundPool.load(context, R.raw.tick_1, 1));
		 soundPoolMap.put(R.raw.correct, soundPool.load(context, R.raw.correct, 1));
		 soundPoolMap.put(R.raw.correct2, soundPool.load(context, R.raw.correct2, 1));
		 soundPoolMap.put(R.raw.correct3, soundPool.load(context, R.raw.correct3, 1));
		 soundPoolMap.put(R.raw.repeat, soundPool.load(context, R.raw.repeat, 1));
		 soundPoolMap.put(R.raw.error, soundPool.load(context, R.raw.error, 1));
    }
   
   /**
    * sound is a raw resource id such as R.raw.click1, not a pool id.
    */
   public void playSound(int sound){
	   if (enabled && soundPoolMap.containsKey(sound)) {
	       /* The next 4 lines calculate the current volume in a scale of 0.0 to 1.0 */
	       mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	       float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	       float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	       // Volume is the current music volume over its maximum, e.g. 6 of 15 gives 0.4 for both
	       // channels. The sound then plays at priority 1, with no looping (0) and at normal rate
	       // (1f).
	       float volume = streamVolumeCurrent/streamVolumeMax;
	        
	       /* Play the sound with the correct volume */
	       soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
	   }
   }
   
   /**
    * initSounds must have run first. The next getInstance builds a fresh instance, and playSound
    * stays silent until initSounds fills the map again.
    */
   public static void cleanup() {
	   soundPool.release();
	   soundPool = null;
	   soundPoolMap.clear();
	   // mgr is only set once a sound has been played
	   if (mgr != null) {
		   mgr.unloadSoundEffects();
	   }
	   soundManager = null;
   }
}
