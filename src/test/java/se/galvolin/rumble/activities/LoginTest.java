/*
 * Walks the login screen through an empty password, a wrong password, an unknown name and the
 * right credentials. Each failure must show the login error dialog, and success must open the game
 * list and store the user.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.util.Random;

public class LoginTest extends ScreenTestBase {

    @Test
    public void logInWithNameAndPassword() {
        String name = "login" + System.nanoTime();
        // The server holds the password as Random's encoding of "secret". Typing the plain
        // "secret" below must therefore log in.
        server.addUser(name, Random.getInstance().encode("secret"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An empty field: nothing happens.
        type(login, R.id.usernameEditText, name);
        tapText(login, R.string.label_log_in);
        settle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.passwordEditText, "wrong");
        tapText(login, R.string.label_log_in);
        assertError(R.string.wrong_password);

        type(login, R.id.usernameEditText, "nobody" + System.nanoTime());
        tapText(login, R.string.label_log_in);
        assertError(R.string.unknown_username);

        type(login, R.id.usernameEditText, name);
        type(login, R.id.passwordEditText, "secret");
        tapText(login, R.string.label_log_in);
        next(login, GameListActivity.class);
        assertEquals(name, RumbleDataSource.getInstance().readUser().getUsername());
    }

    /**
     * Each failure must be a dialog titled with the login error string and carrying the given
     * message. Pressing positive closes it before the next try.
     */
    private void assertError(int message) {
        AlertDialog dialog = shownDialog();
        assertEquals(context.getString(R.string.login_error), shadowOf(dialog).getTitle().toString());
        assertEquals(context.getString(message), shadowOf(dialog).getMessage().toString());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
    }
}
