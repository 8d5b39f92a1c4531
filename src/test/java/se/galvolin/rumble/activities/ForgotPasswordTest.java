/*
 * Drives the forgot-password screen, opened from the login screen, against the test server. A
 * registered email gets the email-sent message and an unknown one gets the no-user message, each
 * checked in a dialog.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;

public class ForgotPasswordTest extends ScreenTestBase {

    @Test
    public void knownAndUnknownEmail() {
        // The nanosecond suffix keeps this email and username apart from any earlier run's, so
        // that only this user matches the reset.
        String email = "forgot" + System.nanoTime() + "@mail.test";
        JsonObject user = new JsonObject();
        user.addProperty("username", "forgot" + System.nanoTime());
        user.addProperty("password", "x");
        user.addProperty("email", email);
        JsonObject req = new JsonObject();
        req.add("user", user);
        server.call("user/register", req);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tapText(login, R.string.label_forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        type(forgot, R.id.emailEditText, email);
        tapText(forgot, R.string.label_reset_password);
        said(R.string.an_email_has_been_sent_to_your_email_address_with_a_link_to_your_new_password);

        type(forgot, R.id.emailEditText, "nobody@mail.test");
        tapText(forgot, R.string.label_reset_password);
        said(R.string.no_user_found_with_this_email_address);
    }

    /**
     * Checks that the latest shown dialog has the given string resource as its message. It then
     * presses the neutral button, so that the next reset attempt starts with that dialog closed.
     */
    private void said(int message) {
        AlertDialog dialog = shownDialog();
        assertEquals(context.getString(message), shadowOf(dialog).getMessage().toString());
        answer(dialog, AlertDialog.BUTTON_NEUTRAL);
    }
}
