/*
 * Settings screen with three toggles for push notifications, push sound and push vibration. Each
 * toggle starts from its value in Storage and writes back to Storage on every change. Turning push
 * on also registers through C2DMReceiver with this activity as delegate, so the outcome reaches
 * callDone; turning it off unregisters. The sound and vibration toggles only store their value,
 * and the done button just finishes the activity.
 */
package se.galvolin.rumble.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import se.galvolin.rumble.GCM.C2DMReceiver;
import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.Storage;

/**
 * This class shows the notifications that can be chosen by the users
 *
 */
public class NotificationSettingsActivity extends RumbleBaseActivity implements IRumbleDelegate {

	//ACTIVITY EVENTS
	/**
	 * setting up the layout file and the corresponding fonts for the activity
	 * on setup specific buttons are created and listeners are added, for saving specific states
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings);
		
		LinearLayout rootLinearLayout = findViewById(R.id.notificationsettings_rootlinear);
		// The parent of the root layout is passed so that fonts are changed for the whole screen.
		changeFonts((ViewGroup) rootLinearLayout.getParent());
		
		Button doneButton = findViewById(R.id.notificationsettings_doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ToggleButton enabledToggleButton = findViewById(R.id.notificationsettings_enabledToggleButton); 
		// The stored state is set before the listener is attached, so showing the screen does not
		// itself register or unregister.
		enabledToggleButton.setChecked(Storage.getInstance().isPushEnabled(this.getApplicationContext()));
		enabledToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
				Storage.getInstance().setPushEnabled(getApplicationContext(), isChecked);
				
				// Storage is written first, and then the push state follows the toggle: checked
				// registers, unchecked unregisters.
				if (isChecked) {
					C2DMReceiver.registerC2DM(getApplicationContext(), NotificationSettingsActivity.this);
				}
				
				if (!isChecked) {
					C2DMReceiver.unRegisterC2DM(getApplicationContext());
				}
			}
		});
		
		ToggleButton soundEnabledToggleButton = findViewById(R.id.notificationsettings_soundToggleButton); 
		soundEnabledToggleButton.setChecked(Storage.getInstance().isPushSoundEnabled(this.getApplicationContext()));
		soundEnabledToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
				Storage.getInstance().setPushSoundEnabled(getApplicationContext(), isChecked);
			}
		});
		
		ToggleButton vibrationEnabledToggleButton = findViewById(R.id.notificationsettings_vibrationToggleButton); 
		vibrationEnabledToggleButton.setChecked(Storage.getInstance().isPushVibrateEnabled(this.getApplicationContext()));
		vibrationEnabledToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
				Storage.getInstance().setPushVibrateEnabled(getApplicationContext(), isChecked);
			}
		});
		
	}
		
	/**
	 * The callback is used for error and null checks after something has been saved 
	 */
	public void callDone(RumbleResult result) {
		// Only logs the outcome and shows nothing to the user; String.valueOf turns a null
		// exception message into "null".
		if(result.getException() == null) {
			Log.d("NotificationSettings", result.getMethod());
		} else {
			Log.e("NotificationSettings", String.valueOf(result.getException().getMessage()));
		}
		
	}

}
