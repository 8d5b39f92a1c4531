/*
 * Drives the account settings screen, reached through the game list and the settings screen, and
 * checks each change against the test server's copy of the user. The form test first submits
 * refused combinations and confirms that neither the local user nor the server changed, then
 * submits a valid one that must close the screen and reach the server. The picture test pauses and
 * resumes the screen around the picker, so the chosen avatar must show on return. The Facebook
 * test depends on system properties set before the screen opens and cleared after each test along
 * with the active session.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.Storage;

public class AccountSettingsTest extends ScreenTestBase {

    @After
    public void signOutOfFacebook() {
        System.clearProperty("facebook.account.id");
        System.clearProperty("facebook.account.name");
        Session.setActiveSession(null);
    }

    /** The account screen as a person reaches it: game list, settings, account. */
    private ActivityController<AccountSettingsActivity> openAccount() {
        GameListActivity gameList = Robolectric.buildActivity(GameListActivity.class).setup().get();
        gameList.startSettingsIntent(null);
        SettingsActivity settings = next(gameList, SettingsActivity.class);
        tap(settings, R.id.account_settings_button);
        // The settings screen starts the account screen, so wait for that start before taking its
        // intent; building from that intent keeps whatever extras settings put on it.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AccountSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    private static String email(long userId) {
        JsonObject user = serverUser(userId);
        // A JSON null email is returned as Java null, because calling getAsString on a JSON null
        // would throw.
        return user.get("email").isJsonNull() ? null : user.get("email").getAsString();
    }

    private static String refusal(AccountSettingsActivity account, String first, String second) {
        type(account, R.id.newPasswordEditText, first);
        type(account, R.id.repeatPasswordEditText, second);
        account.updateAccountInformation(null);
        // A refused form must leave the screen open; the message of the latest alert dialog is
        // returned for comparison.
        assertFalse(account.isFinishing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void emailAndPasswordChangeOnlyWhenTheFormIsRight() {
        User me = logIn("acc");
        String oldEmail = email(me.getUserId());
        AccountSettingsActivity account = openAccount().get();

        type(account, R.id.emailEditText, "new@mail.test");
        // The first two refusals keep the valid new address in place, so their messages come from
        // the password checks alone; only the third makes the address itself invalid.
        assertEquals(context.getString(R.string.passwords_does_not_match), refusal(account, "abcde", "abcdx"));
        assertEquals(context.getString(R.string.password_must_contain_at_least_5_characters), refusal(account, "abc", "abc"));
        type(account, R.id.emailEditText, "not an address");
        assertEquals(context.getString(R.string.please_provide_a_valid_email_address), refusal(account, "", ""));
        // Nothing from the refused forms is kept.
        assertEquals(oldEmail, RumbleDataSource.getInstance().readUser().getEmail());
        // Settling first means any request a refused form had queued has run before the server
        // copy is read.
        settle();
        assertEquals(oldEmail, email(me.getUserId()));

        type(account, R.id.emailEditText, "new@mail.test");
        type(account, R.id.newPasswordEditText, "newpass");
        type(account, R.id.repeatPasswordEditText, "newpass");
        account.updateAccountInformation(null);
        assertTrue(account.isFinishing());
        waitFor(() -> "new@mail.test".equals(email(me.getUserId())));
        JsonObject login = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("username", me.getUsername());
        // Logging in on the server with the encoded new password, then waiting for the stored
        // credentials, shows the change took effect; element 1 of the credentials array is
        // expected to hold the encoded password.
        user.addProperty("password", Random.getInstance().encode("newpass"));
        login.add("user", user);
        server.call("user/login", login);
        waitFor(() -> Random.getInstance().encode("newpass").equals(Storage.getInstance().getUserCredentials(context)[1]));
    }

    @Test
    public void pickedPictureShowsOnReturnAndThePremiumSetAsksForAnUpgrade() {
        User me = logIn("pic");
        ActivityController<AccountSettingsActivity> controller = openAccount();
        AccountSettingsActivity account = controller.get();
        settle();

        tap(account, R.id.femaleAvatarImageView);
        // The screen is paused while the picker runs and resumed after the picker finishes, as
        // when a person returns to it; the chosen picture must be showing right after the resume.
        controller.pause();
        SelectProfilePictureActivity picker = next(account, SelectProfilePictureActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.avatarsGridView);
        // Grid position 6 is expected to yield avatar id 1007, checked as the very same cached
        // bitmap on screen and as the id on the server.
        grid.performItemClick(grid, 6, 6);
        assertTrue(picker.isFinishing());
        controller.resume();
        ImageView avatar = (ImageView) account.findViewById(R.id.avatarImageView);
        assertSame(Avatar.userSpecificAvatar(1007, context), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        waitFor(() -> serverUser(me.getUserId()).get("avatarId").getAsInt() == 1007);

        // The third set is for premium only: the upgrade prompt opens the store page.
        tap(account, R.id.halloweenAvatarImageView);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Rumble Premium"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent store = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Rumble.getPremiumURL(), store.getDataString());
    }

    @Test
    public void connectingFacebookUsesItsPictureAndTheConnectionIsRestoredLater() {
        User me = logIn("fb");
        // The Facebook id is built from the user id, so each test user gets a distinct one.
        String fbId = "1000" + me.getUserId();
        System.setProperty("facebook.account.id", fbId);
        System.setProperty("facebook.account.name", "Face Book");
        ActivityController<AccountSettingsActivity> controller = openAccount();
        AccountSettingsActivity account = controller.get();
        assertEquals(View.GONE, account.findViewById(R.id.account_settings_facebookrow).getVisibility());

        // The toggle first asks for confirmation; only after the positive answer should the hidden
        // Facebook row appear and the server record the id and the picture choice.
        tap(account, R.id.accountsettings_fb_avatar_enabledtoggle);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect to Facebook", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> account.findViewById(R.id.account_settings_facebookrow).getVisibility() == View.VISIBLE);
        waitFor(() -> serverUser(me.getUserId()).has("facebookId"));
        JsonObject stored = serverUser(me.getUserId());
        assertEquals(fbId, stored.get("facebookId").getAsString());
        assertTrue(stored.get("useFacebookImage").getAsBoolean());
        // Both pictures are the Facebook one, fetched from this machine.
        for (int id : new int[] { R.id.facebookAvatarImageView, R.id.avatarImageView }) {
            String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) account.findViewById(id));
            // The URI is passed as the failure message, so a wrong address shows up in the report.
            assertTrue(uri, uri.startsWith("http://127.0.0.1:") && uri.contains("/" + fbId + "/picture"));
        }

        // Later, in a fresh process, the screen restores the stored connection.
        controller.pause().stop().destroy();
        // Clearing the active session after destroying the screen leaves only stored state, so the
        // reopened screen must rebuild the connection from it.
        Session.setActiveSession(null);
        AccountSettingsActivity again = openAccount().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.account_settings_facebookrow).getVisibility());
        assertTrue(((ToggleButton) again.findViewById(R.id.accountsettings_fb_avatar_enabledtoggle)).isChecked());
    }
}
