// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stored token with its expiry and granted permissions, used to reopen a session.
 */
public class AccessToken {
    final String token;
    final Date expires;
    final List<String> permissions;

    private AccessToken(String token, Date expires, List<String> permissions) {
        this.token = token;
        this.expires = expires;
        this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, expirationTime, permissions);
    }
}
