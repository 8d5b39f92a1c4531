/*
 * Tests the seeded board on a 4x4 grid whose tiles are numbered 0 to 15 row by row. The same three
 * seeds give the same tiles, bonuses and points, whatever the round and the last constructor
 * argument; a practice board can be rebuilt from its own seed. Tracing tile indices spells words,
 * and a score is split into letter points and length points.
 */
package se.galvolin.rumble.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // English, seeds 11, 22, 33:  W U U E / Q I D M / A R Y L / R E R D,
    // bonus D on tile 1, V (word x2) on tile 11, T (letter x3) on tile 13.
    private final Board board = new Board(context, 0, 1, new long[]{11, 22, 33}, true, 0);

    @Test
    public void sameSeedsGiveTheSameBoardWhateverRoundOrVersion() {
        assertEquals("WUUEQIDMARYLRERD", new String(board.getTiles()));
        // Same seeds, but a different round and last argument than board.
        Board again = new Board(context, 0, 0, new long[]{11, 22, 33}, true, 2);
        assertArrayEquals(board.getTiles(), again.getTiles());
        assertArrayEquals(board.getBonus(), again.getBonus());
        assertArrayEquals(board.getPoints(), again.getPoints());
        // Changing only the first seed changes the tiles.
        Board other = new Board(context, 0, 1, new long[]{12, 22, 33}, true, 0);
        assertFalse(Arrays.equals(board.getTiles(), other.getTiles()));
    }

    @Test
    public void practiceBoardIsRebuiltFromItsSeed() {
        Board practice = new Board(context, 4, 1);
        long seed = practice.getBoardSeed();
        // A round built from the practice board's language and seed rebuilds the same board.
        Board rebuilt = new Round(4, seed, null).getBoard(context);
        assertArrayEquals(practice.getTiles(), rebuilt.getTiles());
        assertArrayEquals(practice.getBonus(), rebuilt.getBonus());
        assertArrayEquals(practice.getPoints(), rebuilt.getPoints());
    }

    @Test
    public void tracedWordIsAWordOfTheBoard() {
        // Tiles 6, 5, 8, 9, 10 are D, I, A, R, Y on the grid above.
        int[] diary = {6, 5, 8, 9, 10};
        assertEquals("DIARY", board.getWordForSequence(diary));
        assertTrue(board.isWord("DIARY"));
        assertTrue(board.getAllWordsForBoard().contains("DIARY"));
        // The first column spells a string that is not a word, and it is in no word list.
        int[] nonsense = {0, 4, 8, 12};
        assertEquals("WQAR", board.getWordForSequence(nonsense));
        assertFalse(board.isWord("WQAR"));
        assertFalse(board.getAllWordsForBoard().contains("WQAR"));
    }

    @Test
    public void nordicTileSpellsItsLetter() {
        // Norwegian seed 77: O F [ Y / B E L N / ...; '[' is read as Å.
        Board norwegian = new Board(context, 1, 1, new long[]{77, 77, 77}, true, 0);
        assertEquals("LÅN", norwegian.getWordForSequence(new int[]{6, 2, 7}));
        assertTrue(norwegian.isWord("LÅN"));
        assertTrue(norwegian.getAllWordsForBoard().contains("LÅN"));
    }

    @Test
    public void scoreIsLetterPointsPlusLengthPoints() {
        // D2 R1 Y4 E1x3 R1 = 11 letter points, 5 tiles = 3 length points.
        int[] dryer = {6, 9, 10, 13, 12};
        assertEquals(11, board.getScoreForSequence(dryer));
        assertEquals(3, board.getLengthScoreForSequence(dryer));
        // M3 L1, the whole word doubled; 2 tiles give no length points.
        int[] ml = {7, 11};
        // (3 + 1) x 2 = 8, since tile 11 carries the word x2 bonus.
        assertEquals(8, board.getScoreForSequence(ml));
        assertEquals(0, board.getLengthScoreForSequence(ml));

        int last = 0;
        // Each generated move must match the board's own word and score calculations, in order of
        // rising score.
        for (Move move : board.getSortedMoves()) {
            assertEquals(board.getWordForSequence(move.getSequence()), move.getWord());
            assertEquals(board.getScoreForSequence(move.getSequence())
                    + board.getLengthScoreForSequence(move.getSequence()), move.getScore());
            assertTrue(move.getScore() >= last);
            last = move.getScore();
        }
        // A Move built from the sequence alone is found in the set, so membership here does not
        // need its word or score.
        assertTrue(board.getSortedMoves().contains(new Move(dryer)));
    }
}
