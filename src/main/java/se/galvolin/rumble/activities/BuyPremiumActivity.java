/*
 * Shows the premium purchase screen and applies the base activity's font change to the whole
 * layout, starting from the root layout's parent.
 */
package se.galvolin.rumble.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import se.galvolin.rumble.R;

public class BuyPremiumActivity extends RumbleBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_premium);

		LinearLayout rootLinearLayout = findViewById(R.id.rootLinearLayout);
			    	
		changeFonts((ViewGroup)rootLinearLayout.getParent());
  
    }
}
