/*
 * Builds a banner ad view for the Main placement read from AdConfiguration, places it at the
 * bottom of a RelativeLayout parent and starts loading it. Returns null when the configuration
 * cannot be read or when any step throws.
 */
package se.galvolin.rumble.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import se.galvolin.rumble.ad.AdConfiguration;

public class AdGeneratorGamelist {

	public View getGameListAd(Activity activity) {
		View ret = null;
		
		try{

		AdConfiguration configuration = new AdConfiguration();
		
		boolean success = configuration.readConfiguration(activity);
		
		if (!success)
			return null;
	
		String placementid = configuration.getPlacementId(AdConfiguration.Placements.Main);
		 
		 AdSize adsize = AdSize.BANNER;
	
		 AdView adView = new AdView(activity,adsize,placementid);

		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // These are RelativeLayout parameters, so the bottom alignment takes effect only when the
		 // view is added to a RelativeLayout.
		 layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 adView.setLayoutParams(layoutParams);
		 AdRequest adRequest = new AdRequest();
		 // The view is returned right after the load request is made.
		 adView.loadAd(adRequest);
		 
		 ret = adView;
		}catch(Exception e)
		{
			// no ad view is returned on failure
		}	
		
		return ret;
	}

}
