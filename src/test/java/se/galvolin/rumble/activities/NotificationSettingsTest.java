package se.galvolin.rumble.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Storage;

public class NotificationSettingsTest extends ScreenTestBase {

    @Test
    public void togglesAreKeptAndPushRegistersTheDeviceWithTheServer() {
        // The push service gives the device its id while nobody is logged in: nothing reaches the server yet.
        String token = "push" + System.nanoTime();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(context.getPackageName()).putExtra("registration_id", token));
        settle();
        User me = logIn("push");
        assertNull(server.getDeviceToken(me.getUserId()));

        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ToggleButton push = (ToggleButton) screen.findViewById(R.id.notificationsettings_enabledToggleButton);
        assertTrue(push.isChecked());
        tap(screen, R.id.notificationsettings_enabledToggleButton);
        assertFalse(Storage.getInstance().isPushEnabled(context));
        settle();
        assertNull(server.getDeviceToken(me.getUserId()));
        tap(screen, R.id.notificationsettings_enabledToggleButton);
        assertTrue(Storage.getInstance().isPushEnabled(context));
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
}
