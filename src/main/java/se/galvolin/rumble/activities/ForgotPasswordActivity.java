/*
 * Requests a password reset for an entered email address and shows the outcome in an alert.
 * generateNewPassword and finish(View) each take a View, the shape used by layout click handlers.
 * The first passes the email text to RumbleDataSource.resetPassword with this activity as
 * delegate. callDone then shows a sent message when the result has no exception, and a
 * no-user-found message otherwise.
 */
package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;

public class ForgotPasswordActivity extends RumbleBaseActivity implements IRumbleDelegate {

	private EditText emailEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword);
		RelativeLayout parentLayout = findViewById(R.id.forgotPasswordParentLayout);

		// Fonts are applied from the parent of the root layout, so views beside it get them as
		// well.
		this.changeFonts((ViewGroup) parentLayout.getParent());

		emailEditText = findViewById(R.id.emailEditText);
	}

	public void generateNewPassword(View v) {

		// The text goes as typed, with no check here; an empty field is still sent.
		RumbleDataSource.getInstance().resetPassword(emailEditText.getText().toString(), this);

	}

	/**
	 * Takes a View so a layout click handler can close the screen.
	 */
	public void finish(View v) {
		finish();
	}

	@Override
	public void callDone(RumbleResult result) {
		// Any exception is shown as "no user found", whatever caused it.
		if (result.getException() == null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this);
			alertDialog
					.setMessage(getApplicationContext().getResources()
							.getString(
									R.string.an_email_has_been_sent_to_your_email_address_with_a_link_to_your_new_password));

			alertDialog.setNeutralButton(getApplicationContext().getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						// The OK button only closes the alert; the activity stays open.
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			// The alert is skipped while the activity is finishing.
			if (!isFinishing()) {
				alertDialog.show();
			}
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this);
			alertDialog.setMessage(getApplicationContext().getResources().getString(
					R.string.no_user_found_with_this_email_address));

			alertDialog.setNeutralButton(getApplicationContext().getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			if (!isFinishing()) {
				alertDialog.show();
			}
		}
	}
}
