package se.galvolin.rumble.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.datastructure.Achievement;

/**
 * Helper class for using Facebook including acquiring a session, publish wall posts and Open Graph achievements.
 */
public class FacebookHelper {
	/**
	 * Checked before every Open Graph post, and granted to restored tokens unless publishing was
	 * refused.
	 */
	public static final List<String> REQUIRED_PERMISSIONS = Arrays.asList("publish_actions");

	public static final int REAUTH_ACTIVITY_CODE = 100;
	public static final int FACEBOOK_CONNECT = 777;
	private static final String TAG = "FacebookHelper";
	private static final String unlockAchievementURL = "http://publisher-web.example/facebook/timeline/pelvedor/achievement.jsp?name=";

	/**
	 * Get the active session and if it doesn't exists then create one.
	 *
	 * @param activity Activity that includes the session callback
	 * @return a Facebook session
	 */
	public static Session createSession(Activity activity) {
		Session session = Session.getActiveSession();
		// The active session is reused unless it is absent or closed.
		if (session == null || session.isClosed()) {
			session = new Session(activity);

			// A new session that picked up a cached token is cleared and replaced, so it starts
			// without that token.
			if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
				// Discard the cached token and start over with a fresh session.
				session.closeAndClearTokenInformation();
				session = new Session(activity);
			}
			Session.setActiveSession(session);
		}
		return session;
	}

	/**
	 * Get the active session and open it if needed.
	 * Session is open with read only.
	 *
	 * @param activity Activity that includes the session callback
	 * @param fbStatusCallback call back to trigger when open state for session changes
	 * @return a Facebook session
	 */
	public static Session acquireSession(Activity activity, Session.StatusCallback fbStatusCallback) {
		Session session = createSession(activity);

		// A fresh session, neither opened nor closed, is opened for read. Otherwise
		// openActiveSession is used with login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(activity).setCallback(fbStatusCallback);
			session.openForRead(openRequest);
		} else {
			Session.openActiveSession(activity, true, fbStatusCallback);
		}
		return session;
	}

	/**
	 * Try to restore the active session from the stored token and expiration date.
	 *
	 * @param context activity context
	 * @param fbStatusCallback call back to trigger when open state for session changes, may be null
	 * @return a Facebook session, or null if it could not be restored
	 */
	public static Session restoreSession(Context context, Session.StatusCallback fbStatusCallback) {
		Session session = null;

		try {
			// we get all the info we need to create a new session
			String token = RumbleDataSource.getInstance().getFbToken(context);
			Date expires = new Date(Storage.getInstance().getFbExpires(context));

			if (token != null && expires != null) {
				// After a stored publish refusal, the token is rebuilt with no permissions, so the
				// session does not claim publish_actions.
				AccessToken tk = AccessToken.createFromExistingAccessToken(
						token, expires, null, null,
						Storage.getInstance().isFacebookPublishCancelled(context) ? null : REQUIRED_PERMISSIONS);

				// open session
				Session.openActiveSessionWithAccessToken(context, tk, fbStatusCallback);
				// Returns the active session read back after opening; it may not be opened yet.
				session = Session.getActiveSession();
			}
		} catch (Exception e) {
			// Any failure during restore yields null, which callers treat as no cached session.
			Log.d(TAG, "Failed to restore cached facebook session.");
		}

		return session;
	}

	/**
	 * Save session token and expiration date.
	 *
	 * @param context activity context
	 * @param session session holding facebook session
	 */
	public static void saveSession(Context context, Session session) {
		String accessToken = session.getAccessToken();
		Date expirationDate = session.getExpirationDate();

		// Stored values are replaced only when both token and expiry are present.
		if (accessToken != null && expirationDate != null) {
			RumbleDataSource.getInstance().setFbToken(context, accessToken);
			Storage.getInstance().setFbExpires(context, expirationDate.getTime());
		}
	}

	/**************************************************
	 * 				OPEN GRAPH BLOCK
	 *************************************************/

	/**
	 * Tell people on facebook that i have unlocked an achievement
	 * 
	 * @param appcontext - context
	 * @param achievement - achievement that has been unlocked
	 */
	public static void reportAchievementUnlocked(final Context appcontext,
			final Achievement achievement)
	{
		// A post is sent only when publishing is enabled, the session is open and all
		// REQUIRED_PERMISSIONS are granted. Otherwise nothing is sent.
		if(Storage.getInstance().isFacebookEnabled(appcontext)) {
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {

				List<String> permissions = session.getPermissions();

				if (isSubsetOf(REQUIRED_PERMISSIONS, permissions)) {
					final Bundle parameters = new Bundle();
					String achievementName = achievement.getName();

					// Levels above 1 get a suffix, e.g. name X at level 3 becomes "X.3". Level 1
					// or lower uses the bare name.
					if(achievement.getLevel() > 1)
						achievementName += "."+achievement.getLevel();

					parameters.putString("achievement", unlockAchievementURL + achievementName);
					parameters.putString("access_token", session.getAccessToken());

					Request.Callback callback = new Request.Callback() {

						@Override
						public void onCompleted(final Response response) {

							// Responses without a graph object produce no log at all.
							if (response.getGraphObject() != null) {
								String jsonResponse = null;
								JSONObject json = response.getGraphObject().getInnerJSONObject();

								try {
									// A missing "id" logs a JSON error and leaves jsonResponse
									// null.
									jsonResponse = json.getString("id");
								} catch (JSONException e) {
									UALibHelper.logE(TAG, "JSON error " + e.getMessage());
								}

								FacebookRequestError error = response.getError();
								if (error != null) {
									UALibHelper.logE(TAG, error.getErrorMessage());
								} else {
									UALibHelper.logD(TAG, jsonResponse);
								}
							}
						}
					};
					Request request = new Request(session, "me/rumble_app:complete", parameters,
							HttpMethod.POST,
							callback);
					// The request runs on a background task; the callback runs later.
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			} else {
				Log.e(TAG, "Session is NOT valid");
			}
		}
	}

	/**
	 * Tell people on facebook that user has won a pelvedor. Report for ONE pelvedor.
	 *
	 * @param appcontext - context
	 * @param facebookID - facebook id for challenged user
	 */
	public static void reportPelvedorWin(final Context appcontext,
			final String facebookID)
	{
		if(Storage.getInstance().isFacebookEnabled(appcontext)) {
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {

				List<String> permissions = session.getPermissions();

				if (isSubsetOf(REQUIRED_PERMISSIONS, permissions)) {
					final Bundle parameters = new Bundle();

					parameters.putString("profile", facebookID);
					// Each call reports exactly one win.
					parameters.putInt("count", 1);
					parameters.putString("access_token", session.getAccessToken());

					Request.Callback callback = new Request.Callback() {

						@Override
						public void onCompleted(final Response response) {

							if (response.getGraphObject() != null) {
								String jsonResponse = null;
								JSONObject json = response.getGraphObject().getInnerJSONObject();

								try {
									jsonResponse = json.getString("id");
								} catch (JSONException e) {
									UALibHelper.logE(TAG, "JSON error " + e.getMessage());
								}

								FacebookRequestError error = response.getError();
								if (error != null) {
									UALibHelper.logE(TAG, error.getErrorMessage());
								} else {
									UALibHelper.logD(TAG, jsonResponse);
								}
							}
						}
					};
					Request request = new Request(session, "me/rumble_app:beat", parameters,
							HttpMethod.POST,
							callback);
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
			} else {
				Log.e(TAG, "Session is NOT valid");
			}
		}
	}

	/**************************************************
	 * 				WALL POST BLOCK
	 *************************************************/

	/**
	 * Share a notification on the users fb wall, that he/she has
	 * unlocked a new achievement in the game
	 *
	 * @param session - session to post with
	 * @param appcontext - context
	 * @param achievement - achievement that has been unlocked
	 * @param callback - callback that will be called when action is completed
	 */
	public static void shareAchievementToWall(Session session, Context appcontext, Achievement achievement, Request.Callback callback) {
		// store achievement step
		int step = achievement.getSteps();
		// These two achievements take their step from the level: DABOMB level 2 gives 2000,
		// NOLIMIT level 3 gives 60. The step fills the description's format placeholder.
		if(achievement.getName().equals("DABOMB")) {
			step = (achievement.getLevel() * 1000);
		} else if( achievement.getName().equals("NOLIMIT") ) {
			step = (achievement.getLevel() * 20);
		}
		Bundle postParam = new Bundle();
		// Resources are looked up by the name achievement.<lowercased name>.name. If none exists,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		String aName = appcontext.getResources().getString(appcontext.getResources().
				getIdentifier("achievement." + achievement.getName().toLowerCase() + ".name",
						"string", appcontext.getPackageName()));
		String aDesc = String.format(appcontext.getString(appcontext.getResources().
				getIdentifier("achievement."+achievement.getName().toLowerCase()+".description", "string",
						appcontext.getPackageName())), step);
		String roman = AchievementManager.intToRoman(achievement.getLevel());
		// The space is added only when a numeral exists, so the title has no stray space.
		if( roman.length() > 0 ) {
			roman = " "+roman;
		}

		postParam.putString("description", aDesc);
		postParam.putString("name", appcontext.getResources().getString(R.string.achievement_completed_text) + " - " + aName + roman + "!");
		postParam.putString("link", "http://game-site.example/");
		postParam.putString("picture", "http://publisher-web.example/facebook/img/achievements/achievement_icon_" + achievement.getName().toLowerCase()+".png");

		// No enabled or permission check is done here; validateSessionPublish provides that check.
		Request request = new Request(session, "me/feed", postParam, HttpMethod.POST, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Check if session has all needed publish permission and is open
	 *
	 * @param session session to check
	 * @return true if session is valid
	 */
	public static boolean validateSessionPublish(Session session) {
		List<String> permissions = session.getPermissions();
		return isSubsetOf(REQUIRED_PERMISSIONS, permissions) && session.isOpened();
	}

	/**
	 * Check if one list is a subset of another
	 *
	 * @param subset subset to check
	 * @param superset superset to check
	 * @return true if all elements in the subset also is a element in the superset
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// An empty subset is always a subset.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}

		return true;
	}	
}
