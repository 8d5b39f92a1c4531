/*
 * Schedules, cancels and configures local notifications for a calling Activity. Scheduling puts
 * all display data into extras of an explicit intent to NotificationReceiver. That intent is
 * wrapped in a broadcast PendingIntent keyed by the request code and handed to AlarmManager; when
 * the alarm fires, the receiver builds the notification from those extras. Each scheduled request
 * code is also appended to a comma-separated list kept by RequestCodeHelper, which the cancel
 * methods read to rebuild matching PendingIntents and remove alarms. Channel methods act only on
 * Android 8.0 and later. Channel IDs are the decimal string of the int ID, the same string
 * scheduling stores in intentExtraChannel.
 */
package se.galvolin.nativemodules.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Calendar;

public class NotificationHelper {
    private static final String LOG_TAG = "Unity";

    /**
     * Schedule a notification
     * @param activity Current activity
     * @param timeInSeconds From now in seconds - 0 to disable notification
     * @param header Notification header/title
     * @param message Notification message
     * @param largeIcon Large icon name
     */
    public static void scheduleNotification(Activity activity, int channelID, int requestCode, int timeInSeconds, String header, String message, String iconColor, String largeIcon, String sound) {
        // A delay of 0 returns before anything is queued or recorded; any other value, even a
        // negative one, is added to the current time.
        if (timeInSeconds == 0)
            return;

        Intent notificationIntent = getStandardNotificationIntent(activity, String.valueOf(channelID), requestCode, header, message, sound);
        // Type 0 makes the receiver build the standard notification.
        notificationIntent.putExtra("intentCustomType", 0);
        notificationIntent.putExtra("intentIconColor", iconColor);
        // An empty or null large icon name leaves the notification without a large icon.
        notificationIntent.putExtra("intentIconLarge", largeIcon);

        // The same request code also identifies the alarm when it is cancelled, so each concurrent
        // notification needs its own code.
        queueAlarm(activity, notificationIntent, timeInSeconds, requestCode);
    }

    /**
     * Schedule a custom notification
     * @param activity Current activity
     * @param timeInSeconds From now in seconds - 0 to disable notification
     * @param header Notification header/title
     * @param message Notification message
     * @param customLayoutType Custom layout type
     * @param headerColor Header text color
     * @param messageColor Message text color
     * @param customBackground Custom layout background image
     * @param customBackgroundExpanded Custom layout expanded background image
     */
    public static void scheduleCustomNotification(Activity activity,
                                                  int channelID,
                                                  int requestCode,
                                                  int timeInSeconds,
                                                  String header,
                                                  String message,
                                                  int customLayoutType,
                                                  String headerColor,
                                                  String messageColor,
                                                  String customBackground,
                                                  String customBackgroundExpanded,
                                                  String sound) {
        if (timeInSeconds == 0)
            return;

        Intent notificationIntent = getStandardNotificationIntent(activity, String.valueOf(channelID), requestCode, header, message, sound);
        // The receiver builds the custom layout only for type 1; any other value falls back to the
        // standard notification with an error log.
        notificationIntent.putExtra("intentCustomType", customLayoutType);
        notificationIntent.putExtra("intentHeaderColor", headerColor);
        notificationIntent.putExtra("intentMessageColor", messageColor);
        notificationIntent.putExtra("intentCustomBackground", customBackground);
        // An empty or null expanded background means no expanded view is shown.
        notificationIntent.putExtra("intentCustomBackgroundExpanded", customBackgroundExpanded);

        queueAlarm(activity, notificationIntent, timeInSeconds, requestCode);
    }

    /**
     * Pre-build standard notification intent
     */
    private static Intent getStandardNotificationIntent(Activity activity, String channelId, int requestCode, String header, String message, String sound) {
        // Intents to the same component compare equal regardless of extras, which lets the cancel
        // methods rebuild a matching PendingIntent from a bare intent.
        Intent notificationIntent = new Intent(activity, NotificationReceiver.class);
        notificationIntent.putExtra("intentExtraHeader", header);
        notificationIntent.putExtra("intentExtraMessage", message);
        notificationIntent.putExtra("intentExtraChannel", channelId);
        // The receiver reads this back to remove the code from the saved list once the alarm has
        // fired.
        notificationIntent.putExtra("intentRequestCode", requestCode);
        notificationIntent.putExtra("intentSoundResource", sound);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return notificationIntent;
    }

    /**
     * Create a new notification channel
     */
    public static void createNotificationChannel(Activity activity, int channelID, String channelName, int importance, String color, String sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel with this ID exists, Android keeps its sound, light and vibration
            // settings; to change them the channel must be deleted and created again.
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(channelID), channelName, importance);
            notificationChannel.enableLights(true);
            // color must be a string parseColor accepts, such as "#00FF00", or this throws before
            // the channel is created.
            notificationChannel.setLightColor(Color.parseColor(color));
            notificationChannel.enableVibration(true);

            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // A null or empty sound name gives no URI, and the device's default notification sound
            // is used instead.
            Uri soundUri = NotificationUtils.getSound(activity, sound);
            if (soundUri != null) {
                notificationChannel.setSound(soundUri, attributes);
            } else {
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
            }

            getNotificationManager(activity).createNotificationChannel(notificationChannel);

            Log.d(LOG_TAG, "Created notificationChannel. ID: " + channelID + ", name: " + channelName + ", importance: " + importance);
        } else {
            Log.d(LOG_TAG, "Did not create notification channel. Tried to create on a device under API level 26.");
        }
    }

    /**
     * Open notification channel settings
     */
    public static void openNotificationChannelSettings(Activity activity, int channelId) {
        // The per-channel settings screen exists only from API 26; below that this only logs a
        // warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, String.valueOf(channelId));
            activity.startActivity(intent);
        } else {
            Log.w(LOG_TAG, "Tried to open notification channel settings, but the current Android OS is less than API 26. Did nothing.");
        }
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // From API 26 the package extra is used. On API 21 to 25 the settings screen reads the
        // "app_package" and "app_uid" extras. Below 21 the general app details screen is opened
        // through a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            Log.d(LOG_TAG, "Android version lower than 5, will open application settings instead of app notification settings");
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        }

        activity.startActivity(intent);
    }

    /**
     * Delete a notification channel
     */
    public static void deleteNotificationChannel(Activity activity, int channelID) {
        // Below API 26 there are no channels, so nothing happens and nothing is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(activity).deleteNotificationChannel(String.valueOf(channelID));
        }
    }

    /**
     * Cancel all notifications
     */
    public static void cancelAllNotifications(Activity activity) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Clearing shown notifications does not stop alarms that have not fired yet, so those are
        // cancelled one by one from the stored list.
        String notificationRequestCodes = RequestCodeHelper.getRequestCodes(activity);

        // Splitting an empty string yields one empty element, which getIntValue would turn into
        // request code 0, so the empty case is handled separately.
        if (!notificationRequestCodes.equals("")) {
            String[] splitRequestCodes = notificationRequestCodes.split(",");

            for (String requestCodeStr : splitRequestCodes) {
                int requestCode = RequestCodeHelper.getIntValue(requestCodeStr);
                // A bare intent with the same component and request code matches the scheduled
                // PendingIntent even without extras. For example, a stored list "3,8" cancels the
                // alarms with codes 3 and 8.
                PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode, new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(intentForNotification);
                Log.d(LOG_TAG, "Cancelled alarm with requestCode " + requestCode);
            }
        } else {
            Log.d(LOG_TAG, "NotificationRequestCodes from SharedPrefs was empty, nothing to remove!");
        }
        // The whole list is cleared afterwards, whether or not any codes were found.
        RequestCodeHelper.removeSharedPrefCodes(activity);
    }

    /**
     * Cancel one notification
     */
    public static void cancelNotification(Activity activity, int requestCodeToRemove) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(requestCodeToRemove);
        // Shown notifications are cancelled by using the request code as the notification ID.
        String notificationRequestCodes = RequestCodeHelper.getRequestCodes(activity);
        if (!notificationRequestCodes.equals("")) {
            String[] splitRequestCodes = notificationRequestCodes.split(",");

            for (String requestCodeStr : splitRequestCodes) {
                int requestCode = RequestCodeHelper.getIntValue(requestCodeStr);
                // If a code was scheduled more than once, it appears several times in the list,
                // and the same alarm is cancelled once per copy.
                if (requestCode == requestCodeToRemove) {
                    PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode, new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(intentForNotification);
                    Log.d(LOG_TAG, "Cancelled alarm with requestCode " + requestCode);
                }
            }
        } else {
            Log.d(LOG_TAG, "NotificationRequestCodes from SharedPrefs was empty, nothing to remove!");
        }
        // Every entry equal to this code is dropped, even when no alarm was matched above.
        RequestCodeHelper.removeRequestCode(activity, String.valueOf(requestCodeToRemove));
    }

    /**
     * Used by all schedule-notification methods to queue a new notification
     */
    private static void queueAlarm(Activity activity, Intent notificationIntent, int timeInSeconds, int requestCode) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code.
        // set() then replaces that earlier alarm, so rescheduling a code delivers only the newest
        // data.
        PendingIntent intentForNotification = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        // For example, 90 seconds puts the alarm 90,000 ms after the current wall-clock time;
        // RTC_WAKEUP wakes the device, though from API 19 set() may deliver it late.
        calendar.add(Calendar.SECOND, timeInSeconds);
        long alarmTime = calendar.getTimeInMillis();

        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, alarmTime, intentForNotification);

        // The code is appended on every call, so rescheduling a code adds it to the list again.
        RequestCodeHelper.addRequestCode(activity, "" + requestCode);
        Log.i(LOG_TAG, "Set notification alarm with requestCode " + requestCode);
    }

    /**
     * Get the Android notification manager
     */
    private static NotificationManager getNotificationManager(Activity activity) {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
