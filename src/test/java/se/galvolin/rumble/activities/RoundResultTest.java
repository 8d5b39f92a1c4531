package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.WheelAdapter;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.util.SQLiteHelper;
import se.galvolin.rumble.view.WheelView;

public class RoundResultTest extends RoundSteps {

    /**
     * The licence flag is static, so the next test starts in the free edition again.
     */
    @After
    public void freeEditionAgain() {
        GameListActivity.setLicensed(false);
    }

    private static WheelAdapter wheel(PostRoundActivity result) {
        return ((WheelView) result.findViewById(R.id.wordList)).getAdapter();
    }

    @Test
    public void bothPlayersWordsOnTheWheelAnAchievementPopsUpAndLeavingRefreshesTheList() throws Exception {
        long me = logIn();
        long id = invitedGame(me);
        Board board = board(id, 0);
        // Three words of different scores, so the wheel's order is known.
        List<Move> words = new ArrayList<Move>();
        // Keeps a word only if it scores strictly less than the last one kept; scores 11, 11, 8, 5
        // keep 11, 8 and 5, so both, mine and theirs have distinct scores.
        for (Move m : words(board))
            if (words.isEmpty() || m.getScore() < words.get(words.size() - 1).getScore())
                words.add(m);
        Move both = words.get(0), mine = words.get(1), theirs = words.get(2);
        // The game's creator, player1, is the opponent; playSide sends their side as their phone
        // would.
        long opponent = server.getGame(id).getAsJsonObject("player1User").get("userId").getAsLong();
        playSide(opponent, id, both, theirs);
        // Earlier rounds found 500 words: the next result unlocks DICTIONARY.
        Set<String> found = new HashSet<String>();
        // 500 distinct strings, WORD0 to WORD499, stored as words found in earlier rounds.
        for (int i = 0; i < 500; i++)
            found.add("WORD" + i);
        SQLiteHelper sql = new SQLiteHelper(context);
        sql.addWords(found);
        sql.close();

        GameActivity game = play(openGame(gameList(), id));
        trace(game, both.getSequence());
        trace(game, mine.getSequence());
        timeRunsOut(game);
        PostRoundActivity result = result(game);
        next(result, NewAchievementActivity.class);
        // The report's reply does not close the result.
        JsonObject user = new JsonObject();
        user.addProperty("userId", me);
        // Polls the server until some achievement is completed, so the result has reported it;
        // settle then lets the reply be handled before checking that the result stays open.
        waitFor(() -> server.call("achievement/listAchievements", user).toString().contains("\"completed\":true"));
        settle();
        assertFalse(result.isFinishing());

        // Highest score first; a word the player did not find is greyed (score 0) on their side.
        WheelAdapter wheel = wheel(result);
        // Three rows: the words of both sides together, with the shared word once.
        assertEquals(3, wheel.getLen());
        Move[] rows = {both, mine, theirs};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i].getWord(), wheel.getLabel(i, 1));
            assertEquals(String.valueOf(rows[i].getScore()), wheel.getLabel(i, 2));
            // Label 3 is my side and label 4 the opponent's: both and mine are mine, both and
            // theirs are theirs.
            assertEquals(rows[i] != theirs, (Integer) wheel.getLabel(i, 3) > 0);
            assertEquals(rows[i] != mine, (Integer) wheel.getLabel(i, 4) > 0);
        }
        assertEquals(both.getWord(), text(result, R.id.theWordOnTheGrid));
        List<Integer> lit = new ArrayList<Integer>();
        miniBoard(result, lit);
        assertEquals(sorted(both.getSequence()), lit);
        // A word's score is split into letter points and length points, and the total label shows
        // their sum.
        int letters = board.getScoreForSequence(both.getSequence()), length = board.getLengthScoreForSequence(both.getSequence());
        assertEquals(result.getString(R.string._letter_points, letters), text(result, R.id.wordScore));
        assertEquals(result.getString(R.string._length_points, length), text(result, R.id.wordLengthScore));
        assertEquals(result.getString(R.string._points, letters + length), text(result, R.id.totalWordScore));

        // All words is a paid feature.
        tap(result, R.id.tabRightText);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.all_words_is_a_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features),
                shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A new invite arrives meanwhile; leaving refreshes the lists behind a loader and closes.
        long invite = server.createGame(server.addUser(uniqueName("p"), "x"), me, 0);
        tapText(result, R.string.label_back);
        waitFor(result::isFinishing);
        Dialog loader = ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.loading), ((TextView) loader.findViewById(R.id.gamelistloader_text)).getText().toString());
        // The loader dialog shows the loading text and is already hidden once the refresh is done.
        assertFalse(loader.isShowing());
        assertEquals(invite, RumbleDataSource.getInstance().listGameInvites(null).get(0).getGameId());
    }

    @Test
    public void paidAllWordsTabListsEveryWordOfTheBoard() throws Exception {
        long me = logIn();
        long id = invitedGame(me);
        Board board = board(id, 0);
        Move word = words(board).get(0);
        // My side of round 0 is played through the server, so the preview offers its result
        // instead of play.
        playSide(me, id, word);
        GamePreviewActivity preview = openGame(gameList(), id);
        preview.getWindow().getDecorView().findViewWithTag("1").performClick();
        PostRoundActivity result = next(preview, PostRoundActivity.class);
        assertEquals(word.getWord(), text(result, R.id.theWordOnTheGrid));

        GameListActivity.setLicensed(true);
        tap(result, R.id.tabRightText);
        Set<String> all = board.getAllWordsForBoard();
        // The full list fills in the background; the test waits until the wheel holds as many rows
        // as the board has words.
        waitFor(() -> wheel(result).getLen() == all.size());
        Set<String> listed = new HashSet<String>();
        // Labels are gathered into a set, so the check ignores the wheel's order.
        for (int i = 0; i < all.size(); i++)
            listed.add((String) wheel(result).getLabel(i, 1));
        assertEquals(all, listed);
        // With the licence on, the tab label carries the word count and the header reads
        // all_words.
        assertEquals(result.getString(R.string.all_words_, all.size()), text(result, R.id.tabRightText));
        assertEquals(result.getString(R.string.all_words), text(result, R.id.allWordsText));

        // Opened from the preview, leaving closes at once.
        tapText(result, R.string.label_back);
        assertTrue(result.isFinishing());
    }
}
