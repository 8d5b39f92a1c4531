/*
 * Drives the notification helpers through Robolectric the way Unity and the alarm service would.
 * Scheduling sets wake-up alarms and records request codes, and firing an alarm then idling the
 * main looper makes the receiver post the notification. Cancelling removes alarms, codes and
 * posted notifications. The first test checks channel and notification colours, content, the
 * custom layout, the settings intents and channel deletion. The second checks that a malformed
 * colour throws, both when a channel is created and when an alarm is delivered.
 */
package se.galvolin.nativemodules.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import se.galvolin.rumble.R;

/**
 * Unity calls NotificationHelper's statics with its activity; the alarm service then delivers the
 * alarm to NotificationReceiver. The test does those two hosts' parts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationModuleTest {
    /**
     * One built and set-up activity stands in for Unity's; its alarm and notification services are
     * shadowed so alarms can be read and fired and posted notifications counted.
     */
    private final Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) unity.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager nm = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager posted = shadowOf(nm);

    /**
     * Fires the earliest scheduled alarm and runs the main looper, so the receiver's work is done
     * before the caller asserts.
     */
    private void deliverNextAlarm() {
        // The receiver numbers notifications by the millisecond it posts them in.
        long posting = System.currentTimeMillis();
        // Spins until the millisecond changes, so two deliveries in one test never get the same
        // number; a shared number would replace the first notification and leave posted.size() at
        // 1.
        while (System.currentTimeMillis() == posting)
            Thread.yield();
        // The earliest alarm goes first, so the first call delivers the 60 s alarm and the second
        // call the 120 s one.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationsArePostedWhenTheAlarmFires() {
        NotificationHelper.createNotificationChannel(unity, 7, "Turns", NotificationManager.IMPORTANCE_DEFAULT, "#00FF00", "");
        // "#00FF00" is parsed with full alpha, giving 0xFF00FF00.
        assertEquals(0xFF00FF00, nm.getNotificationChannel("7").getLightColor());

        long now = System.currentTimeMillis();
        NotificationHelper.scheduleNotification(unity, 7, 11, 60, "Your turn", "Ann played", "#FF8800", "", "");
        // A delay of 0 queues nothing: only the 60 s and 120 s alarms are counted below, and code
        // 99 is not recorded.
        NotificationHelper.scheduleNotification(unity, 7, 99, 0, "never", "never", "#FF8800", "", "");
        NotificationHelper.scheduleCustomNotification(unity, 7, 12, 120, "Come back", "A new board", 1,
                "#112233", "#445566", "notification_custom_icon", "", "");
        List<ShadowAlarmManager.ScheduledAlarm> queued = alarms.getScheduledAlarms();
        assertEquals(2, queued.size());
        assertEquals(AlarmManager.RTC_WAKEUP, queued.get(0).getType());
        // The trigger time is now plus the delay in milliseconds, 60 * 1000 = 60000, with 5 s of
        // slack for the calls in between.
        assertTrue(Math.abs(queued.get(0).getTriggerAtMs() - (now + 60000)) < 5000);
        // Codes are kept comma-joined in the order they were scheduled.
        assertEquals("11,12", RequestCodeHelper.getRequestCodes(unity));

        deliverNextAlarm();
        Notification standard = posted.getAllNotifications().get(0);
        assertEquals("Your turn", standard.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann played", standard.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // "#FF8800" becomes 0xFFFF8800.
        assertEquals(0xFFFF8800, standard.color);
        assertEquals("7", standard.getChannelId());
        assertEquals(R.drawable.notification_icon, standard.getSmallIcon().getResId());
        Intent tap = shadowOf(standard.contentIntent).getSavedIntent();
        assertEquals("se.galvolin.rumble.activities.SplashActivity", tap.getComponent().getClassName());

        deliverNextAlarm();
        assertEquals(2, posted.size());
        List<Notification> both = posted.getAllNotifications();
        // The shadow's order is not relied on; the custom notification is whichever one is not the
        // standard one.
        Notification custom = both.get(both.get(0) == standard ? 1 : 0);
        // Applying the RemoteViews to a throwaway parent inflates the layout, so the header's text
        // and colour can be read.
        FrameLayout parent = new FrameLayout(unity);
        TextView header = (TextView) custom.contentView.apply(unity, parent).findViewById(R.id.header);
        assertEquals("Come back", header.getText().toString());
        assertEquals(0xFF112233, header.getCurrentTextColor());
        // Delivering an alarm removes its code, so after both deliveries none are left.
        assertEquals("", RequestCodeHelper.getRequestCodes(unity));

        // Cancel one, then all: the alarms go and the posted notifications are cleared.
        NotificationHelper.scheduleNotification(unity, 7, 21, 60, "a", "a", "#000000", "", "");
        NotificationHelper.scheduleNotification(unity, 7, 22, 60, "b", "b", "#000000", "", "");
        // Cancelling removes only that code's alarm and code.
        NotificationHelper.cancelNotification(unity, 21);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("22", RequestCodeHelper.getRequestCodes(unity));
        NotificationHelper.cancelAllNotifications(unity);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // cancelAll also clears the two notifications still posted from above.
        assertEquals(0, posted.size());

        NotificationHelper.openNotificationSettings(unity);
        Intent settings = shadowOf(unity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(unity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        NotificationHelper.openNotificationChannelSettings(unity, 7);
        // The channel id travels as the string form of the number.
        assertEquals("7", shadowOf(unity).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));

        NotificationHelper.deleteNotificationChannel(unity, 7);
        assertTrue(posted.isChannelDeleted("7"));
    }

    @Test
    public void aBadColourStringThrows() {
        // Creating a channel parses its colour at once, so a bad colour throws there.
        assertThrows(IllegalArgumentException.class,
                () -> NotificationHelper.createNotificationChannel(unity, 8, "Bad", NotificationManager.IMPORTANCE_LOW, "green-ish", ""));
        // Scheduling does not parse the colour; the failure only comes when delivery builds the
        // notification, and nothing is posted.
        NotificationHelper.scheduleNotification(unity, 8, 31, 60, "x", "y", "orange", "", "");
        assertThrows(IllegalArgumentException.class, this::deliverNextAlarm);
        assertEquals(0, posted.size());
    }
}
