/*
 * Tests the preview screen reached by tapping a game's row on the list. It checks the scores and
 * turn shown, the round taps, play, and a rematch under the server's game limits. It also covers
 * resign with and without a reachable server, and the chat badge. preview opens the list, polls
 * until the row exists, clicks it and opens the screen the list started, so each test first builds
 * its games on the server.
 */
package se.galvolin.rumble.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.galvolin.rumble.R;
import se.galvolin.rumble.model.Game;

public class GamePreviewTest extends GameScreenTestBase {

    /** Opens the game list and taps the game's row in the section. */
    private GamePreviewActivity preview(int section, String name) {
        GameListActivity list = open(GameListActivity.class, null);
        waitFor(() -> rowView(list, section, name) != null);
        rowView(list, section, name).performClick();
        return follow(list, GamePreviewActivity.class);
    }

    /**
     * Joins each view's trimmed text with a trailing '|', so that one assertEquals compares
     * several fields. Two ids showing A and B give "A|B|".
     */
    private String shown(GamePreviewActivity preview, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids)
            s.append(text(preview, id).trim()).append('|');
        return s.toString();
    }

    @Test
    public void runningGameShowsRoundsAndTurnAndPlayOpensTheRound() {
        logIn();
        String ola = uniqueName("ola");
        long olaId = server.addUser(ola, "pw");
        long id = runningGame(olaId);
        server.playRound(me, id, "", 50);
        server.playRound(olaId, id, "", 30);
        server.playRound(olaId, id, "", 20);

        GamePreviewActivity preview = preview(R.id.MyTurnGames, ola);
        assertEquals(myName.toUpperCase() + "|" + ola.toUpperCase() + "|", shown(preview, R.id.usernameTextView, R.id.opponentNameTextView));
        assertEquals("50|30|Your turn|Hidden|-|-|50|30|", shown(preview, R.id.p1r1score, R.id.p2r1score, R.id.p1r2score,
                R.id.p2r2score, R.id.p1r3score, R.id.p2r3score, R.id.totalMeTextView, R.id.totalOpponentTextView));
        assertEquals("Play|Resign|", shown(preview, R.id.playButton, R.id.resignButton));
        assertTrue(preview.findViewById(R.id.resignButton).isEnabled());

        preview.getWindow().getDecorView().findViewWithTag("2").performClick();
        assertNull(shadowOf(preview).getNextStartedActivity());
        preview.getWindow().getDecorView().findViewWithTag("1").performClick();
        Intent round = shadowOf(preview).getNextStartedActivity();
        assertEquals(PostRoundActivity.class.getName(), round.getComponent().getClassName());
        assertTrue(round.getBooleanExtra("camefromgamepreview", false));
        assertTrue(round.hasExtra("round"));

        tap(preview, R.id.playButton);
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, ((Game) play.getSerializableExtra("game")).getGameId());
    }

    @Test
    public void finishedGameShowsTheResultAndRematchKeepsTheLimits() {
        // With limits of 1, the finished game plus a running game against ola make the first
        // rematch tap hit the free-version limit.
        setting("numberFreeActiveGames", 1);
        setting("numberGamesWithSameUser", 1);
        logIn();
        String ola = uniqueName("ola");
        long olaId = server.addUser(ola, "pw");
        finishedGame(olaId);
        runningGame(olaId);

        GamePreviewActivity preview = preview(R.id.FinishedGames, ola);
        // Round 3 shows 30 - 20 and the totals 90 - 60, as set up by finishedGame.
        assertEquals("30|20|90|60|You won|Rematch|", shown(preview, R.id.p1r3score, R.id.p2r3score, R.id.totalMeTextView,
                R.id.totalOpponentTextView, R.id.text, R.id.playButton));
        assertFalse(preview.findViewById(R.id.resignButton).isEnabled());

        tap(preview, R.id.playButton);
        answer(dialog("maximum amount of active games in the free version"), BUTTON_NEGATIVE);
        // Raising the free limit lets the next tap reach the same-user check, and confirming that
        // dialog leaves the preview open. Only with a limit of 3 does the invite dialog appear and
        // the screen finish.
        setting("numberFreeActiveGames", 5);
        tap(preview, R.id.playButton);
        answer(dialog("You have too many games with the same user."), BUTTON_POSITIVE);
        assertFalse(preview.isFinishing());

        setting("numberGamesWithSameUser", 3);
        tap(preview, R.id.playButton);
        answer(dialog("Invite " + ola + " to a game?"), BUTTON_POSITIVE);
        waitFor(preview::isFinishing);
        // invited reads the opponent of my newest open request, which confirms the rematch went to
        // ola.
        assertEquals(olaId, invited());
    }

    @Test
    public void resignAsksFirstThenEndsTheGame() {
        logIn();
        String ola = uniqueName("ola");
        long id = runningGame(server.addUser(ola, "pw"));
        GamePreviewActivity preview = preview(R.id.MyTurnGames, ola);

        tap(preview, R.id.resignButton);
        answer(dialog("Are you sure you want to resign from this game?"), BUTTON_NEGATIVE);
        // Settle lets any pending request run, so an unchanged state 1 shows that declining sent
        // no resign.
        settle();
        assertEquals(1, server.getGame(id).get("state").getAsInt());
        tap(preview, R.id.resignButton);
        answer(dialog("Are you sure you want to resign from this game?"), BUTTON_POSITIVE);
        waitFor(preview::isFinishing);
        assertEquals(2, server.getGame(id).get("state").getAsInt());
    }

    @Test
    public void aResignThatCannotReachTheServerFreesTheScreen() {
        logIn();
        String ola = uniqueName("ola");
        long id = runningGame(server.addUser(ola, "pw"));
        GamePreviewActivity preview = preview(R.id.MyTurnGames, ola);

        tap(preview, R.id.resignButton);
        // The resign request goes to port 1 on the loopback address and fails to connect. The
        // finally block restores the real URL even if an assertion fails, so later tests still
        // reach the server.
        System.setProperty("rumble.server", "http://127.0.0.1:1");
        try {
            answer(dialog("Are you sure you want to resign from this game?"), BUTTON_POSITIVE);
            // The latest dialog is the loading dialog. After the failure it must close, with a
            // connection-error toast, the preview still open and the game still in state 1.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.findViewById(R.id.gamelistloader_text) != null);
            waitFor(() -> !loading.isShowing());
        } finally {
            System.setProperty("rumble.server", server.getUrl());
        }
        assertEquals(preview.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertEquals(1, server.getGame(id).get("state").getAsInt());
    }

    @Test
    public void chatButtonShowsTheUnreadCountAndBotGamesHaveNoChat() {
        logIn();
        String ola = uniqueName("ola");
        long olaId = server.addUser(ola, "pw");
        long id = runningGame(olaId);
        sendChat(olaId, id, "hi");
        sendChat(olaId, id, "there");
        // A game created with -1 as the opponent shows as Bot in the list, and is used below to
        // check the hidden chat button.
        server.createGame(me, -1, 0);

        GamePreviewActivity preview = preview(R.id.MyTurnGames, ola);
        // The badge reads "2\n" for the two unread messages ola sent.
        assertEquals("2\n", text(preview, R.id.chatMessageBadge));
        tap(preview, R.id.chatButton);
        assertEquals(id, ((Game) shadowOf(preview).getNextStartedActivity().getSerializableExtra("game")).getGameId());

        GamePreviewActivity bot = preview(R.id.MyTurnGames, "Bot");
        assertEquals(View.GONE, bot.findViewById(R.id.chatButton).getVisibility());
    }
}
