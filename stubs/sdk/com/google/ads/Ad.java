// Stand-in for the legacy AdMob SDK (shows no ads, no network), written from this app's callers.
package com.google.ads;

/**
 * Any ad: a banner or an interstitial.
 */
public interface Ad {
}
