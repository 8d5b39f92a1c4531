/*
 * Checks that a username written through LegacyDataMigrator under a Unity activity is found by the
 * app at startup, which then opens the login screen and raises GameListActivity.showMigration. It
 * also checks that logging in as a new server user makes the migrator read back that name and an
 * autologin flag of true. The static showMigration is cleared before the run and again in finally,
 * so the test neither depends on nor leaks into other tests.
 */
package se.galvolin.rumble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.activities.GameListActivity;
import se.galvolin.rumble.activities.LoginActivity;
import se.galvolin.rumble.activities.SplashActivity;

/** Unity reads and writes the app's preferences through LegacyDataMigrator, with its activity set. */
public class LegacyDataMigratorTest extends ScreenTestBase {

    @Test
    public void unityAndTheAppShareThePreferences() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        new LegacyDataMigrator().setPreferenceString("USERNAME", "unityplayer");
        // Cleared first so the assertion below shows that the splash path set the flag, not an
        // earlier test.
        GameListActivity.showMigration = false;
        try {
            // The app finds the Unity-era user: logged out, so the login screen, with the migration notice due.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            LoginActivity login = next(splash, LoginActivity.class);
            assertTrue(GameListActivity.showMigration);

            // nanoTime modulo 100000 gives a suffix from 0 to 99999, so repeated runs against the
            // same server rarely reuse a name.
            String name = "migrated" + System.nanoTime() % 100000;
            server.addUser(name, Random.getInstance().encode("secret1"));
            type(login, R.id.usernameEditText, name);
            type(login, R.id.passwordEditText, "secret1");
            ArrayList<View> views = new ArrayList<View>();
            // Collects every view that findViewsWithText matches against the log-in label, then
            // clicks only the Buttons, since other views can carry the same text.
            login.getWindow().getDecorView().findViewsWithText(views, login.getString(R.string.label_log_in), View.FIND_VIEWS_WITH_TEXT);
            for (View v : views)
                if (v instanceof Button)
                    v.performClick();
            // Login finishes asynchronously; the test waits until an activity start is recorded
            // before asking which one it was.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(GameListActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());

            // A fresh migrator reads the preferences the app's login just wrote.
            LegacyDataMigrator unity = new LegacyDataMigrator();
            assertEquals(name, unity.getPreferenceString("USERNAME", null));
            assertTrue(unity.getPreferenceBoolean("AUTOLOGIN", false));
        } finally {
            GameListActivity.showMigration = false;
        }
    }
}
