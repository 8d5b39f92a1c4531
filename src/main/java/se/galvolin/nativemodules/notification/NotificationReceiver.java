package se.galvolin.nativemodules.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Fired by the alarm set in NotificationHelper.queueAlarm. It builds the notification from the
 * intent extras and posts it.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "Unity";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pending intent for tapping the notification/going back to the app
        PackageManager pm = context.getPackageManager();
        // Tapping opens the app's launcher activity. With request code 0 and no other flags, every
        // notification shares this one PendingIntent (immutable, as Android 12 on requires a choice).
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        PendingIntent onTapPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder;

        // A missing extra reads as 0, which is the standard layout.
        int notificationType = intent.getIntExtra("intentCustomType", 0);

        switch (notificationType) {
            case 0:
                builder = NotificationBuildHelper.getStandardNotification(context, intent, onTapPendingIntent);
                break;

            case 1:
                builder = NotificationBuildHelper.getCustomNotification(context, intent, onTapPendingIntent);
                break;

            default:
                Log.e(LOG_TAG, "No implementation for notification type " + notificationType + ". Sending standard notification instead.");
                builder = NotificationBuildHelper.getStandardNotification(context, intent, onTapPendingIntent);
                break;
        }

        notify(context, intent, builder);
    }

    private void notify(Context context, Intent intent, NotificationCompat.Builder builder) {
        // remove request code from list of set alarm codes
        if (intent.hasExtra("intentRequestCode")) {
            int requestCode = intent.getIntExtra("intentRequestCode", 0);
            RequestCodeHelper.removeRequestCode(context, String.valueOf(requestCode));
        }

        // The ID comes from the current time so each notification gets its own slot instead of
        // replacing the last one. The cast keeps only the low 32 bits of the millisecond count.
        int notificationId = (int) Calendar.getInstance().getTimeInMillis();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // build and send notification
        mNotifyMgr.notify(notificationId, builder.build());

        Log.d(LOG_TAG, "Notification sent.");
    }
}
