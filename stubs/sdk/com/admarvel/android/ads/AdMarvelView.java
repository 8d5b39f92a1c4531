// Stand-in for the AdMarvel SDK (shows no ads, no network), written from this app's callers.
package com.admarvel.android.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * A banner: a View that shows nothing, whatever it is asked to load.
 */
public class AdMarvelView extends View {
    public interface AdMarvelViewListener {
        void onClickAd(AdMarvelView adMarvelView, String url);

        void onClose();

        void onExpand();

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int adIndexId, AdMarvelUtils.ErrorReason errorReason);

        void onReceiveAd(AdMarvelView adMarvelView);

        void onRequestAd(AdMarvelView adMarvelView);
    }

    public AdMarvelView(Activity activity) {
        super(activity);
    }

    public void setListener(AdMarvelViewListener listener) {
    }

    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId, Activity activity) {
    }

    public void destroy() {
    }
}
