/*
 * Wraps a TapForTap AdView as a mediation banner. The API key comes from the ad settings stored by
 * ConfigurationEvent and read back through AdConfiguration. The view is sized 50 dp high, anchored
 * to the bottom and handed to mediation. TapForTap's listener callbacks are passed on to the saved
 * mediation listener.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.tapfortap.AdView;

import se.galvolin.rumble.util.UALibHelper;

public class TapForTapBanner implements CustomEventBanner, AdView.AdViewListener {

    private static final int AD_BANNER_HEIGHT = 50; // dp 

    private CustomEventBannerListener mListener;
    private AdView mAdView;

    public TapForTapBanner() {}

    @Override
    public void requestBannerAd( final CustomEventBannerListener listener,
            final Activity activity, 
            final String label, final String serverParameter, AdSize adSize, 
            MediationAdRequest mediationAdRequest, final Object customEventExtra) {
        try {
            // The listener is stored first so the catch below can report failure through it.
            mListener = listener;
            AdConfiguration ac = new AdConfiguration();
            // If reading fails before any value loads, the key stays the empty string set by the
            // AdConfiguration constructor.
            ac.readConfiguration(activity);
            
            mAdView = new AdView(activity, ac.getVal(AdConfiguration.Fields.TapForTapApiKey));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int)
                    UALibHelper.dpToPixels(AD_BANNER_HEIGHT, 
                            activity.getResources()));

            lp.gravity = Gravity.BOTTOM;
            mAdView.setLayoutParams(lp);
            mAdView.setListener(this);
            mAdView.loadAds();
            // The view is reported as received right after loadAds, without waiting for
            // onReceiveAd, which reports it again when it fires.
            mListener.onReceivedAd(mAdView);
        } catch (Exception e) {
            mListener.onFailedToReceiveAd();
        }
    }
    
    @Override
    public void destroy() {
        //not used.
    }
  
    @Override
    public void onFailToReceiveAd(String error) {
        mListener.onFailedToReceiveAd();
    }

    @Override
    public void onReceiveAd() {
        mListener.onReceivedAd(mAdView);
    }

    @Override
    public void onTapAd() {
        try {
            mListener.onClick();
            mListener.onPresentScreen();
        } catch (Exception e) {
        }
    }
}
