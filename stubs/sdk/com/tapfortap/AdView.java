// Stand-in for the TapForTap SDK (shows no ads, no network), written from this app's callers.
package com.tapfortap;

import android.app.Activity;
import android.view.View;

/**
 * A banner: a View that shows nothing, whatever it loads.
 */
public class AdView extends View {
    public interface AdViewListener {
        void onFailToReceiveAd(String error);

        void onReceiveAd();

        void onTapAd();
    }

    public AdView(Activity activity, String apiKey) {
        super(activity);
    }

    public void setListener(AdViewListener listener) {
    }

    public void loadAds() {
    }
}
