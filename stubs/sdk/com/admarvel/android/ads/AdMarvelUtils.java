// Stand-in for the AdMarvel SDK (shows no ads, no network), written from this app's callers.
package com.admarvel.android.ads;

public class AdMarvelUtils {
    public enum ErrorReason {
        NO_AD_FOUND
    }
}
