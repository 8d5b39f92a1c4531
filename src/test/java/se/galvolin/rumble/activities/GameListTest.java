/*
 * Exercises the game list against the test server. Games built with the base class helpers must
 * appear in the finished, my-turn and opponent's-turn sections, invites arrive as dialogs, and the
 * finished section can be cleared. The screen loads and refreshes in the background, so checks
 * poll with waitFor until the row text appears.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;

public class GameListTest extends GameScreenTestBase {

    @Test
    public void sectionsShowTheGamesAndTheRefreshPicksUpTheOpponentsMove() {
        // Setting mainRefreshTime to 1 lets the list's own refresh pick up bob's later move within
        // the wait. The base class restores the setting after the test.
        setting("mainRefreshTime", 1);
        logIn();
        String ann = uniqueName("ann"), bob = uniqueName("bob"), cid = uniqueName("cid");
        runningGame(server.addUser(ann, "pw"));
        long bobId = server.addUser(bob, "pw");
        long bobGame = runningGame(bobId);
        server.playRound(me, bobGame, "", 40);
        finishedGame(server.addUser(cid, "pw"));

        GameListActivity list = open(GameListActivity.class, null);
        waitFor(() -> row(list, R.id.FinishedGames, cid).contains("You won, score 90 - 60"));
        assertTrue(row(list, R.id.MyTurnGames, ann).contains("Ready to play round 1"));
        assertTrue(row(list, R.id.OpponentTurnGames, bob).contains("Round 1, opponent's turn"));

        // Once bob plays, round 2 is my turn. The row must leave the opponent's-turn section,
        // which row reports as an empty string.
        server.playRound(bobId, bobGame, "", 10);
        waitFor(() -> row(list, R.id.MyTurnGames, bob).contains("Ready to play round 2"));
        assertEquals("", row(list, R.id.OpponentTurnGames, bob));
    }

    @Test
    public void inviteDialogAcceptStartsTheGameAndDeclineDropsIt() {
        logIn();
        String amy = uniqueName("amy"), ben = uniqueName("ben");
        long amyGame = server.createGame(server.addUser(amy, "pw"), me, 0);
        long benGame = server.createGame(server.addUser(ben, "pw"), me, 0);
        GameListActivity list = open(GameListActivity.class, null);

        // Which invite is shown first is not fixed, so the first message decides which name is
        // accepted and which is declined.
        AlertDialog first = dialog("has invited you to a game");
        String message = String.valueOf(shadowOf(first).getMessage());
        boolean amyFirst = message.startsWith(amy);
        assertEquals((amyFirst ? amy : ben) + " has invited you to a game", message);
        answer(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = dialog((amyFirst ? ben : amy) + " has invited you to a game");
        answer(second, DialogInterface.BUTTON_NEGATIVE);

        String accepted = amyFirst ? amy : ben;
        waitFor(() -> row(list, R.id.MyTurnGames, accepted).contains("Ready to play round 1"));
        long declined = amyFirst ? benGame : amyGame;
        // A declined game no longer exists on the server. The poll ends when getGame throws.
        waitFor(() -> {
            try {
                server.getGame(declined);
                return false;
            } catch (RuntimeException gone) {
                return true;
            }
        });
        // The accepted game reads state 1, the same value a running game has in the preview tests.
        assertEquals(1, server.getGame(amyFirst ? amyGame : benGame).get("state").getAsInt());
    }

    @Test
    public void finishedGamesAreRemovedAndTheBannerAndAchievementsShow() {
        logIn();
        String cid = uniqueName("cid");
        finishedGame(server.addUser(cid, "pw"));
        GameListActivity list = open(GameListActivity.class, null);
        waitFor(() -> row(list, R.id.FinishedGames, cid).length() > 0);

        ViewGroup banner = (ViewGroup) list.findViewById(R.id.gamelist_adholder);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Confirming the removal empties the section and hides its header at once. The text must
        // still be empty after settle, so the removed games do not come back.
        list.findViewById(R.id.finishedHeader).findViewById(R.id.removedFinishedGames).performClick();
        answer(dialog("Are you sure you want to remove all completed games"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.FinishedGames)).getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.finishedHeader).getVisibility());
        settle();
        assertEquals("", text(list, R.id.FinishedGames));

        // The button is tapped only once the data source holds achievements. The next started
        // activity must then be the achievements screen.
        waitFor(() -> RumbleDataSource.getInstance().getAchievements().size() > 0);
        settle();
        tap(list, R.id.gamelist_achievementButton);
        if (shadowOf(list).peekNextStartedActivity() == null)
            fail("achievements not opened");
        assertEquals(AchievementActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
