/*
 * Wraps the app's default shared preferences and reads and writes string, boolean, long and int
 * values by key. Each getter returns the given default when the key is absent.
 */
package se.galvolin.rumble.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

public class LegacyDataMigrator{
	
	private SharedPreferences mPreferences;
	
	public LegacyDataMigrator(){
		// Built from the application context of UnityPlayer.currentActivity, so it can only be
		// constructed while a Unity activity is running.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity.getApplicationContext());
	}
	
	public String getPreferenceString(String key, String defaultValue){
		return mPreferences.getString(key, defaultValue);
	}
	
	public void setPreferenceString(String key, String value){
		// commit writes synchronously, so each setter blocks until the value is stored; the
		// success result of commit is not passed back to the caller.
		mPreferences.edit().putString(key, value).commit();
	}
	
	public boolean getPreferenceBoolean(String key, boolean defaultValue){
		return mPreferences.getBoolean(key, defaultValue);
	}
	
	public void setPreferenceBoolean(String key, boolean value){
		mPreferences.edit().putBoolean(key, value).commit();
	}
	
	public long getPreferenceLong(String key, long defaultValue){
		return mPreferences.getLong(key, defaultValue);
	}
	
	public void setPreferenceLong(String key, long value){
		mPreferences.edit().putLong(key, value).commit();
	}
	
	public int getPreferenceInt(String key, int defaultValue){
		return mPreferences.getInt(key, defaultValue);
	}
	
	public void setPreferenceInt(String key, int value){
		mPreferences.edit().putInt(key, value).commit();
	}
	
}
