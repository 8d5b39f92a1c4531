/*
 * Plays a full round through the real screens against the test server as the invited player (the
 * server's player2): open the game from the list, trace words on a board rebuilt from the server's
 * seeds, and let the clock run out. The first test checks the screen's board, timer, scores and
 * sounds, then the round the server stored. The second points the server address at a port where
 * nothing answers, so the end-of-round upload fails, and checks that the round is kept pending and
 * sent again.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.TileAdapter;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;

public class PlayRoundTest extends RoundSteps {

    @Test
    public void tracedWordsScoreUntilTheClockEndsTheRoundAndItGoesToTheServer() throws Exception {
        long me = logIn();
        long id = invitedGame(me);
        // Rebuilt from round 0's three seeds on the server, so the expected letters and words come
        // from the model rather than from the screen.
        Board board = board(id, 0);

        GameActivity game = play(openGame(gameList(), id));
        // Tile i is read row by row across the 4x4 grid; each of the 16 must show the letter
        // TileAdapter derives from the same board tile.
        for (int i = 0; i < 16; i++)
            assertEquals(String.valueOf(TileAdapter.displayLetter(board.getTiles()[i])),
                    ((TextView) TileAdapter.views[i].findViewById(R.id.tileLetter)).getText().toString());
        String clock = text(game, R.id.gameTimer);
        // The round runs 120 s on the wall clock, so any value from 2:00 down to 1:40 passes.
        assertTrue(clock, clock.matches("2:00|1:[45]\\d"));

        List<Move> words = words(board);
        Move first = words.get(0), second = words.get(1);
        ShadowSoundPool sounds = sounds();
        trace(game, first.getSequence());
        assertEquals(first.getWord(), text(game, R.id.theWord));
        assertEquals("+" + first.getScore(), text(game, R.id.wordScoreTextView));
        assertEquals(String.valueOf(first.getScore()), text(game, R.id.gameScore));
        trace(game, second.getSequence());
        int total = first.getScore() + second.getScore();
        assertEquals("+" + second.getScore(), text(game, R.id.wordScoreTextView));
        assertEquals(String.valueOf(total), text(game, R.id.gameScore));

        // Refused: a path of neighbouring tiles that spells no word, and a word already found.
        int[] nonWord = null;
        // Only values of a with a % 4 below 3 are tried, so a and a + 1 sit side by side in one
        // row; for example, a = 3 is skipped because tile 4 starts the next row.
        for (int a = 0; a < 15 && nonWord == null; a++)
            if (a % 4 < 3 && !board.isWord(board.getWordForSequence(new int[]{a, a + 1})))
                nonWord = new int[]{a, a + 1};
        // Forgets the sounds of the two scored words, so the error check sees only this trace.
        sounds.clearPlayed();
        trace(game, nonWord);
        assertTrue(sounds.wasResourcePlayed(R.raw.error));
        assertEquals(View.GONE, game.findViewById(R.id.wordScoreTextView).getVisibility());
        trace(game, first.getSequence());
        assertTrue(sounds.wasResourcePlayed(R.raw.repeat));
        assertEquals(String.valueOf(total), text(game, R.id.gameScore));

        timeRunsOut(game);
        assertEquals("0:00", text(game, R.id.gameTimer));
        assertTrue(visibleText(game).contains("You got 2 out of " + board.getAllWordsForBoard().size() + " possible words"));
        PostRoundActivity result = result(game);
        assertFalse(result.isFinishing());
        JsonObject played = serverRound(id, 0);
        assertTrue(played.get("player2Done").getAsBoolean());
        assertEquals(total, played.get("player2Score").getAsInt());
        assertEquals(new Round().encodeMoves(Arrays.asList(first, second)), played.get("player2Moves").getAsString());
    }

    @Test
    public void roundThatCannotReachTheServerIsSentAgainLater() throws Exception {
        long me = logIn();
        long id = invitedGame(me);
        GameActivity game = play(openGame(gameList(), id));
        Move word = words(game.board).get(0);
        trace(game, word.getSequence());
        // The loopback address on port 9 makes the upload at the round's end fail to connect; the
        // finally restores the real address even if the wait fails, because later steps and tests
        // use it.
        System.setProperty("rumble.server", "http://127.0.0.1:9");
        try {
            timeRunsOut(game);
            waitFor(() -> RumbleDataSource.getInstance().isPendingGame(id));
        } finally {
            System.setProperty("rumble.server", server.getUrl());
        }
        // Built only after the address is restored, so the later resend reaches the test server.
        PostRoundActivity result = result(game);
        // The dispatcher sends it again 5 s later; leaving the result refreshes the lists and drops the pending mark.
        waitFor(() -> serverRound(id, 0).get("player2Done").getAsBoolean());
        assertEquals(word.getScore(), serverRound(id, 0).get("player2Score").getAsInt());
        tapText(result, R.string.label_back);
        waitFor(result::isFinishing);
        assertFalse(RumbleDataSource.getInstance().isPendingGame(id));
    }
}
