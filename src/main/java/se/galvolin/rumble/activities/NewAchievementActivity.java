/*
 * Shows the achievements just unlocked as pages of a ViewPager and lets the user post the current
 * page's achievement to their Facebook wall. onCreate copies the new achievements out of
 * AchievementManager, clears them there, and inflates one view per achievement into the views list
 * that the inner adapter serves. It also creates a FacebookConnect whose listener is callback.
 * shareToFacebook posts at once when an open session already has publish permission; otherwise it
 * hands over to FacebookConnect, and callback stores the Facebook id and name on the user and then
 * posts. The pendingShareFb flag blocks a second share while one is running.
 * shareAchievementCallback closes the dialog and finishes the activity once a post completes.
 */
package se.galvolin.rumble.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookServiceException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleConnector;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.api.RumbleException;
import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.CirclePageIndicator;
import se.galvolin.rumble.util.FacebookConnect;
import se.galvolin.rumble.util.FacebookHelper;
import se.galvolin.rumble.util.ProgressDialogManager;
import se.galvolin.rumble.util.RumbleUtil;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

/**
 * This class shows new achievements that the user has achieved and prompts the user to share it.
 *
 */
public class NewAchievementActivity extends RumbleBaseActivity implements IRumbleDelegate {
	//Private fields
	private static final String 	TAG 						= "NewAchievementActivity";
	/**
	 * Static, so a user read once stays cached for later instances of this activity; it is filled
	 * by the background read in onCreate or by callback itself.
	 */
	private static User 			me 							= null;
	private SoundPool 				pool;
	/**
	 * Sample id returned by SoundPool.load, played from the load-complete listener.
	 */
	private int 					soundID;
	private ProgressDialogManager 	progressDlgMng;
	private Resources 				res;
	private FacebookConnect 		connect;
	private ViewPager 				pager;
	/**
	 * Kept in the same order as views, so page i of the pager shows newAchievements.get(i); the
	 * share code relies on this to map pager.getCurrentItem() to an achievement.
	 */
	private ArrayList<Achievement> 	newAchievements				= new ArrayList<Achievement>();
	private ArrayList<View> 		views 						= new ArrayList<View>();
	
	/**
	 * This method acts as a listener from running a FB permission request, loading spinner is shown during that time and this method is called
	 */
	private FacebookConnect.FacebookConnectListener callback = new FacebookConnect.FacebookConnectListener() {
		// Does nothing once the user has dismissed the progress dialog, so a cancelled share is
		// not resumed here.
		@Override
		public void onCompleted(GraphUser user, Response r) {
			String errorMsg = null;
			try {
				if (!progressDlgMng.hasUserDismissed()) {
					if (user == null || r.getError() != null) {
						// With a null user and no response error, errorMsg stays null, so
						// handleFbError logs nothing but still shows the alert and closes the
						// session.
						errorMsg = r.getError() != null ? r.getError().getErrorMessage() : errorMsg;
						handleFbError(errorMsg);
					} else {
						// The assignment sits inside the condition, so the user is read
						// synchronously only when the background read from onCreate has not filled
						// it yet. A null read aborts through handleFbError, and a thrown exception
						// reaches the catch below.
						if (me == null && (me = RumbleConnector.readUser()) == null) {
							handleFbError(null);
						} else {
							me.setFacebookId(user.getId());
							me.setFacebookName(user.getName());
							// The server's answer arrives later in callDone; the wall post below
							// does not wait for it.
							RumbleDataSource.getInstance().updateUser(me, getApplicationContext(), NewAchievementActivity.this);
							int index = pager.getCurrentItem();
							if (newAchievements.size() > 0) {
								Session session = Session.getActiveSession();
								if (session != null && FacebookHelper.validateSessionPublish(session)) {
									FacebookHelper.shareAchievementToWall(session, getApplicationContext(), newAchievements.get(index), shareAchievementCallback);
									showProgressDialog();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception in this chain, including a failed user read, ends in the same
				// error handling.
				handleFbError(e.getMessage());
			}
		}
		
		/**
		 * This method is called if the FacebookConnect failed with their connection
		 */
		@Override
		public void onFailed() {
			// Clears the flag so that the share button can start again.
			pendingShareFb = false;
		}
	};
	
	/**
	 * Handles any errors that might occur while handling the FB connection
	 * @param msg error message that came from FB
	 */
	private void handleFbError(String msg) {
		// Returns the screen to its idle state: the dialog is closed and sharing is allowed again.
		// A connection alert is shown unless the activity is finishing, and an open Facebook
		// session is closed so the next share starts a fresh connect.
		if (msg != null) Log.d(TAG, msg);
		progressDlgMng.dismissDialog();
		pendingShareFb = false;
		if (!isFinishing())
			RumbleUtil.showAlert(this, null, getString(R.string.connection_error));
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
			session.close();
	}
	
	/**
	 * Result of the wall post. A FacebookServiceException leads to a permission retry through
	 * FacebookConnect. Any other error goes through handleFbError and then, like a success, falls
	 * through to finishing the activity.
	 */
	private Request.Callback shareAchievementCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response r) {
			if (r.getError() != null) {
				if (r.getError().getException() instanceof FacebookServiceException) {
					// An open session only needs publish permission requested again, without the
					// usual check; without one, the whole connect prompt is shown again.
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened())
						connect.requestPublishPermissionsNoCheck(Session.getActiveSession());
					else
						connect.showFaceBookConnectInquiry();
					// The screen stays open for that retry, whose listener posts again.
					progressDlgMng.dismissDialog();
					pendingShareFb = false;
					return;
				} else {
					handleFbError(null);
				}
			} else if (r.getGraphObject() != null) {
				JSONObject response = r.getGraphObject().getInnerJSONObject();
				String postId = null;
				try {
					// The Graph response for a created post carries the post id, which is only
					// logged.
					postId = response.getString("id");
				} catch (JSONException e) {
					UALibHelper.logE(TAG, "JSON error " + e.getMessage());
				}
				UALibHelper.logD(TAG, postId);
			}
			// Every other outcome ends here, error or not: the dialog is closed, the flag is cleared
			// and the activity finishes.
			progressDlgMng.dismissDialog();
			pendingShareFb = false;
			finish();
		}
	};

	//ACTIVITY EVENTS
	/**
	 * Sets the layout and receives the view pager from the new layout file.
	 * The views are then created and stored and filled with achievement data depending on the new achievements that the user just completed.
	 * A facebookconnect is then created which handles the share button
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newachievement_layout); 
		progressDlgMng = new ProgressDialogManager(this);
		
		//Retrieve new achievements
		int count = AchievementManager.getNewAchievementCount();
		// Copied before clearNewAchievements so this list survives the clear; count was read
		// before the clear as well.
		newAchievements = new ArrayList<Achievement>(AchievementManager.getNewAchievementsAsObjects());
		AchievementManager.clearNewAchievements();
		
		//Initiate resources
		res = getApplicationContext().getResources();
		
		// The user is fetched off the main thread. If this has not finished when callback runs,
		// callback reads the user itself. A RumbleException leaves me null.
		if (me == null) {
			AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						me = RumbleConnector.readUser();
					} catch (RumbleException e) {}
					return null;
				}
			};
			async.execute();
		}
		
		(connect = new FacebookConnect(this, callback, false)).onCreate(savedInstanceState, false);
		
		// For example, a count of 3 fills 3 into the multiple format; a count of 0 or 1 uses the
		// single text.
		TextView title = findViewById(R.id.newachievement_count);
		if (count > 1)
			title.setText(getResources().getString(R.string.achievement_done_details_multiple_format, count));
		else
			title.setText(getResources().getString(R.string.achievement_done_details_single));
		
		//Inflate and fill the view pager with information from AchievementManager
		LayoutInflater mInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		views = new ArrayList<View>();

		for (Achievement newAchievement : newAchievements) {
			View v = mInflater.inflate(R.layout.achievementwings_layout, null);
			ImageView badge = v.findViewById(R.id.achievementwings_badge);

			// Resources are looked up by the lower-cased achievement name. For example, ONFIRE
			// gives drawable achievement_popup_icon_onfire and the strings achievement.onfire.name
			// and achievement.onfire.description.
			int imageID = getResources().getIdentifier("achievement_popup_icon_" + newAchievement.getName().toLowerCase(), "drawable", this.getPackageName());
			badge.setImageResource(imageID);
			
			String achievementName = getResources().getString(getResources().getIdentifier("achievement." + newAchievement.getName().toLowerCase() + ".name", "string", this.getPackageName()));
			// The level is appended directly after the name with no separator, as the numeral
			// returned by intToRoman.
			achievementName += AchievementManager.intToRoman(newAchievement.getLevel());
			
			((TextView)v.findViewById(R.id.achievementwings_name)).setText(achievementName);

			// This is the number filled into the description. Three names scale it from the level:
			// at level 3, DABOMB gives 3000, NOLIMIT gives 60 and ONFIRE gives 15. All other
			// achievements use their own step count.
			int stepcount;
			if(newAchievement.getName().equals("DABOMB")) {
				stepcount = newAchievement.getLevel() * 1000;
			} else if(newAchievement.getName().equals("NOLIMIT")) {
				stepcount = newAchievement.getLevel() * 20;
			} else if(newAchievement.getName().equals("ONFIRE")) {
				stepcount = newAchievement.getLevel() * 5;
			} else {
				stepcount = newAchievement.getSteps();
			}
			
			// The description string is used as a format string, with stepcount as its only
			// argument.
			String descriptionText = String.format(this.getString(getResources().getIdentifier("achievement." + newAchievement.getName().toLowerCase() + ".description", "string", this.getPackageName())), stepcount);			
			((TextView)v.findViewById(R.id.achievementwings_description)).setText(descriptionText);
			
			RelativeLayout rl = v.findViewById(R.id.achievementwings_rootrelative);
			// Each page gets its fonts here, because an inflated page is not yet inside the root
			// layout that is handled at the end of onCreate.
			changeFonts(rl);

			views.add(v);
		}
		
		AchievementFragmentAdapter fragmentAdapter = new AchievementFragmentAdapter();
		
		pager = findViewById(R.id.newachievement_pager);
		pager.setAdapter(fragmentAdapter);
		
		CirclePageIndicator circlePageIndicator = findViewById(R.id.newachievement_dots);
		// With several achievements the dots follow the pager and start on the last page;
		// otherwise they are hidden.
		if (count > 1) {
			circlePageIndicator.setViewPager(pager);
			circlePageIndicator.setCurrentItem(views.size() - 1);
		} else {
			circlePageIndicator.setVisibility(View.GONE);
		}
		
		// Sizes are given in dp and converted to pixels; the two bitmaps are the normal and the
		// highlighted dot.
		circlePageIndicator.setRadius(UALibHelper.dpToPixels(5.0f, this.getResources()));
		circlePageIndicator.setBitmapCircles(BitmapFactory.decodeResource(getResources(), R.drawable.achievement_dot), BitmapFactory.decodeResource(getResources(), R.drawable.achievement_dot_highlighted));
		circlePageIndicator.setStrokeWidth(UALibHelper.dpToPixels(1.0f, this.getResources()));	
		
		LinearLayout rootLinearLayout = findViewById(R.id.newachievement_rootlinear);
		// The parent of the root layout is passed so that the whole screen gets the fonts.
		changeFonts((ViewGroup)rootLinearLayout.getParent());
	}
	
	/**
	 * True while a share is running; it guards shareToFacebook against repeated taps.
	 */
	private boolean pendingShareFb = false;
	
	/**
	 * This method is called when the user wants to share his achievement on facebook. It also contains FacebookHelper functions for sharing.
	 */
	public void shareToFacebook(View v) {
		// A pending share is overridden when FacebookConnect reports that its last connect failed,
		// so a flag left set by that failure does not block the button.
		if (!pendingShareFb || connect.failedLastConnect()) {
			pendingShareFb = true;
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened()) {
				int index = pager.getCurrentItem();
				if (newAchievements.size() > 0) {
					// With publish permission the post goes out now, and the flag stays set until
					// shareAchievementCallback or a user dismissal clears it.
					if (FacebookHelper.validateSessionPublish(session)) {
						FacebookHelper.shareAchievementToWall(session, getApplicationContext(), newAchievements.get(index), shareAchievementCallback);
						showProgressDialog();
						return; //Don't fall through
					}
					// Without publish permission the request goes to FacebookConnect, and posting
					// is left to callback, the listener registered with it.
					connect.requestPublishPermissions(session);
				}
			} else
				connect.showFaceBookConnectInquiry();
			// Reached whenever no post was sent from here, including when there are no
			// achievements, so a later tap or the FacebookConnect flow is not blocked.
			pendingShareFb = false;
		}
	}
	
	private void showProgressDialog() {
		progressDlgMng.showDialog(getString(R.string.loading));
		progressDlgMng.setOnDismissedListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialoginterface) {
				// Only a dismissal by the user clears the flag here; each place where the code
				// dismisses the dialog itself clears the flag alongside it.
				if (progressDlgMng.hasUserDismissed())
					pendingShareFb = false;
			}
			
		});
	}
	
	/**
	 * Releases the soundpool
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(pool != null) {
			pool.release();
			pool = null;
			Log.d("DEBUG", "Destroying soundpool");
		}
	}
	
	/**
	 * If there have been new achievements unlocked the soundpool setup activites here and the sound is played
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Sound plays by default; the intent extra newAchievement set to false suppresses it.
		boolean playSound = true;
		Bundle b = getIntent().getExtras();
		if(b != null) {
			playSound = b.getBoolean("newAchievement", true);
			
		}
		
		// The pool is made once, on the first resume, and released in onDestroy.
		if(playSound && pool == null && Storage.getInstance().isAudioEnabled(getApplicationContext())) {
			// The sound is played from the load-complete listener because a sample cannot play
			// until loading ends. A status of 0 means the load succeeded.
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundID = pool.load(this, R.raw.achievement, 1);
			pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					if (status == 0) {
						try	{
							pool.play(soundID, 1.0f, 1.0f, 1, 0, 1.0f);
						} catch (Exception e) {}
					}
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// FacebookConnect receives the same lifecycle events as the activity; onActivityResult
		// below forwards the results of Facebook login and permission screens to it.
		connect.onStart();
	}
		
	@Override
	public void onStop() {
		super.onStop();
		connect.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		connect.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Callback from RumbleDatasource. Contain error and null-checks 
	 */
	public void callDone(RumbleResult result) {
		Log.d(TAG, result.getMethod());
		// Handles the reply to updateUser sent from callback. Errors whose message contains "wrong
		// user" are ignored. Any other error clears the flag, shows the connection alert and stops
		// the Facebook connect. String.valueOf turns a null message into "null".
		if(result.getException() != null && !String.valueOf(result.getException().getMessage()).contains("wrong user")) {
			Log.e(TAG, String.valueOf(result.getException().getMessage()));
			pendingShareFb = false;
			RumbleUtil.showAlert(this, getString(R.string.connection_error), null);
			connect.stopConnect();
		}
	}
	
	/**
	 * This is the adapter for the viewpager
	 */
	private class AchievementFragmentAdapter extends PagerAdapter {
		@Override
        public int getCount() {
            // Pages come from views. instantiateItem adds the prebuilt view and returns the view
            // itself as the page key, which is why isViewFromObject compares by identity.
            return views.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
        	((ViewPager) collection).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
	}
}
