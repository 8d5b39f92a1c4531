// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

/**
 * The states a Session passes through. OPENED and OPENED_TOKEN_UPDATED count as open,
 * CLOSED_LOGIN_FAILED and CLOSED as closed.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
