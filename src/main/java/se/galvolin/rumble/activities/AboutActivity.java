package se.galvolin.rumble.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;

public class AboutActivity extends RumbleBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);

		// Fonts are applied from the root layout's parent, so views beside the root layout are
		// covered too.
		changeFonts((ViewGroup) rootLinearLayout.getParent());
		
		int langId = RumbleDataSource.getInstance().getCurrentLanguageId();
		Locale locale = RumbleDataSource.getInstance().getUserLocale();
		
		// the Italian dictionary needs its copyright notice shown
		if (langId == RumbleDataSource.DICT_IT || (locale != null && Locale.ITALIAN.getLanguage().equals(locale.getLanguage()))) {
			TextView itDictCopyrightTextView = findViewById(R.id.itDictCopyrightTextView);
			itDictCopyrightTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a fixed web page through ACTION_VIEW; startActivity throws ActivityNotFoundException
	 * if no installed app can view it.
	 */
	public void sendToFacebook(View view) {

		Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegame"));
		startActivity(facebookIntent);
	}

}
