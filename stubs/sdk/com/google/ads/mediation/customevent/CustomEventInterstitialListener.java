// Stand-in for the legacy AdMob SDK (shows no ads, no network), written from this app's callers.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();
}
