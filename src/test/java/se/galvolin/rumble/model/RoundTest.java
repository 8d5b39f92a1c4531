/*
 * Tests the bot's play. playBotRound fills player2's moves and score from the round's board. A
 * second test replaces the board and the static bot word list to check that the bot's draw ends.
 */
package se.galvolin.rumble.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {
    @Test
    public void botPlaysWordsOfTheBoardAsPlayer2() {
        Context context = RuntimeEnvironment.getApplication();
        Round round = new Round();
        round.setLanguageId(0);
        round.setDictionaryVersion(1);
        round.setSeed1(3000000000L);
        round.setSeed2(5);
        round.setSeed3(7);
        round.playBotRound(context);

        Board board = round.getBoard(context);
        List<Move> moves = round.getPlayer2MovesAsList();
        assertFalse(moves.isEmpty());
        // Asserts at most 35 bot words.
        assertTrue(moves.size() <= 35);
        Set<String> words = new HashSet<String>();
        long total = 0;
        for (Move move : moves) {
            String word = board.getWordForSequence(move.getSequence());
            assertTrue(word, board.isWord(word));
            // add returns false for a repeat, so each word may appear only once.
            assertTrue(word, words.add(word));
            total += board.getScoreForSequence(move.getSequence()) + board.getLengthScoreForSequence(move.getSequence());
        }
        // The stored score is the sum of letter and length points over the bot's moves.
        assertEquals(total, round.getPlayer2Score());
        // The encoded moves decode back to the same list.
        assertEquals(moves, round.decodeMoves(round.getPlayer2Moves()));
    }

    @Test
    public void botRoundEndsWhenABotWordSpansTheWholeBoard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The sequence covers all 16 tiles, snaking through the rows.
        final Move longest = new Move(new int[] {0, 1, 2, 3, 7, 6, 5, 4, 8, 9, 10, 11, 15, 14, 13, 12}, "INTERNATIONALIZE", 80);
        final Move cat = new Move(new int[] {0, 1, 2}, "CAT", 5);
        // The overridden board offers only these two moves.
        Round round = new Round() {
            @Override
            public Board getBoard(Context ctx) {
                return new Board(ctx, 0, 1, new long[] {1, 2, 3}, true, 0) {
                    @Override
                    public Set<Move> getSortedMoves() {
                        return new LinkedHashSet<Move>(Arrays.asList(cat, longest));
                    }
                };
            }
        };
        round.setLanguageId(0);
        // These static fields are shared by every Round; they are set back to -1 right after the
        // join, before any assertion can fail.
        Round.botWords = Arrays.asList("CAT", "INTERNATIONALIZE");
        Round.botWordsDict = 0;
        // The draw runs on its own thread, so a draw that never ends fails the test instead of hanging it.
        Thread bot = new Thread(() -> round.playBotRound(context));
        bot.setDaemon(true);
        bot.start();
        bot.join(30000);
        Round.botWordsDict = -1;
        assertFalse(bot.isAlive());
        // Only CAT is played; the move covering the whole board is not added.
        assertEquals(Arrays.asList(cat), round.getPlayer2MovesAsList());
    }
}
