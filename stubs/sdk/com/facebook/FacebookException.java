// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
