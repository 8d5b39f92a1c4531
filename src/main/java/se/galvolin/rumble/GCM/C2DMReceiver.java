package se.galvolin.rumble.GCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.util.Storage;

/**
 * Push messages through C2DM. registerC2DM asks the push service for an id; the id arrives as a
 * "registration" broadcast and is registered with the server (again on each registerC2DM). Any
 * other broadcast is a push: it posts a notification and tells the listener.
 */
public class C2DMReceiver extends BroadcastReceiver {

    public interface OnPushReceivedListener {
        void onPushReceived();
    }

    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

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
        context.startService(pushServiceRequest(context, "REGISTER")
                .putExtra("sender", System.getProperty("rumble.c2dm.sender", "push@api.example")));
        if (registrationId != null) {
            RumbleDataSource.getInstance().registerPushId(registrationId, delegate);
        }
    }

    public static void unRegisterC2DM(Context context) {
        delegate = null;
        context.startService(pushServiceRequest(context, "UNREGISTER"));
    }

    /** A request to the push service; "app" tells it which app asks. */
    private static Intent pushServiceRequest(Context context, String action) {
        return new Intent("com.google.android.c2dm.intent." + action).setPackage("com.google.android.gsf")
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }

    public static void clearNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void setOnPushReceivedListener(OnPushReceivedListener listener) {
        pushListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            if (id != null) {
                registrationId = id;
                RumbleDataSource.getInstance().registerPushId(id, delegate);
            }
            return;
        }
        showNotification(context, intent.getStringExtra("message"));
        if (pushListener != null) {
            pushListener.onPushReceived();
        }
    }

    /**
     * Sound and vibration follow the notification settings. From Android 8 the channel decides
     * them, so each combination has a channel of its own, all named after the app.
     */
    private static void showNotification(Context context, String message) {
        String appName = context.getString(R.string.app_name);
        int defaults = 0;
        if (Storage.getInstance().isPushSoundEnabled(context))
            defaults |= Notification.DEFAULT_SOUND;
        if (Storage.getInstance().isPushVibrateEnabled(context))
            defaults |= Notification.DEFAULT_VIBRATE;
        String channelId = "push" + defaults;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
            if ((defaults & Notification.DEFAULT_SOUND) == 0)
                channel.setSound(null, null);
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            manager.createNotificationChannel(channel);
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        manager.notify(1, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
