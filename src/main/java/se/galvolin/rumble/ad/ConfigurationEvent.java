/*
 * Uses a mediation interstitial slot to deliver configuration instead of an ad. The request's
 * server parameter is stored through AdConfiguration.writeConfiguration, and the listener hears
 * success only when that commit succeeds. showInterstitial is empty, so nothing is ever displayed.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class ConfigurationEvent implements CustomEventInterstitial {

	@Override
	public void requestInterstitialAd(
	CustomEventInterstitialListener listener,
			Activity activity, String label, String serverParameter,
			MediationAdRequest mediationAdRequest, Object customEventExtra){
		try {
			if (!new AdConfiguration().writeConfiguration(serverParameter, activity)) {
				listener.onFailedToReceiveAd();
			} else {
				listener.onReceivedAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void showInterstitial() {
	}
}
