/*
 * Plays one round against a bot from the game list. It checks that the bot's moves are stored on
 * the server alongside mine, that they agree with the bot's score, and that they appear on the
 * result and preview screens. A game request is made with no opponent, and the list's refresh is
 * expected to pair it with a bot. The bot's score is recomputed from its encoded moves on the
 * round's board, so any mismatch with the stored total fails the test.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.WheelAdapter;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.view.WheelView;

public class BotGameTest extends RoundSteps {

    @Test
    public void botMovesGoWithMineAndThePreviewShowsBothScores() throws Exception {
        logIn();
        RumbleDataSource.getInstance().requestGame(context, null, 0L, 0, r -> { });
        settle();
        // The list's refresh pairs the waiting request with a bot.
        GameListActivity list = gameList();
        waitFor(() -> GameListActivity.activeGamesMyTurn.size() == 1);
        long id = GameListActivity.activeGamesMyTurn.get(0).getGameId();
        // The test treats an opponent user id below -1 as a bot.
        assertTrue(GameListActivity.activeGamesMyTurn.get(0).getOpponent().getUserId() < -1);

        GameActivity game = play(openGame(list, id));
        Move mine = words(game.board).get(0);
        trace(game, mine.getSequence());
        // Only one word is traced before the clock runs out, so player 1's stored score must equal
        // that word's score.
        timeRunsOut(game);
        PostRoundActivity result = result(game);

        JsonObject round = serverRound(id, 0);
        assertTrue(round.get("player1Done").getAsBoolean() && round.get("player2Done").getAsBoolean());
        assertEquals(mine.getScore(), round.get("player1Score").getAsInt());
        Board board = board(id, 0);
        Set<String> botWords = new HashSet<String>();
        int botScore = 0;
        for (Move m : new Round().decodeMoves(round.get("player2Moves").getAsString())) {
            botWords.add(board.getWordForSequence(m.getSequence()));
            // Each move counts its sequence score plus its length score; the sum must match the
            // stored total.
            botScore += board.getScoreForSequence(m.getSequence()) + board.getLengthScoreForSequence(m.getSequence());
        }
        assertFalse(botWords.isEmpty());
        assertEquals(botScore, round.get("player2Score").getAsInt());
        // The result's wheel lists the bot's words as the opponent's.
        WheelAdapter wheel = ((WheelView) result.findViewById(R.id.wordList)).getAdapter();
        Set<String> theirs = new HashSet<String>();
        for (int i = 0; i < wheel.getLen(); i++)
            if ((Integer) wheel.getLabel(i, 4) > 0)
                theirs.add((String) wheel.getLabel(i, 1));
        assertEquals(botWords, theirs);

        GamePreviewActivity preview = openGame(list, id);
        // Only one round is played, so the bot's round-1 score and its total must be the same
        // number.
        assertEquals(String.valueOf(mine.getScore()), text(preview, R.id.p1r1score));
        assertEquals(String.valueOf(botScore), text(preview, R.id.p2r1score));
        assertEquals(String.valueOf(botScore), text(preview, R.id.totalOpponentTextView));
        assertFalse(preview.isFinishing());
    }
}
