/*
 * Shared base for the app's screens, which keeps the RumbleDataSource singleton alive across
 * process restarts by writing it as JSON in onSaveInstanceState and reading it back in onCreate. A
 * restore also starts the Chartboost and Vungle ad SDKs for package names containing "free" and
 * sets the license flag on GameListActivity. Each instance registers a receiver for a logout
 * action; softReboot broadcasts that action so every registered screen finishes, then opens
 * SplashActivity. onResume calls softReboot whenever the data source reports a null object.
 */
package se.galvolin.rumble.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.Gson;
import com.vungle.sdk.VunglePub;

import se.galvolin.rumble.ad.AdConfiguration;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.util.UALibHelper;

public class RumbleBaseActivity extends Activity{
	/**
	 * Static, so one Typeface is shared by all screens; it is loaded on the first changeFonts call
	 * and then reused.
	 */
	private static Typeface tf = null;
	/**
	 * Only assigned during a restore when the ad configuration lists ChartBoost; otherwise it
	 * stays null, and the calls in onStart and onStop throw into their empty catch blocks.
	 */
	private Chartboost mCb;
	/**
	 * Static, so after a process restart only the first screen recreated from saved state
	 * deserializes the data source; onSaveInstanceState sets it back to true.
	 */
	public static boolean inNeedOfRestore = true;
	
	private BroadcastReceiver broadcast = null;
	
	//flag set if softreboot is initated.
	protected boolean isRebooting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UALibHelper.loggingEnabled = false;
       
		// A restore needs a saved bundle, the key written by onSaveInstanceState, and the static
		// flag still set; clearing the flag first makes later recreated screens skip the restore.
		if (savedInstanceState != null && savedInstanceState.keySet().contains("rumbledatasource") && RumbleBaseActivity.inNeedOfRestore){
			UALibHelper.logD("RumbleBaseActivity", "RESTORING RDS");
			RumbleBaseActivity.inNeedOfRestore = false;

			Gson gson = new Gson();
			RumbleDataSource.restoreRumbleDataSource(gson.fromJson(savedInstanceState.getString("rumbledatasource"), RumbleDataSource.class));
			
			// The check ignores case, so any package name containing "free" takes the
			// ad-supported, unlicensed path.
			if(this.getPackageName().toLowerCase().contains("free")){
				
				UALibHelper.logD("RumbleBaseActivity", "Re-initializing vunglepub...");
				try{
					
					AdConfiguration ac = new AdConfiguration();
			       	// Ad networks start only when readConfiguration returns true; the Start field
			       	// is matched by substring, so it can name both networks at once.
			       	if(ac.readConfiguration(this)){
	
			       		/* ChartBoost ? */
			       		if(ac.getVal(AdConfiguration.Fields.Start).contains(AdConfiguration.AdNetworks.ChartBoost.toString())){
			       			mCb = Chartboost.sharedChartboost();
			       			String appId = ac.getVal(AdConfiguration.Fields.ChartBoostAppId);
			       			String appSignature = ac.getVal(AdConfiguration.Fields.ChartBoostAppSig);
			       			mCb.onCreate(this, appId, appSignature, null);
			       			mCb.startSession();
			       			mCb.cacheInterstitial();
			       		}
	
			       		/* Vungle ? */
			       		if(ac.getVal(AdConfiguration.Fields.Start).contains(AdConfiguration.AdNetworks.Vungle.toString())){
			       			VunglePub.init(getApplicationContext(), ac.getVal(AdConfiguration.Fields.VungleAppId));
			       		}
	
			       	}
				}catch(Exception e){
					// Any failure in ad setup is only logged, and the license flag below is still
					// set.
					UALibHelper.logE("RumbleBaseActivity",e.getMessage());
				}
				//Not licensed.
				GameListActivity.setLicensed(false);
			}else{
				UALibHelper.logD("RumbleBaseActivity", "Skipping vunglepub...");
				//Licensed.
				GameListActivity.setLicensed(true);
			}
			

			//Force close fb activity.
			if(this.getClass().equals(FacebookFriendActivity.class)){
				// After a restore, a recreated FacebookFriendActivity closes itself instead of
				// staying open.
				finish();
			}
		}

		//GA stuff
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();

		// The action string must match the one sent by softReboot.
		IntentFilter intentFilter = new IntentFilter();          
		intentFilter.addAction("se.galvolin.rumble.ACTION_LOGOUT"); 

		// Registered once per instance in onCreate and removed in onDestroy, so each live screen
		// finishes when the logout action is broadcast.
		broadcast = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("RumbleBaseActivity", "RumbleDataSource is null, we need to reboot.");
				RumbleBaseActivity.this.finish();
			}             
		};
		registerReceiver(broadcast, intentFilter);

	}

	protected void onStart() {
		super.onStart();
		try{
			this.mCb.onStart(this);
		}catch(Exception e){}
	}

	protected void onStop() {
		super.onStop();
		try{
			this.mCb.onStop(this);
		}catch(Exception e){}
	}

	public void onResume() {
		super.onResume();

		try{
			VunglePub.onResume();
		}catch(Exception e){}

		// This is checked on every resume, so returning to any screen with an empty data source
		// starts the soft reboot.
		if (RumbleDataSource.isRumbleObjectNull()) {
			UALibHelper.logE("DEBUG", "RUMBLE OBJECT IS NULL DO SOFT REBOOT");
			softReboot();
		}
	}
	
	public void onDestroy(){
		super.onDestroy();		
		
		GoogleAnalyticsSessionManager.getInstance(getApplication()).decrementActivityCount();		
		
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(this.broadcast);
	}
	
	 public void onPause() {
		super.onPause();
		
		try{
			VunglePub.onPause();
		}catch(Exception e){}
	}

	public void softReboot(){
		Log.d("RumbleBaseActivity", "Soft reboot in progress");
		// Set before the broadcast so subclasses can tell that the coming finish comes from a
		// reboot.
		isRebooting = true;
		// Called only for its side effect; the returned instance is not used.
		RumbleDataSource.getInstance();
		
		/* Tell all open activities to finish */
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("se.galvolin.rumble.ACTION_LOGOUT");         
		// Every registered screen, including this one, receives it and finishes; SplashActivity is
		// started after that.
		this.sendBroadcast(broadcastIntent);
		
		//Show the splash.
		startActivity(new Intent(getApplicationContext(),SplashActivity.class));
	}
	
	/* Google analytics page tracking. */
	public void trackPageView(String page){
		GoogleAnalyticsTracker.getInstance().trackPageView(page);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("RumbleBaseActivity", "SAVING RDS");

		// Re-arms the restore in onCreate for the next recreation.
		RumbleBaseActivity.inNeedOfRestore = true;
		// Up to five serialization attempts, stopping at the first success; if all five fail, the
		// key is never written and onCreate skips the restore.
		for(int i=0;i<5;i++){
			try{
				Gson gson = new Gson();
				String rds = gson.toJson(RumbleDataSource.getInstance());
				savedInstanceState.putString("rumbledatasource", rds);
				Log.d("RumbleBaseActivity", "SAVED RDS, calling super");
				break;
			}catch(Exception e){
				UALibHelper.logE("RumbleBaseActivity", "Failed to backup RDS, retrying: "+i);
				UALibHelper.logE("RumbleBaseActivity", e.getMessage());
			}
		}
		
		// Runs whether or not the data source was saved.
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onAttachedToWindow(){
		super.onAttachedToWindow();

		// Requests a 32-bit window format with dithering.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	protected void changeFonts(ViewGroup root)
	{
		if(tf == null)
			tf = Typeface.createFromAsset(getAssets(), "fonts/edgothic.ttf");

		// Walks the tree depth-first, recursing into nested ViewGroups, so every text view in the
		// hierarchy gets the font.
		for(int i = 0; i < root.getChildCount(); ++i)
		{
			View v = root.getChildAt(i);
			if(v instanceof TextView)
			{
				((TextView) v).setTypeface(tf);
			}
			else if(v instanceof Button)
			{
				((Button) v).setTypeface(tf);
			}
			else if(v instanceof EditText)
			{
				((EditText) v).setTypeface(tf);
			}
			else if(v instanceof ViewGroup)
			{
				changeFonts((ViewGroup) v);
			}
		}
	}

	protected void cancelTasks(){
		// Null entries are skipped; cancel(true) allows running tasks to be interrupted.
		for(AsyncTask<?, Void, ?> task : RumbleDataSource.getInstance().asyncTasks){
			if(task != null)
				task.cancel(true);
		}

		// Caches are cleared only after all tasks have been asked to cancel.
		RumbleDataSource.getInstance().clearAllCaches();
	}
}
