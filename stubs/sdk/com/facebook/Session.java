// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A Facebook session. Signing in needs no login screen and no network: the account signed in on
 * "the device" is the one named by the system property facebook.account.id (see Request). With it
 * set, opening gives OPENED with a fresh token that expires in 60 days; without it, opening ends
 * in CLOSED_LOGIN_FAILED with a FacebookAuthorizationException.
 *
 * State changes happen at once; the status callbacks always hear of them later, posted to the
 * main thread's Handler.
 */
public class Session {
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

    private static Session activeSession;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;
    private List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
            StatusCallback callback) {
        Session session = new Session(context);
        setActiveSession(session);
        if (callback != null) {
            session.addCallback(callback);
        }
        session.accessToken = accessToken.token;
        session.expirationDate = accessToken.expires;
        session.permissions = new ArrayList<String>(accessToken.permissions);
        session.changeState(SessionState.OPENED, null);
        return session;
    }

    /**
     * Keeps the token and its expiry in the bundle.
     */
    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString("facebook_session_token", session.accessToken);
        if (session.expirationDate != null) {
            bundle.putLong("facebook_session_expires", session.expirationDate.getTime());
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void close() {
        changeState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        permissions = new ArrayList<String>();
        close();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Signing in needs no other screen, so there is never a result to take.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Signs in the device's account with read permissions only.
     */
    public void openForRead(OpenRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        if (Request.accountId() == null) {
            changeState(SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookAuthorizationException("Log in attempt failed: no Facebook account is signed in."));
            return;
        }
        accessToken = UUID.randomUUID().toString();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
        permissions = new ArrayList<String>();
        changeState(SessionState.OPENED, null);
    }

    /**
     * Grants the asked permissions to the open session.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (request.callback != null) {
            addCallback(request.callback);
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        final List<StatusCallback> toCall;
        synchronized (callbacks) {
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : toCall) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
