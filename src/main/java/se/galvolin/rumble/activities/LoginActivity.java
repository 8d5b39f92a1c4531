/*
 * Handles username and password login as well as Facebook login or registration, and moves to the
 * game list on success. Password login passes the trimmed credentials to the data source. Facebook
 * login goes through FacebookConnect, whose callback builds a User from the Graph user and calls
 * loginFacebook. Every server call reports back to callDone, which either starts the game list or
 * maps the error text to a message and an action, such as prompting for a username to register the
 * Facebook user. The pendingFbLogin flag ties these steps together: it survives recreation through
 * the saved state and is cleared on cancel, failure or completion.
 */
package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.FacebookConnect;
import se.galvolin.rumble.util.FacebookHelper;
import se.galvolin.rumble.util.ProgressDialogManager;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.RumbleUtil;
import se.galvolin.rumble.util.Storage;

public class LoginActivity extends RumbleBaseActivity implements IRumbleDelegate {

	/**
	 * Maps server error messages to a string resource shown to the user and an optional follow-up
	 * action; a constant matches when its name occurs as a substring of the exception message.
	 */
	private enum RumbleResultErrors {

		UnknownUsername(
				"unknown username",
				R.string.unknown_username) {
			@Override
			public void action(LoginActivity activity) {
				// Only a pending Facebook login has a User ready to register, so plain password
				// logins just get the alert.
				if (activity.pendingFbLogin) activity.promptForUsernameFB();
			}
		},
		AlreadyExists(
				"already exists",
				R.string.user_already_exists) {
			@Override
			public void action(LoginActivity activity) {
				activity.promptForUsernameFB();
			}
		},
		NetworkError(
				"network error",
				R.string.connection_error) {
			@Override
			public void action(LoginActivity activity) {
				// Ends the Facebook attempt so the button can start a new one.
				activity.pendingFbLogin = false;
				activity.connect.stopConnect();
			}
		},
		/**
		 * Keeps the default no-op action, so only the alert is shown.
		 */
		WrongPassword(
				"wrong password",
				R.string.wrong_password);

		private String name;
		private int message;

		private RumbleResultErrors(String name, int message) {
			this.name = name;
			this.message = message;
		}

		public String getName() { return name; }
		public int getMessage() { return message; }
		public void action(LoginActivity activity) { }

		/**
		 * Returns the first constant, in declaration order, whose name occurs anywhere in the
		 * given text, or null if none does; e.g. "user already exists" yields AlreadyExists. The
		 * argument must not be null.
		 */
		public static RumbleResultErrors findError(String name) {
			RumbleResultErrors out = null;
			for (int i = 0; i < RumbleResultErrors.values().length; i++) {
				if (name.contains(RumbleResultErrors.values()[i].getName())) {
					out = RumbleResultErrors.values()[i];
					break;
				}
			}
			return out;
		}
	}

	private static final String TAG = "LoginActivity";

	private ProgressDialogManager progressDlgMng;
	private FacebookConnect connect;
	private boolean pendingFbLogin = false;
	private User me = null;

	private EditText usernameEditText;
	private EditText passwordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		progressDlgMng = new ProgressDialogManager(this);
		connect = new FacebookConnect(this, callback, true);
		connect.onCreate(savedInstanceState, false);

		findViewById(R.id.login_bt_fblogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a Facebook login is already in flight, so repeated taps start only
				// one connect.
				if (!pendingFbLogin) connect.startConnect();
			}
		});

		if ( savedInstanceState != null ) {
			// Restores the flag written in onSaveInstanceState, so callDone still recognises a
			// Facebook login that was in progress when the activity was recreated.
			this.pendingFbLogin = savedInstanceState.getBoolean("pendingFbLogin", false);
		}

		usernameEditText = findViewById( R.id.usernameEditText );
		passwordEditText = findViewById( R.id.passwordEditText );

		// Set the font of all textviews and buttons in the correct way
		RelativeLayout baseLayout = findViewById( R.id.loginLayout);
		changeFonts( (ViewGroup) baseLayout.getParent() );
		
		passwordEditText.setOnKeyListener( new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Fires once per press, on key release; returning false leaves the event
				// unconsumed.
				if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) ) {
					logIn( v );
				}
			  return false;
			} // end of onKey
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Facebook resume logic
		Session session = Session.getActiveSession();
		// An opened session left over while no Facebook login is under way is closed and its token
		// cleared, so the next attempt starts from a fresh session.
		if (!pendingFbLogin && !connect.isConnecting() && session != null && session.getState() == SessionState.OPENED) {
			session.closeAndClearTokenInformation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		connect.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		connect.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		connect.onSaveInstanceState(outState);
		outState.putBoolean("pendingFbLogin", pendingFbLogin);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		connect.onActivityResult(requestCode, resultCode, data);
	}

	public void startRegisterIntent( View view ) {
		Intent intent = new Intent( this, RegisterActivity.class );
		startActivity( intent );
		LoginActivity.this.finish();

	} // end of startRegisterIntent

	////////////////////////////////////////////////////
	////////////// LOGIN LOGIC /////////////////////////
	////////////////////////////////////////////////////
	public void logIn( View view ){
		String userName = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		// Nothing is sent unless both fields are non-empty; the password is trimmed and passed
		// through Random's encode before sending.
		if (!userName.equals("") && !password.equals("")) {
			showProgressDialog();
			RumbleDataSource.getInstance().login( userName.trim(), Random.getInstance().encode( password.trim() ), getApplicationContext(), this );
		}

		
	} // end of logIn

	public void forgotPassword(View view) {
		startActivity(new Intent(this, ForgotPasswordActivity.class));
	}

	/*
	 * Dialog for entering a username to be used at FB login/register
	 */
	private void promptForUsernameFB() {
		// Relies on me having been set by the Facebook callback; any failure while building or
		// showing the dialog ends the Facebook attempt through handleFbError.
		try {
			final EditText input = new EditText(this);
			input.setLines(1);
			input.setMaxLines(1);
			
			final AlertDialog alertdlg = new AlertDialog.Builder(this)
					.setTitle( getString( R.string.login_user_placeholder_username ) )
					.setMessage( getString( R.string.login_user_text_register_facebook ) )
					.setView(input)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						// The empty handler only makes the button exist; its real behaviour is
						// attached in onShow.
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressDlgMng.dismissDialog();
							pendingFbLogin = false;
						}
					})
					.create();

			// Replacing the positive button's listener after the dialog is shown stops the
			// automatic dismiss, so an empty username leaves the dialog open.
			alertdlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button b = alertdlg.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								String username = input.getText().toString();
								if (username == null || username.compareTo("") == 0) return;
								alertdlg.dismiss();
								showProgressDialog();

								Random rdn = new Random();
								// The password is derived from the Facebook id rather than typed
								// by the user.
								String pw = rdn.encode(me.getFacebookId());

								me.setUsername(username);
								me.setPassword(pw);
								me.setUseFacebookImage(true);

								// The result returns to callDone; if the error text contains
								// "already exists", the AlreadyExists action reopens this prompt.
								RumbleDataSource.getInstance().registerUser(
										me,
										getApplicationContext(),
										LoginActivity.this);
								
								// Set the facebookAvatar option to be enabled
								Storage.getInstance().setFacebookAvatarEnabled(getApplicationContext(), true);
							} catch (Exception e) {
								handleFbError(e.getMessage());
							}
						}
					});
				}
			});
			alertdlg.show();
		} catch (Exception e) {
			handleFbError(e.getMessage());
		}
	}

	/**
	 * Common exit for any Facebook failure: it logs a non-null message, lets FacebookConnect
	 * reset, clears the pending flag and hides the progress dialog.
	 */
	private void handleFbError(String msg) {
		if (msg != null) Log.d(TAG, msg);
		connect.handleFbError(null);
		pendingFbLogin = false;
		progressDlgMng.dismissDialog();
	}

	private void startGameListActivity() {
		final Intent intent = new Intent(getApplicationContext(), GameListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void callDone(RumbleResult result) {
		// Once the user has dismissed the progress dialog, a late result is ignored entirely.
		if (!progressDlgMng.hasUserDismissed()) {
			progressDlgMng.dismissDialog();
			if (result.getException() == null ) {
				// Navigation happens only if the data source now holds a user; otherwise a
				// successful result is dropped silently.
				final User loggedInRumbleUser = RumbleDataSource.getInstance().readUser(); // Test if there is a logged in user.
				if(loggedInRumbleUser != null){
					if (pendingFbLogin) {
						// After a Facebook login, auto-login is turned off and the Facebook
						// session is saved instead.
						Storage.getInstance().setCanAutoLogin( getApplicationContext(), false );
						pendingFbLogin = false;
						FacebookHelper.saveSession(getApplicationContext(), Session.getActiveSession());
					}
					startGameListActivity();
				}
			}
			else {
				// Something went wrong. Found out what is was and inform the user.
				String errorMessage = "";
				// String.valueOf turns a null message into the text "null", so findError never
				// receives null; with no match the alert is shown with an empty message.
				RumbleResultErrors rre = RumbleResultErrors.findError( String.valueOf(result.getException().getMessage()) );
				if (rre != null) {
					errorMessage = getString(rre.getMessage());
					// The action runs before the alert is shown, so a username prompt and the
					// error alert can appear together.
					rre.action(this);
				}
				RumbleUtil.showAlert(this, getString(R.string.login_error), errorMessage);
			}
		}
	}

	private void showProgressDialog() {
		progressDlgMng.showDialog( getString( R.string.loading ) );
		// The listener is set again on each show. A dismiss made by the user abandons any Facebook
		// login and closes an open session, and callDone then ignores the late result.
		progressDlgMng.setOnDismissedListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (progressDlgMng.hasUserDismissed()) {
					pendingFbLogin = false;
					Session session = Session.getActiveSession();
					if (session != null) {
						if (session.isOpened()) {
							session.close();
						}
					}
				}
			}
		});
	}

	// Define the behavior of the FB connect
	private FacebookConnect.FacebookConnectListener callback = new FacebookConnect.FacebookConnectListener() {
		@Override
		public void onCompleted(GraphUser fbUser, Response response) {
			try {
				// A user who cancelled the progress dialog has abandoned the login, so the
				// Facebook result is dropped.
				if (progressDlgMng.hasUserDismissed()) return;
				if (fbUser != null && response.getError() == null) {
					me = new User();
					me.setFacebookId(fbUser.getId());
					// The Facebook id doubles as a provisional username until the user picks one
					// in promptForUsernameFB.
					me.setUsername(fbUser.getId());
					me.setAccessToken(Session.getActiveSession().getAccessToken());
					pendingFbLogin = true;
					showProgressDialog();
					// pendingFbLogin is set before this call so that callDone treats its result as
					// a Facebook login.
					RumbleDataSource.getInstance().loginFacebook(me, getApplicationContext(), LoginActivity.this);
				} else {
					handleFbError((response.getError() != null) ? response.getError().getErrorMessage() : null);
				}
			} catch (Exception e) {
				handleFbError(e.getMessage());
			}
		}
		// Only clears the flag, so the Facebook button can start a new attempt.
		@Override
		public void onFailed() { pendingFbLogin = false; }
	};
}
