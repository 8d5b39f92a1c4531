/*
 * Lists the user's achievements with small blank padding above and below the list. Tapping an
 * entry queues the completed tiers for that achievement's name and opens NewAchievementActivity to
 * show them. If AchievementManager already has new achievements queued when the screen is created,
 * that activity opens at once.
 */
package se.galvolin.rumble.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.AchievementAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.UALibHelper;

public class AchievementActivity extends RumbleBaseActivity implements IRumbleDelegate{
	
	private AchievementAdapter adapter;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievement_layout);
		
		// A 10dp view as header and another as footer, so list positions are offset by one.
		final TextView padding = new TextView(this);
		padding.setHeight((int)UALibHelper.dpToPixels(10.0F, this.getResources()));
		final TextView footerPadding = new TextView(this);
		footerPadding.setHeight((int)UALibHelper.dpToPixels(10.0F, this.getResources()));
				
		adapter = new AchievementAdapter(this, RumbleDataSource.getInstance().getAchievements());
					
		ListView lv = this.findViewById(R.id.achievement_listview);
		lv.addHeaderView(padding);
		lv.addFooterView(footerPadding);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Shift past the header view
				int actualPosition = position -1;
				
				// Rejects the header (-1) and the footer (position equal to getCount()).
				if(actualPosition >= 0 && actualPosition < adapter.getCount()){
				
						
					Achievement ach = (Achievement)adapter.getItem(actualPosition);
					// Fetches every entry sharing the tapped achievement's name. Completed ones
					// are queued until the first incomplete one, so only the leading completed run
					// is shown.
					ArrayList<Achievement> achievementList = AchievementManager.getAchievement(ach.getName());
					for(Achievement tempAch: achievementList){
						if(tempAch.getUserAchievement().getCompleted()){
							AchievementManager.addNewAchievement(tempAch.getAchievementId());
						} else {
							break;
						}
					}
					
					
					Intent intent = new Intent(AchievementActivity.this, NewAchievementActivity.class);
					// Marks the launch as a replay of earned achievements rather than a new
					// unlock.
					intent.putExtra("newAchievement", false);
					
						
					startActivity( intent);			
				}
												
				
			}
		});
		
		LinearLayout rootLinearLayout = this.findViewById( R.id.achievement_layout_rootlinear );
		changeFonts(( ViewGroup )rootLinearLayout.getParent() );
		
		// Shows queued new achievements immediately when the list opens.
		if(AchievementManager.getNewAchievementCount() > 0){
			Intent intent = new Intent(AchievementActivity.this, NewAchievementActivity.class);			
			startActivity( intent);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void callDone(RumbleResult result) {
	}

}
