/*
 * A mediation interstitial that always reports success and, when shown, opens the app's own
 * AdvertisingCompactActivity. The request succeeds at once and keeps the activity.
 * showInterstitial starts the screen from that activity, so a show before any request does
 * nothing, and a failed start is swallowed.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import se.galvolin.rumble.activities.AdvertisingCompactActivity;

public class PremiumSplashInterstitial implements CustomEventInterstitial{
	Activity mActivity = null;

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		listener.onReceivedAd();
		mActivity = activity;
	}

	@Override
	public void showInterstitial() {
		if( mActivity != null){
			try {
				mActivity.startActivity(new Intent(mActivity,AdvertisingCompactActivity.class));
			} catch (Exception e) { }
		}
	}

	@Override
	public void destroy() {
	}

}
