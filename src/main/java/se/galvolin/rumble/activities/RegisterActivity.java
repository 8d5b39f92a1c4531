package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.Random;

/**
 * This class is used for registering a user and display all elements to be entered
 *
 */
public class RegisterActivity extends RumbleBaseActivity implements IRumbleDelegate {

	//Private fields
	private static final String 	TAG = "RegisterActivity";
	private EditText 				usernameEditText;
	private EditText 				passwordEditText;
	private EditText 				emailEditText;
	private Resources 				resources;
	private AlertDialog 			alertDialog;
	private ProgressDialog 			progressDialog;
	
	
	//ACTIVITY EVENTS
	/**
	 * Sets the layout, fonts and fields for the username, email and password
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		LinearLayout rootLinearLayout = findViewById(R.id.loginScreen);
		changeFonts((ViewGroup)rootLinearLayout.getParent());
		
		resources = getApplicationContext().getResources();
		usernameEditText = findViewById(R.id.usernameEditText);
		passwordEditText = findViewById(R.id.passwordEditText);
		emailEditText = findViewById(R.id.emailEditText);
	}	
	
	/**
	 * This method checkes if the password setted by the user is valid, used as an onclick event when the user want to register itself
	 */
	public void registerUser(View v) {
		// The password needs at least 5 characters, counted untrimmed, so 4 is rejected. The email
		// check runs only once the password passes.
		if (passwordEditText.getText().length() < 5) {
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(resources.getString(R.string.too_short_password));
			alertDialog.setMessage(resources.getString(R.string.password_must_contain_at_least_5_characters));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.show();
		} else if (emailEditText.getText().length() == 0) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(resources.getString(R.string.missing_email));
			alertbox.setMessage(resources.getString(R.string.without_an_email_you_will_not_be_able_to_restore_the_password_if_you_forget_it));

			alertbox.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					performRegistration();
				}
			});
			alertbox.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only closes the box, and no registration is made.
					dialog.cancel();
				}
			});

			alertbox.show();
		} else {
			performRegistration();
		}
	}
	
	/**
	 * Helper method to this.registerUser that will call RumbleDataSource.registerUser
	 */
	private void performRegistration() {
		showProgress(getString(R.string.loading));
		String email = emailEditText.getText().toString();
		if(email != null) {
			email = email.trim();
		}
		// The username and email are trimmed. The password is passed untrimmed through
		// Random.encode.
		RumbleDataSource.getInstance().registerUser(usernameEditText.getText().toString().trim(),
				Random.getInstance().encode(passwordEditText.getText().toString()), email,
				getApplicationContext(), this);
	}
	
	/**
	 * This method is used as an onclick event when the user wants to go back to the LoginActivity
	 */
	public void finishLoginActivity(View v) {
		finish();
	}
	
	/**
	 * Shows a progress dialog to the user
	 * @param message that is displayed to the user
	 */
	private void showProgress(String message) {
		// The dialog is indeterminate and cannot be cancelled, so it stays until callDone
		// dismisses it.
		progressDialog = ProgressDialog.show(this, null, message, true, false);
	}
	
	public void callDone(RumbleResult result) {
		// The dismiss is skipped while finishing, and exceptions from dismissing are ignored.
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		if (result.getException() != null) {
			// Any error is shown as "user already exists" unless the message contains "network
			// error".
			String error = resources.getString(R.string.user_already_exists);
			Log.d(TAG, "exception from register user " + result.getException().getMessage());

			if (String.valueOf(result.getException().getMessage()).indexOf("network error") != -1)
				error = resources.getString(R.string.connection_error);

			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(resources.getString(R.string.register_error));
			alertDialog.setMessage(error);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			alertDialog.show();
		} else {
			Intent intent = new Intent(this, TutorialActivity.class);
			// On success, TutorialActivity is opened with extra "reg" set to true, and this screen
			// closes.
			intent.putExtra("reg", true);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
    public void onBackPressed() {
    	// LoginActivity is started before this activity finishes, so back always leads to it.
    	startActivity(new Intent(this, LoginActivity.class));
    	super.onBackPressed();
    }
}
