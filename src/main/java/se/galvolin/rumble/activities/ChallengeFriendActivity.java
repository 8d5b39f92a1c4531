/*
 * Shows the list of friends to challenge, backed by a FriendListAdapter, and applies the base
 * activity's font change to the layout starting from the root layout's parent.
 */
package se.galvolin.rumble.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.FriendListAdapter;
import se.galvolin.rumble.model.Language;

public class ChallengeFriendActivity extends RumbleBaseActivity {

	public static List<Language> languages;
    private FriendListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_friend);
        
        adapter = new FriendListAdapter(this);
        
        ListView lv = findViewById(R.id.challenge_friend_list);
        
        lv.setAdapter(adapter);
        
        // Replaces the list's default selection drawable with the transparent_pixel resource.
        lv.setSelector(R.drawable.transparent_pixel);
        
        LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
			    	
		changeFonts((ViewGroup)rootLinearLayout.getParent());
        
        
    }
}
