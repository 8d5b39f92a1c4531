/*
 * Checks that practice mode is gated by the licence flag. In the free edition, tapping practice
 * shows an upgrade prompt and starts nothing; once licensed, the same tap opens a board straight
 * away. After one traced word and the end of the clock, the result screen shows practice labels,
 * the points, a word count and the mini board.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.model.Move;

public class PracticeTest extends RoundSteps {

    /**
     * The licence flag is static, so it is set back to the free edition for the tests that follow.
     */
    @After
    public void freeEditionAgain() {
        GameListActivity.setLicensed(false);
    }

    @Test
    public void freeEditionPromptsUpgradePaidPlaysAPracticeBoard() throws Exception {
        logIn();
        GameListActivity list = gameList();
        tap(list, R.id.startNewGameBlock);
        StartNewGameActivity start = next(list, StartNewGameActivity.class);
        tapText(start, R.string.label_practice);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.practice_mode_is_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features),
                shadowOf(prompt).getMessage().toString());
        assertNull(shadowOf(start).peekNextStartedActivity());
        // Dismissing the prompt leaves the same start screen, which the licensed tap then reuses.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        GameListActivity.setLicensed(true);
        tapText(start, R.string.label_practice);
        GameActivity game = next(start, GameActivity.class);
        Move word = words(game.board).get(0);
        trace(game, word.getSequence());
        assertEquals(String.valueOf(word.getScore()), text(game, R.id.gameScore));
        timeRunsOut(game);
        PostRoundActivity result = result(game);

        assertEquals(result.getString(R.string.practice_mode), text(result, R.id.practiceText));
        assertEquals(result.getString(R.string._points, word.getScore()), text(result, R.id.points));
        // One traced word, so the word count is formatted with 1.
        assertEquals(result.getString(R.string._words, 1), text(result, R.id.practiceWords));
        assertEquals(word.getWord(), text(result, R.id.theWordOnTheGrid));
        // The result rebuilds the practice board from its seed: the same tiles, the word's path lit.
        List<Integer> lit = new ArrayList<Integer>();
        StringBuilder tiles = new StringBuilder();
        // Each one-tile sequence yields that tile's letters; joining all 16 gives the text the
        // mini board must show.
        for (int i = 0; i < 16; i++)
            tiles.append(game.board.getWordForSequence(new int[]{i}));
        assertEquals(tiles.toString(), miniBoard(result, lit));
        // miniBoard records lit tiles in grid order 0 to 15, so it is compared with the path
        // sorted.
        assertEquals(sorted(word.getSequence()), lit);
    }
}
