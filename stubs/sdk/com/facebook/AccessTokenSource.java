// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

/**
 * Where a token came from. The app passes null; the stand-in never reads it.
 */
public enum AccessTokenSource {
    NONE
}
