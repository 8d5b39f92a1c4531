// Stand-in for the legacy AdMob SDK (shows no ads, no network), written from this app's callers.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Loading succeeds (the listener hears onReceiveAd, posted to the main thread),
 * but the ad has nothing to show: isReady() stays false and show() does nothing.
 */
public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
