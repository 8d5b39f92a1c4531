/*
 * Manages a single indeterminate, non-cancelable progress dialog for one Activity. showDialog only
 * creates a dialog when none is showing and the activity is not finishing, and arms a timer that
 * sets userInvokedDismissEnabled after 1500 ms. Until then the back key is swallowed; afterwards
 * back dismisses the dialog and records that the user did so, which callers read through
 * hasUserDismissed. Callers dismiss it themselves through dismissDialog.
 */
package se.galvolin.rumble.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDialogManager {

	private static final String TAG = "ProgressDialogManager";
	private ProgressDialog progressDialog;
	
	private Activity activity = null;
	
	/**
	 * Written by the timer thread and read on the UI thread by the key listener, hence volatile.
	 */
	private volatile boolean userInvokedDismissEnabled = false;
	private boolean hasUserDismissed = false;
	
	private Timer unlockTimer = new Timer();
	private TimerTask unlockTask;
	
	private static final int PROGRESS_DLG_UNLOCK_DELAY = 1500;
	
	public ProgressDialogManager(Activity activity)
	{
		this.activity = activity;
	}
	
	private boolean onUserInvokedDismiss() {
		boolean dismissed = false;
		// A back press before the unlock does nothing but still leaves hasUserDismissed false.
		if (userInvokedDismissEnabled) {
			dismissed = dismissDialog();
		}
		hasUserDismissed = dismissed;
		return dismissed;
	}
	
	public void showDialog(String message) {
		if ((null == progressDialog) || (!progressDialog.isShowing())) {
			if (!activity.isFinishing()) {
				// An earlier dialog's unlock still pending is cancelled, so it cannot unlock this one.
				if (unlockTask != null)
					unlockTask.cancel();
				hasUserDismissed = false;
				userInvokedDismissEnabled = false;
				// Give the user 1.5 seconds before enabling dismissing the dialog.
				unlockTimer.schedule(unlockTask = new TimerTask() {
					@Override
					public void run() {
						userInvokedDismissEnabled = true;
					}
				}, PROGRESS_DLG_UNLOCK_DELAY);	// Release dismissing after 1500 ms
				// Cancelable is false, so back does not close the dialog on its own; only the key
				// listener below can dismiss it.
				progressDialog = ProgressDialog.show(activity, null,
					message, true, false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							onUserInvokedDismiss();
							break;
						}
						// Returning true consumes every key, including back presses made before
						// the unlock.
						return true;
					}
				});
			}
		}
	}

	
	public boolean dismissDialog() {
		// Reports true whenever a dialog object exists, even if it was already hidden or dismiss
		// threw.
		boolean dismissed = true;
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "IllegalArgumentException", e);
			}
		} else {
			dismissed = false;
		}
		return dismissed;
	}
	
	public boolean hasUserDismissed() {
		return hasUserDismissed;
	}

	/**
	 * Applies only to the current dialog, so it must follow showDialog; a later showDialog creates
	 * a new dialog without this listener.
	 */
	public void setOnDismissedListener(DialogInterface.OnDismissListener dismissListener) {
		if (null != progressDialog) {
			progressDialog.setOnDismissListener(dismissListener);
		}
	}
}
