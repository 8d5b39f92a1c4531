/*
 * Adapts an AdMarvel banner to the mediation custom-event banner interface. requestBannerAd builds
 * an AdMarvelView, registers this object as its listener and requests an ad with ids parsed from
 * the server parameter. The AdMarvel callbacks below pass each outcome on to the mediation
 * listener saved in mListener. Errors thrown inside the callbacks are caught and dropped, so they
 * do not reach AdMarvel.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.HashMap;

public class AdMarvelBanner implements CustomEventBanner, AdMarvelView.AdMarvelViewListener{

	private static final String DEFAULT_PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
	private static final String SP_PARTNER_ID = "partnerId";
	private static final String SP_SITE_ID = "siteId";

	private AdMarvelView mAdView;
	private CustomEventBannerListener mListener;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, final String label,
			final String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
		mListener = listener;
		try {
			
			mAdView = new AdMarvelView(activity);
			mAdView.setListener(this);

			// serverParameter is read as space-separated pairs, for example "partnerId=p1
			// siteId=s2" gives "p1" and "s2". A missing key gives null.
			String partnerId = Util.getVal(SP_PARTNER_ID, serverParameter);
			String siteId = Util.getVal(SP_SITE_ID, serverParameter);

			// An empty or missing partnerId falls back to DEFAULT_PARTNER_ID. siteId is passed as
			// it is, even if null.
			// The view goes to mediation from onReceiveAd, once AdMarvel has loaded it.
			mAdView.requestNewAd(new HashMap<String, Object>(), 
					( partnerId == null || partnerId.isEmpty())? DEFAULT_PARTNER_ID: partnerId,
							siteId, activity);
		} catch (Exception e) {
		    e.printStackTrace();
			// A failure while building the view or starting the request is reported to the
			// listener that was passed in, which is also stored in mListener.
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void destroy() {
		try{
			if( mAdView != null)
				mAdView.destroy();
		}catch(Exception e){	}
	}

	@Override
	public void onClickAd(final AdMarvelView adMarvelView, final String url) {
		try{
			// A click is reported as a click followed by a full-screen presentation, which onClose
			// later ends with onDismissScreen.
			mListener.onClick();
			mListener.onPresentScreen();
		}catch(Exception e){	}
	}

	@Override
	public void onClose() {
		try{
			mListener.onDismissScreen();
		}catch(Exception e){	}
	}

	@Override
	public void onExpand() {
		// Not used
	}

	@Override
	public void onFailedToReceiveAd(final AdMarvelView adMarvelView,
			final int adIndexId, final AdMarvelUtils.ErrorReason errorReason) {
		try{
			// The ad index and error reason are not passed on, so mediation only learns that the
			// request failed.
			mListener.onFailedToReceiveAd();
		}catch(Exception e){	}
	}

	@Override
	public void onReceiveAd(final AdMarvelView adMarvelView) {
		try{
			mListener.onReceivedAd(mAdView);
		}catch(Exception e){	}
	}

	@Override
	public void onRequestAd(AdMarvelView adMarvelView) {
		// Not used	
	}
}
