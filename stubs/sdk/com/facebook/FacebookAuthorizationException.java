// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
