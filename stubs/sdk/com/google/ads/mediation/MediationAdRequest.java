// Stand-in for the legacy AdMob SDK (shows no ads, no network), written from this app's callers.
package com.google.ads.mediation;

/**
 * The request handed to a custom event; the app reads nothing from it.
 */
public class MediationAdRequest {
}
