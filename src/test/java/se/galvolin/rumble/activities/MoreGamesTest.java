/*
 * Checks the quiz card on the more-games screen. A friend registered for the quiz game is shown as
 * playing it. Once another friend invites me to that game, only the inviter is shown. The download
 * button opens a market link.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;

public class MoreGamesTest extends ScreenTestBase {
    /**
     * The application id used both when adding quizzer's application and when filtering friends by
     * app.
     */
    private static final int QUIZ_GAME = 4;

    /**
     * Makes friend a friend of me through the server's addFriend call.
     */
    private static void befriend(long me, long friend) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", me);
        JsonObject user = new JsonObject();
        user.addProperty("userId", friend);
        req.add("user", user);
        server.call("user/addFriend", req);
    }

    @Test
    public void theQuizCardShowsFriendsWhoPlayItThenItsInvitesAndOffersTheDownload() {
        // The modulo keeps the names short while still varying between runs.
        long quizzer = server.addUser("quizzer" + System.nanoTime() % 100000, "x");
        long inviter = server.addUser("inviter" + System.nanoTime() % 100000, "x");
        server.addApplication(quizzer, QUIZ_GAME);
        User me = logIn("more");
        befriend(me.getUserId(), quizzer);
        befriend(me.getUserId(), inviter);
        // The game list keeps the friend list that this screen reads.
        RumbleDataSource.getInstance().listFriends(result -> { });
        // Only quizzer has the quiz application, so the wait ends when the friend list read by the
        // card holds exactly that one friend.
        waitFor(() -> RumbleDataSource.getInstance().listFriendsWithApp(null, QUIZ_GAME).size() == 1);

        MoreGamesActivity card = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        settle();
        String text = visibleText(card);
        assertTrue(text, text.contains("quizzer") && text.contains(context.getString(R.string.quiz_card_text_is_playng_quizcross)));
        assertFalse(text.contains("inviter"));

        server.inviteToOtherGame(inviter, me.getUserId(), QUIZ_GAME);
        // A new screen is built so the card reads the server again, now with the invite.
        MoreGamesActivity invited = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
        waitFor(() -> visibleText(invited).contains("inviter"));
        assertTrue(visibleText(invited).contains(context.getString(R.string.quiz_card_text_wants_to_play)));
        assertFalse(visibleText(invited).contains("quizzer"));

        tap(invited, R.id.quizcross_download_button);
        Intent store = shadowOf(invited).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }
}
