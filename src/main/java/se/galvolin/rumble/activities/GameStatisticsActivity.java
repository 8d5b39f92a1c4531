/*
 * Shows the current player's statistics against opponents in a list, swapping a loading view for
 * the list once data exists. onCreate asks the data source for opponent stats in the current
 * language, passing itself as delegate, and shows the list at once if that first answer is
 * non-empty. callDone handles the listOpponentStats result later delivered to the delegate: it
 * either reveals the list or replaces the loading text with a no-games message. Both paths store
 * the data in the shared static field before asking the adapter to refresh.
 */
package se.galvolin.rumble.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.GameStatisticsAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.OpponentStats;
import se.galvolin.rumble.model.OpponentStatsList;
import se.galvolin.rumble.model.RumbleResult;

public class GameStatisticsActivity extends RumbleBaseActivity implements IRumbleDelegate {
	/**
	 * Public and static, so the value is shared by all instances and outlives this activity;
	 * onCreate and callDone both overwrite it.
	 */
	public static List<OpponentStats> opponentStatsList;
	private GameStatisticsAdapter adapter;
	
	// Method overrides
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_statistics);
		
		// Passing this as delegate routes the later result of the same request into callDone.
		opponentStatsList = RumbleDataSource.getInstance().listOpponentStats( RumbleDataSource.getInstance().getCurrentLanguageId(), 0, this );
		
		adapter = new GameStatisticsAdapter(this);
		
		ListView lv = findViewById(R.id.gamestatistics_list);
		lv.setAdapter(adapter);
		
		// An empty first answer leaves the loading view in place for callDone to resolve.
		if ( opponentStatsList.size() > 0 ) {
			FrameLayout f = findViewById(R.id.loadingView);
			((ViewManager) f.getParent()).removeView(f);
			
			View v = findViewById(R.id.scrollView1);
			v.setVisibility(View.VISIBLE);
			
			adapter.updateList();
			adapter.notifyDataSetChanged();
		}
		
		// Set the font of all textviews and buttons in the correct way
		LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
		changeFonts( (ViewGroup) rootLinearLayout.getParent() );
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Implementation of the interface IRumbleDelegate
	@Override
	public void callDone(RumbleResult result) {
		if ( result.getMethod().equals("listOpponentStats") ) {
			if ( result.getException() != null ) {
				System.out.println("readPlayerStats error: " + result.getException().getMessage());
			}
			else {
				OpponentStatsList stats = (OpponentStatsList)result.getData();
				opponentStatsList = stats.getOpponentStatistics();
				if ( opponentStatsList.size() > 0 ) {
					FrameLayout f = findViewById(R.id.loadingView);
					// The loading view may already have been removed by onCreate, in which case
					// findViewById returns null.
					if ( f != null ) {
						((ViewManager) f.getParent()).removeView(f);
					}
					
					View v = findViewById(R.id.scrollView1);
					v.setVisibility(View.VISIBLE);
					
					adapter.updateList();
					adapter.notifyDataSetChanged();
				}
				else {
					System.out.println("readPlayerStats error: callDone returned zero size list");
					TextView tv = findViewById(R.id.loadingTextView);
					tv.setText(getApplicationContext().getResources().getString(R.string.no_games_played));
				}
			}
		}
	}
}
