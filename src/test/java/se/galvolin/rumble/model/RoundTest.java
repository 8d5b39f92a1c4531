package se.galvolin.rumble.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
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
        assertTrue(moves.size() <= 35);
        Set<String> words = new HashSet<String>();
        long total = 0;
        for (Move move : moves) {
            String word = board.getWordForSequence(move.getSequence());
            assertTrue(word, board.isWord(word));
            assertTrue(word, words.add(word));
            total += board.getScoreForSequence(move.getSequence()) + board.getLengthScoreForSequence(move.getSequence());
        }
        assertEquals(total, round.getPlayer2Score());
        assertEquals(moves, round.decodeMoves(round.getPlayer2Moves()));
    }
}
