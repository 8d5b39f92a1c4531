// Stand-in for the legacy AdMob SDK (shows no ads, no network), written from this app's callers.
package com.google.ads.mediation.customevent;

/**
 * An ad class that mediation loads by name.
 */
public interface CustomEvent {
    void destroy();
}
