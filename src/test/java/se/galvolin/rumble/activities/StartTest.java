/*
 * Covers the routes out of the splash screen. A fresh install goes to login, and stored
 * credentials go straight to the game list. A device already registered to an account offers that
 * account. An unreachable server gives a connection error, and an app below the server's minimum
 * version must upgrade. Each server setting or property changed here is put back in a finally
 * block.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;

public class StartTest extends ScreenTestBase {

    @Test
    public void freshInstallEndsOnTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
    }

    @Test
    public void storedCredentialsLogInByThemselves() {
        String name = "auto" + System.nanoTime();
        registerAndLogIn(name, "secret");
        // Clearing the in-memory user leaves only the stored credentials, so reaching the game
        // list shows the splash logged in from them.
        RumbleDataSource.getInstance().setUser(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, GameListActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());
    }

    @Test
    public void aUsedDeviceOffersItsAccount() {
        String name = "dev" + System.nanoTime();
        JsonObject user = new JsonObject();
        user.addProperty("username", name);
        user.addProperty("password", "hash");
        // Registering with this device's ANDROID_ID is what makes the splash offer this account on
        // startup.
        user.addProperty("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        JsonObject req = new JsonObject();
        req.add("user", user);
        server.call("user/register", req);
        String offer = context.getString(R.string.this_device_have_previously_been_used_by_user__do_you_want_to_use_this_account, name);

        // Cancel: the login screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals(offer, shadowOf(dialog).getMessage().toString());
        // Declining leads to the login screen; a second splash then shows the same offer again.
        answer(dialog, AlertDialog.BUTTON_NEGATIVE);
        next(splash, LoginActivity.class);

        // OK: logged in as that user.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        dialog = shownDialog();
        assertEquals(offer, shadowOf(dialog).getMessage().toString());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        next(splash, GameListActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());
    }

    @Test
    public void noServerMeansConnectionErrorAndClose() {
        String url = System.getProperty("rumble.server");
        // A local port with nothing listening makes startup fail to connect. The 60-second wait
        // gives the attempt time to give up before the splash closes with a toast and opens no
        // next screen.
        System.setProperty("rumble.server", "http://127.0.0.1:1");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(waitFor(splash::isFinishing, 60000));
            assertEquals(context.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
        } finally {
            System.setProperty("rumble.server", url);
        }
    }

    @Test
    public void anOldVersionMustUpgrade() {
        // A minimum far above the app's version forces the update dialog. Accepting it opens the
        // store page ending in this package's id and closes the splash. The minimum is reset to
        // null so other tests can start normally.
        server.setMinimumVersion("99.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog dialog = shownDialog();
            assertEquals(context.getString(R.string.rumble_needs_an_update), shadowOf(dialog).getTitle().toString());
            answer(dialog, AlertDialog.BUTTON_POSITIVE);
            Intent market = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertTrue(market.getData().toString().endsWith("id=" + context.getPackageName()));
            assertTrue(splash.isFinishing());
        } finally {
            server.setMinimumVersion(null);
        }
    }
}
