/*
 * Opens the game list, settings and account settings in turn, then logs out. All three screens
 * must finish, the splash must lead to the login screen, and no stored user may remain.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;

public class LogoutTest extends ScreenTestBase {

    @Test
    public void logOutClosesEverythingAndStaysOut() {
        registerAndLogIn("out" + System.nanoTime(), "secret");
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        tapText(list, R.string.label_settings);
        SettingsActivity settings = next(list, SettingsActivity.class);
        tap(settings, R.id.account_settings_button);
        AccountSettingsActivity account = next(settings, AccountSettingsActivity.class);

        tapText(account, R.string.label_log_out);
        SplashActivity splash = next(account, SplashActivity.class);
        assertTrue(list.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(account.isFinishing());

        // Splash must move on to the login screen, and readUser must return null once logged out.
        next(splash, LoginActivity.class);
        assertNull(RumbleDataSource.getInstance().readUser());
    }
}
