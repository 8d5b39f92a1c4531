/*
 * Tests push notifications in Robolectric. The settings toggles are stored and read back by a new
 * screen. Turning push off and on unregisters and registers with the push service, and the device
 * id reaches the server only once a user is logged in. The second test sends an incoming push and
 * checks the posted notification and its channel, silent but still vibrating once sound is turned
 * off.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Storage;

public class NotificationSettingsTest extends ScreenTestBase {

    @Test
    public void togglesAreKeptAndPushRegistersTheDeviceWithTheServer() {
        // Set before any registering, so the REGISTER request below carries this as its sender
        // extra.
        System.setProperty("rumble.c2dm.sender", "rumble@push.test");
        // The push service gives the device its id while nobody is logged in: nothing reaches the server yet.
        String token = "push" + System.nanoTime();
        // Broadcasts the registration answer with the token for this app's package while nobody is
        // logged in.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(context.getPackageName()).putExtra("registration_id", token));
        settle();
        User me = logIn("push");
        // The token received while logged out must not yet be on the server for the new user.
        assertNull(server.getDeviceToken(me.getUserId()));

        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ToggleButton push = (ToggleButton) screen.findViewById(R.id.notificationsettings_enabledToggleButton);
        assertTrue(push.isChecked());
        tap(screen, R.id.notificationsettings_enabledToggleButton);
        assertFalse(Storage.getInstance().isPushEnabled(context));
        settle();
        // With push off, settle lets any pending work run, and the server must still have no
        // token.
        assertNull(server.getDeviceToken(me.getUserId()));
        tap(screen, R.id.notificationsettings_enabledToggleButton);
        assertTrue(Storage.getInstance().isPushEnabled(context));
        // Off and on again: the push service is asked to drop the id, then for one.
        ShadowApplication pushService = shadowOf((Application) context);
        // Started services are taken in order: first UNREGISTER, then the REGISTER request to
        // com.google.android.gsf with the sender and a PendingIntent under "app".
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", pushService.getNextStartedService().getAction());
        Intent request = pushService.getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals("rumble@push.test", request.getStringExtra("sender"));
        assertTrue(request.getParcelableExtra("app") instanceof PendingIntent);
        // Registering again while logged in ends with the token from the earlier broadcast stored
        // on the server.
        waitFor(() -> token.equals(server.getDeviceToken(me.getUserId())));

        tap(screen, R.id.notificationsettings_soundToggleButton);
        assertFalse(Storage.getInstance().isPushSoundEnabled(context));
        tap(screen, R.id.notificationsettings_vibrationToggleButton);
        assertFalse(Storage.getInstance().isPushVibrateEnabled(context));
        tap(screen, R.id.notificationsettings_vibrationToggleButton);
        assertTrue(Storage.getInstance().isPushVibrateEnabled(context));

        tap(screen, R.id.notificationsettings_doneButton);
        assertTrue(screen.isFinishing());
        // Kept for the next visit.
        NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.notificationsettings_soundToggleButton)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.notificationsettings_enabledToggleButton)).isChecked());
    }

    /**
     * Sends a RECEIVE broadcast with the message and returns the only posted notification. The
     * test fails if the count is anything but one.
     */
    private Notification push(String message) {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context.getPackageName()).putExtra("message", message));
        // Idling the main looper delivers the broadcast and runs what it posts before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushPostsANotificationThatSoundsAndVibratesAsChosen() {
        Notification shown = push("Ann played");
        assertEquals("Rumble", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann played", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Sound and vibration are read from the notification's channel. Both are on before any
        // toggle is changed.
        NotificationChannel channel = notifications().getNotificationChannel(shown.getChannelId());
        assertEquals("Rumble", channel.getName().toString());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());

        // Sound off: the next push is silent but still vibrates.
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        tap(screen, R.id.notificationsettings_soundToggleButton);
        shown = push("Bob played");
        assertEquals("Bob played", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        channel = notifications().getNotificationChannel(shown.getChannelId());
        assertNull(channel.getSound());
        // Sound is checked both on the channel and in the notification's defaults bits, so neither
        // of them plays a sound.
        assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
        assertTrue(channel.shouldVibrate());
    }
}
