/*
 * Account settings screen where the user changes email and password, picks a profile-picture set,
 * logs out, and links Facebook for the avatar or for sharing. onCreate starts a background read of
 * the user into `me`, builds a FacebookConnect around `callback`, fills the views and calls
 * initFacebookRow, which shows or hides the Facebook row based on whether the active Session is
 * open. Turning either Facebook toggle on can start a Facebook login whose result reaches
 * `callback`. onCompleted stores the Facebook id and sends an update that returns to callDone,
 * which saves the setting and rebuilds the row. pendingFbShare, kept across recreation, tells each
 * failure path which toggle to switch back off.
 */
package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.regex.Pattern;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleConnector;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.api.RumbleException;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.FacebookConnect;
import se.galvolin.rumble.util.FacebookHelper;
import se.galvolin.rumble.util.ProgressDialogManager;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.RumbleUtil;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.view.AvatarView;

/**
 * Registered as the delegate of the Facebook-link user update, so that update's result arrives in
 * callDone.
 */
public class AccountSettingsActivity extends RumbleBaseActivity implements IRumbleDelegate {

	private FacebookConnect connect;
	private Context context;
	private EditText emailEditText;
	/**
	 * callDone handles an exception whose message contains this text as a success rather than as a
	 * connection error.
	 */
	public static final String WRONG_USER_EXCEPTION = "wrong user";	
	private ProgressDialogManager progressDlgMng;
	/**
	 * True while the share toggle's permission request or login is in progress. False means any
	 * running Facebook flow came from the avatar toggle. Every callback reads it to choose which
	 * toggle to reset.
	 */
	private boolean pendingFbShare = false;
	/**
	 * Written by the background task in onCreate and read by main-thread callbacks, hence
	 * volatile; it may still be null when they run.
	 */
	private volatile User me = null;

	private static final String TAG = "AccountSettingsActivity";

	private Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("^[A-Z0-9._%+-]+@(?:[A-Z0-9-]+\\.)+[A-Z]{2,}$",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_settings);

		if(savedInstanceState != null){
			// Restores the flag so a Facebook flow started before recreation still resets the
			// right toggle.
			pendingFbShare = savedInstanceState.getBoolean("pendingFbShare", false);
		}
		
		progressDlgMng = new ProgressDialogManager(this);
		
		if(me == null){
			// The read runs off the main thread. A RumbleException leaves `me` null, and later
			// code then uses the data source's user or retries the read in onCompleted.
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try {
						me = RumbleConnector.readUser();
					} catch (RumbleException e) {
					}
					return null;	
				}
				
			};
			asyncTask.execute();
		}
		
		// Must exist before initFacebookRow and the lifecycle forwarders below, which all call
		// into it.
		connect = new FacebookConnect(this, callback, false);
		connect.onCreate(savedInstanceState, false);
		
		this.context = this.getBaseContext();

		this.emailEditText = this.findViewById(R.id.emailEditText);
		if ( RumbleDataSource.getInstance().readUser().getEmail() != null ) this.emailEditText.setText( RumbleDataSource.getInstance().readUser().getEmail() );

		ImageView maleAvatar = this.findViewById(R.id.maleAvatarImageView);
		ImageView femaleAvatar = this.findViewById(R.id.femaleAvatarImageView);
		ImageView halloweenAvatar = this.findViewById(R.id.halloweenAvatarImageView);
		maleAvatar.setImageBitmap(Avatar.userSpecificAvatar(4, context));
		femaleAvatar.setImageBitmap(Avatar.userSpecificAvatar(1003, context));
		halloweenAvatar.setImageBitmap(Avatar.userSpecificAvatar(2009, context));

		TextView usernameTextView = this.findViewById(R.id.usernameTextView);
		usernameTextView.setText( RumbleDataSource.getInstance().readUser().getUsername().toUpperCase() );

		LinearLayout rootLinearLayout = this.findViewById(R.id.rootLinearLayout);
		// Passes the root's parent so the font change covers the whole content tree.
		changeFonts((ViewGroup)rootLinearLayout.getParent());
		
		initFacebookRow();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		connect.onSaveInstanceState(outState);
		outState.putBoolean("pendingFbShare", pendingFbShare);
	}
	
	/**
	 * Rebuilds the Facebook row from the current Session state; it also runs again after a
	 * successful link in callDone.
	 */
	private void initFacebookRow(){
		Session session = Session.getActiveSession();
		User user = me != null ? me : RumbleDataSource.getInstance().readUser();
		String fbId = user.getFacebookId();
		// An open session while the user has no Facebook id is closed and cleared, so the else
		// branch below hides the row.
		if(session != null && session.isOpened() && fbId == null){
			session.closeAndClearTokenInformation();
			connect.stopConnect();
		}
		
		if(session != null && session.isOpened()){
			boolean useFbAvatar = Storage.getInstance().isFacebookAvatarEnabled(getApplicationContext());
			user.setUseFacebookImage(useFbAvatar);
			AvatarView avatarView = this.findViewById(R.id.facebookAvatarImageView);
			avatarView.loadUserAvatar(user, context, true);
			ToggleButton toggle = this.findViewById(R.id.accountsettings_fb_avatar_enabledtoggle);
			toggle.setChecked(useFbAvatar);
			// Final copy so the listener updates the same User whose avatar it reloads.
			final User avatarUser = user;
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Storage.getInstance().setFacebookAvatarEnabled(
							getApplicationContext(), isChecked);
					avatarUser.setUseFacebookImage(isChecked);
					((AvatarView)findViewById(R.id.avatarImageView)).loadUserAvatar(avatarUser, context);
	
					
				}
			});
			
			avatarView = this.findViewById(R.id.avatarImageView);
			avatarView.loadUserAvatar(user, context);

			ToggleButton tb = findViewById(R.id.accountsettings_fbenabledtoggle);
			tb.setChecked(Storage.getInstance().isFacebookEnabled(
					getApplicationContext()));
					
					tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Checking with no flow pending sets the flag before asking.
							// requestPublishPermissions' result becomes the flag: false means
							// nothing is pending, so sharing is stored as enabled now. True leaves
							// the result to the callbacks. Without an open session the connect
							// inquiry is shown and the flag stays true.
							if(isChecked){
								if(!pendingFbShare){
									Session session = Session.getActiveSession();
	
									pendingFbShare = true;
									if (session != null && session.isOpened()) {
										pendingFbShare = connect.requestPublishPermissions(session);
										if (!pendingFbShare) {
											Storage.getInstance().setFacebookEnabled(
													getApplicationContext(), true);
										}
									} else {
										connect.showFaceBookConnectInquiry();
									}
								}
								
							} else {
								// Turning sharing off needs no Facebook call and is stored at
								// once.
								Storage.getInstance().setFacebookEnabled(
										getApplicationContext(), isChecked);
	
							}
														
						}
					});
					RelativeLayout fbrow = this.findViewById(R.id.account_settings_facebookrow);
					fbrow.setVisibility(View.VISIBLE);
					TextView fbheader = this.findViewById(R.id.accountsettings_fbheader);
					fbheader.setVisibility(View.VISIBLE);				
		} else {
			// No open session: the avatar toggle starts off. Checking it only shows the connect
			// inquiry and leaves pendingFbShare false, so later callbacks treat the flow as the
			// avatar one.
			user.setUseFacebookImage(false);
			ToggleButton toggle = this.findViewById(R.id.accountsettings_fb_avatar_enabledtoggle);
			toggle.setChecked(false);
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					Session session = Session.getActiveSession();
					if(isChecked){
						if(session == null || !session.isOpened()){
							connect.showFaceBookConnectInquiry();
						}
					}
					
				}
			});
			
			RelativeLayout fbrow = this.findViewById(R.id.account_settings_facebookrow);
			fbrow.setVisibility(View.GONE);
			TextView fbheader = this.findViewById(R.id.accountsettings_fbheader);
			fbheader.setVisibility(View.GONE);
		}
	}

	/**
	 * Click handler: cancels tasks, clears the stored login through the data source, then reboots
	 * the app.
	 */
	public void logOut( View v ) {
		this.cancelTasks();
		
		RumbleDataSource.getInstance().logout(this.getApplicationContext());
		
		softReboot();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Shadows the field. The data source copy, which the picture picker updates.
		User me = RumbleDataSource.getInstance().readUser();

		Session session = Session.getActiveSession();
		// The Facebook-image flag is refreshed only when a session is open; otherwise the user's
		// current value is kept.
		if (session != null && session.isOpened()) {
			me
					.setUseFacebookImage(Storage.getInstance()
							.isFacebookAvatarEnabled(getApplicationContext()));
		}

		AvatarView avatarView = this
				.findViewById(R.id.avatarImageView);
		avatarView.loadUserAvatar(me, this.context);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Forwards lifecycle events to FacebookConnect; onStop does the same.
	    connect.onStart();
	}
	
	@Override
	public void onStop() {
	    super.onStop();

	    connect.onStop();
	}

	/**
	 * Empty password fields mean no password change, and an empty email means the email is kept.
	 * Each failed check shows its own dialog, so two errors give two dialogs. The user is changed,
	 * saved and the screen closed only when there are no errors.
	 */
	private void updateUser( String email, String password1, String password2 ) {
		User user = RumbleDataSource.getInstance().readUser();

		int errors = 0;
		String newPassword = null, newEmail = null;

		// Filling either password field starts the check, so one empty field gives a mismatch.
		// "abcd" twice is too short and "abcde" passes. The stored value is Random's encoding, not
		// the typed text.
		if ( password1.length() > 0 || password2.length() > 0 ) {
			if ( password1.equals(password2) ) {
				if ( password1.length() >= 5 ) {
					newPassword = Random.getInstance().encode( password1 );
				}
				else {
					++errors;
					showDialog( this.getResources().getString( R.string.too_short_password ), this.getResources().getString( R.string.password_must_contain_at_least_5_characters ) );
				}
			}
			else {
				++errors;
				showDialog( this.getResources().getString( R.string.wrong_password ), this.getResources().getString( R.string.passwords_does_not_match ) );
			}
		}

		// The email is not trimmed, so a leading or trailing space fails the pattern.
		if ( email.length() > 0 ) {
			if ( !isEmailValid(email) ) {
				++errors;
				showDialog( this.getResources().getString( R.string.incorrect_email_address ), this.getResources().getString( R.string.please_provide_a_valid_email_address ) );
			}
			else {
				newEmail = email;
			}
		}

		if ( errors == 0 ) {
			if ( newPassword != null ) user.setPassword( newPassword );
			if ( newEmail != null ) user.setEmail( newEmail );
			// A null delegate means no callDone follows, and the screen closes without waiting for
			// the update.
			RumbleDataSource.getInstance().updateUser(user, this, null);

			super.finish();
		}
	}

	private boolean isEmailValid(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	private void showDialog(String title, String message) {
		// The OK listener is empty; clicking the button just dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}
	
	public void startSelectProfilePictureActivity(View v){
		// The clicked view's tag holds the set id; a non-numeric tag throws NumberFormatException.
		final int pictureId = Integer.valueOf( v.getTag().toString() ).intValue();
		
		// Set 2 needs a licence; without one, a dialog offers to open the premium URL in a
		// browser.
		if ( pictureId == 2 && !GameListActivity.isLicensed() ) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.this_set_of_profile_pictures_is_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getResources().getString(R.string.upgrade_to_premium), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent browserIntent = new Intent( "android.intent.action.VIEW" );
					browserIntent.setData( Uri.parse(Rumble.getPremiumURL()) );
					startActivity( browserIntent );
					
					alertDialog.dismiss();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
		else {
			// The picker gets the set id as the "id" extra.
			Intent sppaIntent = new Intent( this, SelectProfilePictureActivity.class );
			sppaIntent.putExtra("id", pictureId);
			this.startActivity(sppaIntent);
		}
	}
	
	/**
	 * Click handler that reads the email and both password fields and hands them to updateUser.
	 */
	public void updateAccountInformation(View v){
		EditText newPasswordEditText = this.findViewById(R.id.newPasswordEditText);
		EditText repeatPasswordEditText = this.findViewById(R.id.repeatPasswordEditText);
		this.updateUser(this.emailEditText.getText().toString(), newPasswordEditText.getText().toString(), repeatPasswordEditText.getText().toString());
	}
	
	private FacebookConnect.FacebookConnectListener callback = new FacebookConnect.FacebookConnectListener() {

		@Override
		public void onFailed() {
			// Resets whichever toggle started the flow, then clears the flag so a new flow can
			// begin.
			if(!pendingFbShare){
				ToggleButton tb = findViewById(R.id.accountsettings_fb_avatar_enabledtoggle);
				tb.setChecked(false);
			} else {
				ToggleButton tb = findViewById(R.id.accountsettings_fbenabledtoggle);
				tb.setChecked(false);
			}

			pendingFbShare = false;
		}

		@Override
		public void onCompleted(GraphUser fbUser,
				Response response) {
		
			String errorMsg = null;
			try{
				
				// Once the user has dismissed the progress dialog, the result is ignored.
				if(!progressDlgMng.hasUserDismissed()){
					if(fbUser == null || response.getError() != null){
						// errorMsg is still null here, so the log gets the response's message or
						// nothing.
						handleFbError( (response.getError() != null) ? response.getError().getErrorMessage() : errorMsg);
					} else {
						// If the background read has not filled `me`, it is read here. A null
						// result is handled as an error.
						if(me != null || (me = RumbleConnector.readUser()) != null){
							me.setFacebookId(fbUser.getId());
							me.setFacebookName(fbUser.getName());
							me.setUseFacebookImage(true);
							// The dialog is shown before the update so a user dismissal can cancel
							// the flow. The update's result returns to callDone.
							showProgressDialog();
							RumbleDataSource.getInstance().updateUser(me, getApplicationContext(), AccountSettingsActivity.this);
							FacebookHelper.saveSession(getApplicationContext(), Session.getActiveSession());
						} else {
							handleFbError(null);
						}
	
					}
				}
			}catch (Exception e) {
				// Any exception in this handler takes the same reset path as a Facebook error.
				handleFbError(e.getMessage());
			}
		}
	};

	/**
	 * Shared failure path: logs, lets FacebookConnect clean up, dismisses progress and turns off
	 * the toggle chosen by pendingFbShare.
	 */
	private void handleFbError(String msg){
		if(msg != null){
			Log.d(TAG, msg);
		}
		connect.handleFbError(null);
		progressDlgMng.dismissDialog();
		if(!pendingFbShare){
			ToggleButton tb = findViewById(R.id.accountsettings_fb_avatar_enabledtoggle);
			tb.setChecked(false);
		} else {
			ToggleButton tb = findViewById(R.id.accountsettings_fbenabledtoggle);
			tb.setChecked(false);
		}

		pendingFbShare = false;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results so FacebookConnect can finish a login started from this
		// screen.
		connect.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showProgressDialog(){
		progressDlgMng.showDialog(getString(R.string.loading));
		// A dismissal by the user clears the flag and closes the session. callDone and onCompleted
		// check hasUserDismissed and drop late results.
		progressDlgMng.setOnDismissedListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(progressDlgMng.hasUserDismissed()){
					pendingFbShare = false;
					Session session = Session.getActiveSession();
					if(session != null && session.isOpened()){
						session.close();
					}
				}
				
			}
		});
	}
	
	
	@Override
	public void callDone(RumbleResult result){
		
		progressDlgMng.dismissDialog();
		// A flow the user cancelled by dismissing the progress dialog stores nothing.
		if (progressDlgMng.hasUserDismissed())
			return;
		
		// String.valueOf turns a null message into "null", so an exception without a message
		// counts as a connection error. The toggle is reset, the connect flow is stopped and the
		// session token cleared.
		if (result.getException() != null && !String.valueOf(result.getException().getMessage()).contains(WRONG_USER_EXCEPTION)){
			
			RumbleUtil.showAlert(this, getString(R.string.connection_error), null);
			connect.stopConnect();
			if(!pendingFbShare){
				ToggleButton tb = findViewById(R.id.accountsettings_fb_avatar_enabledtoggle);
				tb.setChecked(false);
			} else {
				ToggleButton tb = findViewById(R.id.accountsettings_fbenabledtoggle);
				tb.setChecked(false);
			}

			pendingFbShare = false;
			Session session = Session.getActiveSession();
			if(session != null){
				session.closeAndClearTokenInformation();
			}
		
			
		} else {
			// On success, pendingFbShare decides which setting is stored as enabled. The row is
			// then rebuilt from the new state.
			if(!pendingFbShare){
				Storage.getInstance().setFacebookAvatarEnabled(
						getApplicationContext(), true);
				
			} else {
				Storage.getInstance().setFacebookEnabled(
						getApplicationContext(), true);
			}

			pendingFbShare = false;
			initFacebookRow();		
		}
	}

}
