/*
 * Settings screen that links to the push settings, premium purchase, account, tutorial and about
 * screens. It shows the logged-in username and an audio toggle that is saved in Storage and
 * applied at once to SoundManager. The premium button is shown only when GameListActivity reports
 * the app as unlicensed. On every resume the screen closes if no user is present. As an
 * IRumbleDelegate its callDone only logs.
 */
package se.galvolin.rumble.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.SoundManager;
import se.galvolin.rumble.util.Storage;

public class SettingsActivity extends RumbleBaseActivity implements IRumbleDelegate{

	private LinearLayout startTutorialButton;
	private LinearLayout accountSettingsButton;
	private LinearLayout aboutButton;
	private Button settingsDoneButton;
	private TextView loggedInAsTextView;
	private LinearLayout buyPremiumButton;
	private LinearLayout pushSettingsButton;
	
	private ToggleButton audioToggleButton;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		pushSettingsButton=findViewById(R.id.push_settings_button);
		pushSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPushSettingsActivity();
			}
		});
		
		buyPremiumButton=findViewById(R.id.buyPremiumButton);
		buyPremiumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuyPremiumActivity();
			}
		});
		// Only ever made visible here; when licensed, the button keeps the visibility set in the
		// layout.
		if ( !GameListActivity.isLicensed() ) {
			buyPremiumButton.setVisibility( View.VISIBLE );
		}
		
		settingsDoneButton=findViewById(R.id.settingsDoneButton);
		settingsDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		accountSettingsButton=findViewById(R.id.account_settings_button);
		accountSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAccountSettings();
			}
		});
		
		
		startTutorialButton=findViewById(R.id.startTutorialButton);
		startTutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap tries to unlock "NOOB" and passes this activity along with the call,
				// then opens the tutorial.
				AchievementManager.unlockOrdinaryAchievement("NOOB", SettingsActivity.this, getApplicationContext());
				startTutorialActivity();
			}
		});
		
		aboutButton=findViewById(R.id.aboutButton);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAboutActivity();
			}
		});
		
		LinearLayout rootLinearLayout = findViewById( R.id.rootLinearLayout );
		// Fonts are applied from the root layout's parent, so views beside the root layout are
		// covered too.
		changeFonts( (ViewGroup) rootLinearLayout.getParent() );
		
		loggedInAsTextView=findViewById(R.id.loggedInAsTextView);
		// The username goes into a formatted string resource; with no user the label is cleared.
		if(RumbleDataSource.getInstance().readUser()!=null)
			loggedInAsTextView.setText(this.getApplicationContext().getResources().getString(R.string.currently_logged_in_as_, RumbleDataSource.getInstance().readUser().getUsername()));
		else
			loggedInAsTextView.setText("");
		
		audioToggleButton = findViewById(R.id.audioToggleButton);
		// The toggle starts from the stored setting, not from SoundManager's current state.
		if(Storage.getInstance().isAudioEnabled(this))
		{
			audioToggleButton.setChecked(true);
		}
		else
		{
			audioToggleButton.setChecked(false);
		}
		
		audioToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				handleAudioToggleButtonClick();
				
			}
		});
	}

	private void handleAudioToggleButtonClick() {
		// isChecked already reflects the new state when the click fires, so the stored setting and
		// the live sound state get the same value.
		Storage.getInstance().setAudioEnabled(this, audioToggleButton.isChecked());
		SoundManager.getInstance().setEnabled(audioToggleButton.isChecked());
	}
	
	public void onResume(){
		super.onResume();
		// Runs after super.onResume, so a soft reboot may already be under way as well.
		if(RumbleDataSource.getInstance().readUser()==null){
			//User has logged out.
			Log.d("SettingsActivity", "User logged out");
			finish();
		}
	}

	private void startBuyPremiumActivity(){
		// Opens the premium URL in whatever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Rumble.getPremiumURL()));
		startActivity(intent);
	}

	private void startPushSettingsActivity(){
		startActivity(new Intent(this, NotificationSettingsActivity.class));
	}

	private void startAccountSettings(){
		Intent accountSettingsIntent = new Intent(this, AccountSettingsActivity.class);
		this.startActivity(accountSettingsIntent);
	}

	private void startAboutActivity(){
		Intent aboutIntent = new Intent(this, AboutActivity.class);
		this.startActivity(aboutIntent);
	}
	
	private void startTutorialActivity(){
		Intent tutorialIntent = new Intent(this,TutorialActivity.class);
		this.startActivity(tutorialIntent);
	}

	@Override
	public void callDone(RumbleResult result) {
		// Only logs the method name; result is dereferenced, so it must not be null.
		Log.d("SettingsActivity", "callDone: "+result.getMethod());

	}
}
