/*
 * Static helpers for a Unity game: install-source and device lookups, finding a share target by
 * package, saving a wallpaper PNG and opening it in a viewer, filling the Zendesk contact subject,
 * info and custom fields, and sending a Home key event. Several methods reach the app through
 * UnityPlayer.currentActivity, so they need a running Unity activity. A static view tag is also
 * kept for callers to read and write.
 */
package se.galvolin.rumble.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeneralUtils {
	
	/**
	 * Shared by all callers; it starts empty, and the setter accepts any value, null included.
	 */
	private static String currentVisibleViewTag = "";
	
	public static String getCurrectVisibleViewTag(){
		return currentVisibleViewTag;
	}
	
	public static void setCurrentVisibleViewTag(String set){
		currentVisibleViewTag = set;
	}

	public static boolean isInstalledFromAmazon() {
		String installerPackageName = null;
		try {
		// If the manifest has no meta-data bundle or the lookup throws, the exception is caught
		// and logged, and the name stays null so the method returns false.
		ApplicationInfo ai = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
		// The match ignores case: a value of "Amazon" or "AMAZON" returns true, and any other
		// value, or none, returns false.
		installerPackageName = ai.metaData.getString("installer");
		}catch (Exception e) { 
			Log.e("Unity", "Failed to load meta-data, Error: " + e.getMessage());
		}
		// true if your app has been downloaded from Amazon Appstore
		return (installerPackageName != null  
				&& installerPackageName.equalsIgnoreCase("amazon"));
	}

	public static boolean isInstalledFromSamsung()
	{
		// Returns false on every call, whatever the device.
		return false;
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);	
	}

	public static String getVersion() {
		// Stays "-1" when the package lookup throws, so callers always get a string back.
		String version = "-1";
		try {
			PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		return version;
	}

	public static ResolveInfo resolveApp(String packageToLookup, PackageManager packageManager) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "text");

		// Lists every activity that accepts a plain-text ACTION_SEND and returns the first one
		// whose package name equals packageToLookup exactly, or null when none matches.
		List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, 0);ResolveInfo resolveInfo = null;
		for (ResolveInfo info : list) {
			if (packageToLookup.equals(info.activityInfo.applicationInfo.packageName)) {
				resolveInfo = info;
				break;
			}
		}
		return resolveInfo;
	}
	
	/**
	 * Writes the decoded bytes as PNG to the public Pictures folder. For example, position 3 gives
	 * pelvedor_wallpaper3.png.
	 */
	public static void SaveWallpaper(byte[] byteArray, int wallpaperPosition){
		// If decoding or writing throws, the error is only printed; the finally block still closes
		// the stream and opens the viewer whenever the file stream was created.
		Bitmap image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		File imageFile = new File(path, "pelvedor_wallpaper" + wallpaperPosition + ".png");
        FileOutputStream fos = null;            
        try { 
               fos = new FileOutputStream(imageFile); 
               image.compress(Bitmap.CompressFormat.PNG, 100, fos); 
        } catch (Exception e) { 
                 e.printStackTrace();           
        }finally {             
          if (fos != null)                 
             try {
					fos.close();
					// The viewer starts only after close succeeds, so it reads the fully written
					// file; a failed close prints the error and skips the viewer.
					Intent intent = new Intent();
	    	    	intent.setAction(android.content.Intent.ACTION_VIEW);
	    	    	intent.setDataAndType(Uri.parse("file://" + imageFile.getAbsolutePath()), "image/*");
	    	    	UnityPlayer.currentActivity.startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}  
	}
	
	public static void SetZendeskAdditionalInfo(final String subject, final String additionalInfo){
		Log.e("Unity", "Additional info is: " + additionalInfo);
		Log.e("Unity", "Subject is: " + subject);
	    // The anonymous configuration captures both parameters and returns them whenever the SDK
	    // asks; tags come back as a new empty list on each call.
	    ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfiguration() {
	        @Override
	        public List<String> getTags() {
	            List<String> tags = new ArrayList<>();
	            return tags;
	        }
	     
	        @Override
	        public String getAdditionalInfo() {
	        	       	
	        	Log.e("Unity", "Returning additional info: " + additionalInfo);
	            return  additionalInfo;
	        }
	     
	        @Override
	        public String getRequestSubject() {
	        	Log.e("Unity", "Returning subject: " + subject);
	        	return subject;
	        }
	    });
	}
	
	public static void SetZendeskCustomFields(int[] ids, String[] values){
	    List<CustomField> customFields = new ArrayList<CustomField>();
	    // Ids and values are paired by index, so values must be at least as long as ids; any extra
	    // values are ignored. Each int id is widened to a long.
	    for(int i = 0; i < ids.length; i++){
	    	customFields.add(new CustomField(Long.valueOf(ids[i]), values[i]));
	    }
	    ZendeskConfig.INSTANCE.setCustomFields(customFields);
	}
	
	public static void PressHome(){
		// Sends only a key-up event for Home to the current activity, with no matching key-down.
		UnityPlayer.currentActivity.dispatchKeyEvent((new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME)));
	}
	
}
