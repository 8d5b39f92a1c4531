/*
 * Checks that the distinct words of the moves Solver finds equal Board.getAllWordsForBoard, for an
 * English board and a German board. The German case also pins one word that uses a non-ASCII
 * letter. wordsOfMoves puts the words into a set, so moves that spell the same word count once.
 */
package se.galvolin.rumble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Set<String> wordsOfMoves(Board board, int language) {
        Set<String> words = new HashSet<String>();
        // Each solver is built with the same language index its board was created with.
        for (Move move : new Solver(context, language, 1).solveBoardForMoves(board)) {
            words.add(move.getWord());
        }
        return words;
    }

    @Test
    public void solverMovesGiveTheBoardsWords() {
        Board english = new Board(context, 0, 1, new long[]{11, 22, 33}, true, 0);
        assertEquals(english.getAllWordsForBoard(), wordsOfMoves(english, 0));
        // German seed 27: G L S D / ( E I E / I H M D / M N I S; '(' is read as Ü.
        Board german = new Board(context, 5, 1, new long[]{27, 27, 27}, true, 0);
        // Reading the grid above row by row from index 0 gives 9=H, 4=Ü, 0=G, 5=E, 1=L, which
        // spells HÜGEL.
        assertEquals("HÜGEL", german.getWordForSequence(new int[]{9, 4, 0, 5, 1}));
        assertTrue(german.getAllWordsForBoard().contains("HÜGEL"));
        assertEquals(german.getAllWordsForBoard(), wordsOfMoves(german, 5));
    }
}
