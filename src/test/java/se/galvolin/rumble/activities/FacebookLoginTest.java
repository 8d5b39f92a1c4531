/*
 * Covers logging in through Facebook. A new Facebook identity is asked for a user name, a taken
 * name is refused and the name is asked for again, and after logout the same identity goes
 * straight to the game list. The second test stores a publish refusal and a token that expires an
 * hour ahead, then checks that the splash screen's session restore keeps the refusal and leaves
 * Facebook disabled. The identity comes from system properties that are cleared after each test.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.util.Storage;

public class FacebookLoginTest extends ScreenTestBase {

    @After
    public void signOutOfFacebook() {
        System.clearProperty("facebook.account.id");
        System.clearProperty("facebook.account.name");
    }

    @Test
    public void newThenKnownFacebookUser() {
        // Names and ids carry the nanosecond clock, so each run uses values not already on the
        // server.
        String taken = "taken" + System.nanoTime(), name = "fb" + System.nanoTime(), fbId = "1000" + System.nanoTime();
        server.addUser(taken, "x");
        System.setProperty("facebook.account.id", fbId);
        System.setProperty("facebook.account.name", "Test User");

        // New: asked for a user name; a taken one asks again; then registered.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_bt_fblogin);
        // The first prompt follows an unknown-user error; answering it with a taken name brings an
        // already-exists error and a second prompt.
        pickName(R.string.unknown_username, taken);
        pickName(R.string.user_already_exists, name);
        next(login, GameListActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());
        assertEquals(fbId, RumbleDataSource.getInstance().readUser().getFacebookId());

        // Known: straight to the game list.
        RumbleDataSource.getInstance().logout(context);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_bt_fblogin);
        next(login, GameListActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());
    }

    @Test
    public void storedPublishRefusalOutlastsARestoredSession() {
        System.setProperty("facebook.account.id", "1000" + System.nanoTime());
        System.setProperty("facebook.account.name", "Test User");
        registerAndLogIn("refused" + System.nanoTime(), "secret");
        Storage.getInstance().setFacebookPublishCancelled(context, true);
        RumbleDataSource.getInstance().setFbToken(context, "token");
        // The expiry is an hour ahead, so the token is unexpired when the splash starts.
        Storage.getInstance().setFbExpires(context, System.currentTimeMillis() + 3600000);
        // Started again while still logged in: the splash restores the session without publish_actions.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Storage.getInstance().isFacebookPublishCancelled(context));
        assertFalse(Storage.getInstance().isFacebookEnabled(context));
    }

    /** The error is shown over the user-name prompt: close it, then type the name and tap OK. */
    private void pickName(int error, String username) {
        AlertDialog alert = shownDialog();
        assertEquals(context.getString(error), shadowOf(alert).getMessage().toString());
        answer(alert, AlertDialog.BUTTON_POSITIVE);
        AlertDialog prompt = shownDialog();
        assertEquals(context.getString(R.string.login_user_text_register_facebook), shadowOf(prompt).getMessage().toString());
        // The dialog's views are searched for the first text field to type the name into.
        findEditText(prompt.getWindow().getDecorView()).setText(username);
        answer(prompt, AlertDialog.BUTTON_POSITIVE);
    }

    private static EditText findEditText(View view) {
        // Searches depth-first, checking the view itself and then each child in order; returns the
        // first EditText found, or null when the tree has none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
