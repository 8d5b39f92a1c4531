package se.galvolin.rumble.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import se.galvolin.rumble.R;

/**
 * Class to provide support for connecting to Facebook
 */
public class FacebookConnect {
	private static final String ERR_ABORTED = "Log in attempt aborted.";
	private static final String ERR_PENDING = "Session: an attempt was made to open a session that has a pending request.";
	private static final String TAG = "FacebookConnect";

	private ProgressDialogManager progressDlgMng;
	private Activity activity;
	private FacebookConnectListener callback;
	private boolean pendingConnect;
	private boolean failedLastConnect;
	private boolean login;

	/**
	 * Interface to handle Facebook connect results
	 */
	public interface FacebookConnectListener
	{

		/**
		 * Called when Facebook login is completed.
		 *
		 * @param user the fb user
		 * @param response Http response object
		 */
		public void onCompleted(GraphUser user, Response response);

		/**
		 * Called when Facebook login failed.
		 */
		public void onFailed();
	}

	/**
	 * 
	 * @param activity
	 * @param callback
	 * @param login true if this is used to log in to Facebook, false if it used
	 *              to enable publishing
	 */
	public FacebookConnect(Activity activity, FacebookConnectListener callback, boolean login)
	{
		// init variables
		progressDlgMng = new ProgressDialogManager(activity);
		this.activity = activity;
		this.callback = callback;
		this.login = login;
		this.pendingConnect = false;
		this.failedLastConnect = false;
	}

	// OnStart must be called
	private Session.StatusCallback fbStatusCallback = new Session.StatusCallback() {
		// callback when session changes state
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Events are ignored once the user has dismissed the progress dialog, or when no
			// connect is pending. A late session change therefore cannot restart or report an
			// attempt that has already ended.
			if (!progressDlgMng.hasUserDismissed() && pendingConnect) {
				// if last step was a fail we must check if it was a problem
				// with the authentication

				if (exception != null) {
					String msg = exception.getMessage();

					// A cancel on an opened session means login succeeded but publishing was
					// refused. The refusal is stored so a later login skips the publish request
					// (see closedApp below). The user is still fetched, with publishing disabled.
					if (exception instanceof FacebookOperationCanceledException) {
						// The user canceled the authorization dialog.
						if (session.isOpened()) {

							// For some reason the callback get canceled when
							// the
							// user
							// does not
							// give permission but the login is correct. In this
							// case
							// we
							// should mark the session so the next login do not
							// ask
							// for
							// permissions.
							Storage.getInstance().setFacebookPublishCancelled(
									activity.getApplicationContext(), true);

							// Player has a valid user on facebook.
							// Go ahead, run graph request but keep facebook publishing disabled.

							Request.executeMeRequestAsync(session, graphUserCallback);
							Storage.getInstance().setFacebookEnabled(
									activity.getApplicationContext(), false);
						} else {
							// A cancel with no open session ends the attempt; stopConnect reports
							// onFailed to the listener.
							stopConnect();
						}
					} else if (exception instanceof FacebookAuthorizationException
							&& session.isOpened()) {
						// session is valid but not all needed permissions has
						// been
						// granted by the user, (lets open a dialog to request
						// access)
						requestPublishPermissionsNoCheck(session);
					} else if (exception instanceof UnsupportedOperationException && msg != null
							&& msg.contains(ERR_PENDING)) {
						// Note: The real problem here is that we try to open a
						// session while
						// one is active. The solution is closing
						// current session
						// and let the connection start over.
						session.close();

						// This must be cleared first, because startConnect does nothing while a
						// connect is pending.
						pendingConnect = false;
						startConnect();
					} else if (msg != null && msg.contains(ERR_ABORTED)) {
						// Just do nothing, the player press cancel while
						// trying to connect.
					} else {
						handleFbError(exception.getMessage());
					}
				} else if (session.isOpened()) {
					// all good we should have a valid session

					boolean hasCorrectPermissions = session.getPermissions().contains(
							"publish_actions");
					// Only in login mode does a stored publish refusal let an open session without
					// publish_actions continue.
					boolean closedApp = login
							&& Storage.getInstance().isFacebookPublishCancelled(
									activity.getApplicationContext());

					// If publish_actions is missing and no refusal is stored, ask again. The
					// result comes back to this same callback.
					if (!hasCorrectPermissions && !closedApp) {
						// this is the case when creating a session from cache,
						// we
						// need to request permissions
						requestPublishPermissions(session);
					} else {
						// session is valid so we get user information; without publish_actions
						// the stored refusal stays and publishing stays off

						Storage.getInstance().setFacebookPublishCancelled(
								activity.getApplicationContext(), !hasCorrectPermissions);
						Storage.getInstance().setFacebookEnabled(activity.getApplicationContext(),
								hasCorrectPermissions);
						Request.executeMeRequestAsync(session, graphUserCallback);
					}
				}
			}
		}
	};

	/**
	 * Request publish permissions for current session if session is valid
	 * 
	 * @param session session to add permissions to
	 * @return true if permissions will be requested
	 */
	public boolean requestPublishPermissions(Session session) {
		// Returns false for a closed session or one that already has publish_actions. No request
		// is made in that case.
		if (session.isOpened()
				&& !session.getPermissions().contains("publish_actions")) {
			// this call will be perform asynchronous
			requestPublishPermissionsNoCheck(session);
			return true;
		}
		return false;
	}

	/**
	 * Request publish permissions for current session without validating it
	 * 
	 * @param session session to add permissions to
	 */
	public void requestPublishPermissionsNoCheck(Session session) {
		// this call will be perform asynchronous
		pendingConnect = true;
		// Pending is set before the request because the status callback ignores results while
		// nothing is pending.
		failedLastConnect = false;
		showProgressDialog();
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
				activity, Arrays.asList(new String[]{"publish_actions"}));
		session.requestNewPublishPermissions(newPermissionsRequest
				.setCallback(fbStatusCallback));
	}

	/**
	 * FacebooK graph API callback
	 */
	private Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		// callback after Graph API response returns with a user object
		@Override
		public void onCompleted(GraphUser fbUser, Response response) {
			// Once the user has dismissed the dialog, stopConnect has already reported failure, so
			// a late result is dropped.
			if (!progressDlgMng.hasUserDismissed()) {
				if (response.getError() == null) {
					// valid session and valid Facebook info - good job
					pendingConnect = false;
					failedLastConnect = false;
					progressDlgMng.dismissDialog();

					// Pending is cleared before the listener runs, so the listener may start a new
					// connect.
					callback.onCompleted(fbUser, response);
				} else {
					handleFbError(response.getError().getErrorMessage());
				}
			}
		}
	};

	/**
	 * Handle display to user and cancel the connect process
	 * 
	 * @param errorMsg
	 */
	public void handleFbError(String errorMsg) {
		if (errorMsg != null) {
			Log.d(TAG, errorMsg);
		}

		// Reports onFailed only if an attempt was pending, then closes the open active session and
		// dismisses the progress dialog.
		stopConnect();

		// check if activity is not destroyed
		if (!activity.isFinishing()) {
			// The alert is shown only while the activity is not finishing, so no dialog is
			// attached to a closing window.
			RumbleUtil.showAlert(activity, activity.getString(R.string.login_error),
					activity.getString(R.string.connection_error));
		}
	}

	/**
	 * Show progress dialog
	 */
	private void showProgressDialog()
	{
		progressDlgMng.showDialog(activity.getString(R.string.loading));
		progressDlgMng.setOnDismissedListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Only a dismissal by the user cancels the connect. Dismissals made in code after
				// success or failure do not.
				if (progressDlgMng.hasUserDismissed())
				{
					stopConnect();
				}
			}
		});
	}

	/**
	 * Method must be invoked from calling activity OnCreate
	 *
	 * @param savedInstanceState
	 * @param useCallback true to attach the status callback to the restored session
	 * @return true if session was restored
	 */
	public boolean onCreate(Bundle savedInstanceState, boolean useCallback) {
		// restore saved state and active session
		if (savedInstanceState != null) {
			pendingConnect = savedInstanceState.getBoolean("pendingConnect", false);
			if (pendingConnect) {
				// A restored pending connect shows the progress dialog again, so the user can
				// still cancel it.
				showProgressDialog();
			}
		}

		Session session = FacebookHelper.restoreSession(activity, useCallback ? fbStatusCallback : null);

		// returns null if no session could be found
		if (session != null) {
			failedLastConnect = false;
			// A restored session counts as pending only when the status callback is attached.
			// Otherwise nothing would ever clear the flag.
			pendingConnect = useCallback;
			return true;
		}

		return false;
	}

	/**
	 * Method must be invoked from calling activity OnStart
	 */
	public void onStart() {
		// attaches callback to current session
		Session session = Session.getActiveSession();
		if (session != null) {
			// Paired with onStop, so session events are delivered only between onStart and onStop.
			session.addCallback(fbStatusCallback);
		}
	}

	/**
	 * Method must be invoked from calling activity OnStop
	 */
	public void onStop() {
		// remove callback from current session
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(fbStatusCallback);
		}
	}

	/**
	 * Displays an dialog asking if the user want to connect to Facebook.
	 * Cancelling the dialog stops the connect process.
	 */
	public void showFaceBookConnectInquiry() {
		if (!activity.isFinishing()) {
			// Setting pending now blocks a second inquiry dialog. It also makes cancelling the
			// dialog report onFailed.
			if (!pendingConnect) {
				// set pending work
				pendingConnect = true;
				failedLastConnect = false;

				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

				// set alert dialog
				alertDialog.setTitle(activity.getString(R.string.connect_to_facebook));
				alertDialog.setMessage(activity
						.getString(R.string.connect_rumble_to_facebook_and_play_with_your_friends));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						activity.getString(R.string.connect), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cleared just before startConnect, which refuses to run while
								// pending.
								pendingConnect = false;
								startConnect();
							}
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling rather than dismissing routes this button through the
								// same cancel listener as the back key.
								alertDialog.cancel();
							}
						});

				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						stopConnect();
					}
				});

				alertDialog.show();
			}
		}
	}

	/**
	 * Start to try to connect to facebook
	 * 
	 * @return true if connect is started, false if connect is already in
	 *         progress
	 */
	public boolean startConnect() {
		if(!pendingConnect) {
			failedLastConnect = false;
			pendingConnect = true;
			showProgressDialog();

			// A synchronous failure is reported like an asynchronous one, and the method still
			// returns true.
			try {
				FacebookHelper.acquireSession(activity, fbStatusCallback);
			} catch (Exception e) {
				handleFbError(e.getMessage());
			}

			return true;
		}
		
		return false;
	}

	/**
	 * Clean up resources and stop try to connect to facebook
	 */
	public void stopConnect() {
		// onFailed fires at most once per attempt, because pending is cleared below.
		if (pendingConnect) {
			callback.onFailed();
			failedLastConnect = true;
		}

		// stop any work in middle
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.close();
		}

		pendingConnect = false;
		progressDlgMng.dismissDialog();
	}

	/**
	 * Save Facebook pendingConnect states in instance
	 * 
	 * @param outState bundle to save objects in
	 */
	public void onSaveInstanceState(Bundle outState) {
		// The same key is read back in onCreate.
		outState.putBoolean("pendingConnect", pendingConnect);
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.saveSession(session, outState);
		}
	}

	/**
	 * Handle callback from FB
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			// This must be forwarded from the activity's onActivityResult so login and permission
			// results reach the session and then the status callback.
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * 
	 * @return true if trying to connect to facebook
	 */
	public boolean isConnecting() {
		return pendingConnect;
	}

	/**
	 *
	 * @return true if the last attempt to connect to facebook has failed
	 */
	public boolean failedLastConnect() {
		return failedLastConnect;
	}
}
