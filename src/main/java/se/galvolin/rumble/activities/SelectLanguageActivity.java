/*
 * Lists the languages from RumbleDataSource, applies the custom font, and on a tap sets the
 * current language from the row id and closes the screen.
 */
package se.galvolin.rumble.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.LanguageListAdapter;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Language;

public class SelectLanguageActivity extends RumbleBaseActivity {
	private LanguageListAdapter adapter;
	/**
	 * Public and static, so the list stays reachable from other classes after this screen is gone.
	 */
	public static List<Language> languages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_language);
	
		// Filled before the adapter is built.
		languages = RumbleDataSource.getInstance().listLanguages();
		adapter = new LanguageListAdapter(this);
		ListView lv  = this.findViewById(R.id.selectlanguage_list);
		lv.setAdapter(adapter);
		// The transparent selector hides the highlight shown on a pressed row.
		lv.setSelector(R.drawable.transparent_pixel);
		LinearLayout rootLinearLayout = findViewById( R.id.rootLinearLayout );
		changeFonts( (ViewGroup) rootLinearLayout.getParent() );

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the row id from the adapter, cast to int, not the list position.
				RumbleDataSource.getInstance().setCurrentLanguage( getApplicationContext(), (int)id );
				finish();
			}
		});
	}
}
