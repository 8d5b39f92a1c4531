package se.galvolin.rumble.GCM;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;

/**
 * Push messages. There is no push service in this build: a broadcast carrying a
 * "registration_id" extra registers that id with the server (again on each registerC2DM), any
 * other broadcast counts as a push and tells the listener.
 */
public class C2DMReceiver extends BroadcastReceiver {

    public interface OnPushReceivedListener {
        void onPushReceived();
    }

    /**
     * Set by RumbleDataSource when an id arrives with no user logged in; the game list then
     * registers again.
     */
    public static boolean registerFailed = false;

    private static IRumbleDelegate delegate;
    private static String registrationId;
    private static OnPushReceivedListener pushListener;

    public static void registerC2DM(Context context, IRumbleDelegate rumbleDelegate) {
        delegate = rumbleDelegate;
        registerFailed = false;
        if (registrationId != null) {
            RumbleDataSource.getInstance().registerPushId(registrationId, delegate);
        }
    }

    public static void unRegisterC2DM(Context context) {
        delegate = null;
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setOnPushReceivedListener(OnPushReceivedListener listener) {
        pushListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("registration_id");
        if (id != null) {
            registrationId = id;
            RumbleDataSource.getInstance().registerPushId(id, delegate);
        } else if (pushListener != null) {
            pushListener.onPushReceived();
        }
    }
}
