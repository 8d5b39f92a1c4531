// Stand-in for the Facebook Android SDK 3.x (sign-in without a network), written from this app's callers.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookServiceException;
import com.facebook.Request;
import com.facebook.Session;

/**
 * The feed dialog. Nothing is shown: show() shares the story on "me/feed" for the signed-in account
 * (as if the user pressed Share; the path is added to Request.posted), and the listener then hears,
 * on the main thread, the new post's id under "post_id". Without an open session or a signed-in
 * account it hears a FacebookServiceException instead.
 */
public class WebDialog extends Dialog {
    private final Session session;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, listener);
        }
    }

    private WebDialog(Context context, Session session, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String accountId = System.getProperty("facebook.account.id");
                if (session == null || !session.isOpened() || accountId == null || accountId.length() == 0) {
                    listener.onComplete(null, new FacebookServiceException("An active access token is needed to share a story."));
                    return;
                }
                Bundle values = new Bundle();
                synchronized (Request.posted) {
                    Request.posted.add("me/feed");
                    values.putString("post_id", accountId + "_" + Request.posted.size());
                }
                listener.onComplete(values, null);
            }
        });
    }
}
