// Stand-in for the Facebook Android SDK 3.x legacy class (no network), written from this app's callers.
package com.facebook.android;

/**
 * The legacy entry point. The app only constructs it with its app id and never uses it.
 */
public class Facebook {
    public Facebook(String appId) {
    }
}
