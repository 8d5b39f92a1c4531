// Stand-in for the Chartboost SDK (shows no ads, no network), written from this app's callers.
package com.chartboost.sdk;

import android.app.Activity;

/**
 * The shared Chartboost client. Once given an app id, caching an interstitial succeeds; showing it
 * uses the cached one up and shows nothing.
 */
public class Chartboost {
    private static Chartboost shared;

    private String appId;
    private boolean cached;

    private Chartboost() {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /**
     * The delegate is a type of its own in the SDK; the app only ever passes null.
     */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        this.appId = appId;
    }

    public void startSession() {
    }

    public void cacheInterstitial() {
        cached = appId != null && appId.length() > 0;
    }

    public boolean hasCachedInterstitial() {
        return cached;
    }

    public void showInterstitial() {
        cached = false;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void clearCache() {
        cached = false;
    }

    /**
     * No ad is ever on screen, so Back is never taken.
     */
    public boolean onBackPressed() {
        return false;
    }
}
