// Stand-in for the Vungle SDK (shows no ads, no network), written from this app's callers.
package com.vungle.sdk;

import android.content.Context;

/**
 * Video ads. Once started with an app id a video counts as available; displaying it shows nothing.
 */
public class VunglePub {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static boolean isVideoAvailable() {
        return appId != null && appId.length() > 0;
    }

    public static void setSoundEnabled(boolean enabled) {
    }

    public static void displayAdvert() {
    }
}
