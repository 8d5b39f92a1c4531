/*
 * Shows the user ranking in a list backed by RankingListAdapter and the static topList. Each
 * resume sets a fresh adapter and asks RumbleDataSource for the top list of the current language.
 * A non-null result with entries is shown at once, and a later readTopList reply in callDone
 * replaces it and refreshes the list. showInfoMessage explains how ranking works in an alert.
 */
package se.galvolin.rumble.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.RankingListAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.TopList;

/**
 * This class displays the ranking list of users.
 *
 */
public class RankingActivity extends RumbleBaseActivity implements IRumbleDelegate {
	/**
	 * Shared by all instances; it is set both from the direct return in onResume and from
	 * callDone.
	 */
	public static TopList 			topList;
	private RankingListAdapter 		adapter;

	//ACTIVITY EVENTS
	/**
	 * Set up the layout file and the associated font functions.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ranking);
		
		LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
		changeFonts((ViewGroup) rootLinearLayout.getParent());
	}
	
	/**
	 * Sets up the list adapter and reads the top list
	 */
	public void onResume(){
		super.onResume();
		adapter = new RankingListAdapter(this);
		ListView lv = findViewById(R.id.ranking_list);
		lv.setAdapter(adapter);
		
		// If the call returns null or a list without entries, the adapter is left empty until
		// callDone reports.
		topList = RumbleDataSource.getInstance().readTopList(RumbleDataSource.getInstance().getCurrentLanguageId(), 0, this);
		if(topList != null && topList.getEntries() != null) {
			adapter.updateList();
			adapter.notifyDataSetChanged();
		}
	}
	
	public void callDone(RumbleResult result) {
		// Only readTopList results are handled. An error is only printed, and the list keeps what
		// it already showed.
		if(result.getMethod().equals("readTopList"))
			if(result.getException() != null) {
				System.out.println("readTopList error: " + result.getException().getMessage());
			} else {
				// SUCCESS
				topList = (TopList)result.getData();
				adapter.updateList();
				adapter.notifyDataSetChanged();
			}
	}
	
	/**
	 * Used as an onclick handler. The alert has a single OK button with no listener, which only
	 * closes it.
	 */
	public void showInfoMessage(View v) {
		new AlertDialog.Builder(this)
		.setTitle(getApplicationContext().getResources().getString(R.string.what_is_ranking))
		.setMessage(getApplicationContext()
				.getResources()
				.getString(R.string.ranking_is_based_on_skill_level_when_you_win_a_game_your_skill_level_increases_when_you_loose_it_decreases_the_ranking_list_is_updated_every_six_hours_for_more_information_visit_wwwrumbleappcom)
			)
		.setNeutralButton(getApplicationContext().getResources().getString(R.string.ok), null)
		.show();
	}
}
