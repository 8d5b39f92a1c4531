/*
 * Shares a tweet through an installed Twitter app and reports the outcome to a Unity game object.
 * The static share() checks that the app is present, then starts this activity with the text, the
 * optional image path and URL, and the callback target packed as extras. On first creation the
 * activity builds an ACTION_SEND intent aimed straight at the Twitter component, adds the URL only
 * if it fits the length limit, and starts it for a result. onActivityResult then sends "True" or
 * "False" to the Unity callback and closes the activity.
 */
package se.galvolin.twitter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class TwitterShareActivity extends Activity {

	private static final  String TEXT_KEY = "Text";
	private static final String IMAGE_PATH_KEY = "ImagePath";
	private static final String URL_KEY = "Url";

	private static final String CALLBACK_KEY = "Callback";
	private static final String GAMEOBJECT_KEY = "GameObject";
	private static final String GOOGLE_TWITTER_PACKAGE = "com.twitter.android";
	private static final String AMAZON_TWITTER_PACKAGE = "com.amazon.unifiedsharetwitter";
	/**
	 * Both limits are checked against the text plus one space plus the URL; the smaller one is
	 * used when an image is attached.
	 */
	private static final int MAX_TWEET_LENGTH = 140;
	private static final int MAX_TWEET_LENGTH_WITH_IMAGE = 117;

	/**
	 * Tags the Twitter launch so onActivityResult can recognise its result.
	 */
	public static final int TWITTER_REQUEST_CODE = 1337;

	private String mCallingGameObject;
	private String mCallbackMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchingIntent = getIntent();
		// A recreated screen only takes back the callback target; its share is already open.
		if (savedInstanceState == null) {
			shareOnTwitter(launchingIntent.getExtras());
		} else {
			// Read from the launching intent, which still carries the extras that share() packed.
			mCallbackMethod = launchingIntent.getStringExtra(CALLBACK_KEY);
			mCallingGameObject = launchingIntent.getStringExtra(GAMEOBJECT_KEY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == TWITTER_REQUEST_CODE){
			// Any result other than RESULT_OK, a cancel included, is reported as "False".
			switch (resultCode) {
			case Activity.RESULT_OK:
				UnityPlayer.UnitySendMessage(mCallingGameObject, mCallbackMethod,"True");
				break;
			default:
				UnityPlayer.UnitySendMessage(mCallingGameObject, mCallbackMethod,"False");
				break;
			}
		}

		finish();
	}

	public static void share(String text, String imagePath, String url, String pGameObject, String pCallbackMethod)
	{
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();	
		ResolveInfo foundResolved = queryTwitterApp(pm);

		// With no Twitter app the call returns quietly: nothing starts, and the Unity callback is
		// never sent.
		if(foundResolved == null){
			return;
		}	

		Intent launchingIntent = new Intent(UnityPlayer.currentActivity, TwitterShareActivity.class); 
		launchingIntent.putExtra(TEXT_KEY, text);

		// Empty strings are left out, so the containsKey checks in shareOnTwitter treat them as
		// absent.
		if(imagePath != null && !imagePath.equals(""))
			launchingIntent.putExtra(IMAGE_PATH_KEY, imagePath);

		if(url != null && !url.equals(""))
			launchingIntent.putExtra(URL_KEY, url);

		launchingIntent.putExtra(GAMEOBJECT_KEY, pGameObject);
		launchingIntent.putExtra(CALLBACK_KEY, pCallbackMethod);

		UnityPlayer.currentActivity.startActivity(launchingIntent);
	}

	private void shareOnTwitter(Bundle info) {

		// Creating the info that should go into the tweet
		String tweetInfo = info.getString(TEXT_KEY);

		// Adding URL to info string if it fits
		if (info.containsKey(URL_KEY)) {

			String url = info.getString(URL_KEY);
			// The URL is dropped whole rather than cut short, and the text itself is never
			// shortened.
			if (canIncludeUrl(tweetInfo, url, info.containsKey(IMAGE_PATH_KEY)))
				tweetInfo += " " + url;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, tweetInfo);

		// Adding image
		if (info.containsKey(IMAGE_PATH_KEY)) {
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(info.getString(IMAGE_PATH_KEY)));
		}

		mCallbackMethod = info.getString(CALLBACK_KEY);
		mCallingGameObject = info.getString(GAMEOBJECT_KEY);

		// Check which app to use (Amazon or Google).
		PackageManager pm = getPackageManager();	
		// Resolved again here in the same order as share(): the official app first, with the
		// Amazon one as fallback.
		ResolveInfo resolveInfo = queryTwitterApp(pm);

		// Set the package name and start Activity for result
		ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Setting the component sends the intent directly to that activity, so no chooser appears.
		intent.setComponent(componentName);
		startActivityForResult(intent, TWITTER_REQUEST_CODE);
	}

	private boolean canIncludeUrl(String tweetInfo, String url, boolean hasImage) {
		boolean canInclude = true;

		if (hasImage) {
			// The check uses strictly greater-than, so a total equal to the limit still fits.
			// Example: a 100-character text and a 16-character URL give 100 + 1 + 16 = 117, which
			// fits with an image; a 17-character URL gives 118, which is dropped with an image but
			// kept without one.
			if ((tweetInfo.length() + 1 + url.length()) > MAX_TWEET_LENGTH_WITH_IMAGE)
				canInclude = false;
		} else {
			if ((tweetInfo.length() + 1 + url.length()) > MAX_TWEET_LENGTH)
				canInclude = false;
		}

		return canInclude;		
	}

	private static ResolveInfo resolveApp(String app, PackageManager pm) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, "text");

		// Probes the plain-text ACTION_SEND handlers and returns the first whose package equals
		// app exactly, or null.
		List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
		ResolveInfo resolveInfo = null;
		for (ResolveInfo info : list) {
			if (app.equals(info.activityInfo.applicationInfo.packageName)) {
				resolveInfo = info;
				break;
			}
		}
		return resolveInfo;
	}

	public static boolean isTwitterAvailable(){
		Log.d("Unity", "isTwitterInstalled");
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		ResolveInfo foundResolved = queryTwitterApp(pm);
		boolean twitterInstalled = false;
		if(foundResolved != null)
			twitterInstalled = true;
		Log.d("Unity", "Twitter installed? " + twitterInstalled);
		return twitterInstalled;
	}

	private static ResolveInfo queryTwitterApp(PackageManager pm){
		// The Amazon package is queried only when the official package has no matching share
		// activity.
		ResolveInfo foundResolved = resolveApp(GOOGLE_TWITTER_PACKAGE, pm);
		if(foundResolved == null){
			foundResolved = resolveApp(AMAZON_TWITTER_PACKAGE, pm);
		} 

		return foundResolved;
	}
}
