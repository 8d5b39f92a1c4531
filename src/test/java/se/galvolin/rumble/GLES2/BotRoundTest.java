package se.galvolin.rumble.GLES2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.GamePreviewActivity;
import se.galvolin.rumble.activities.PostRoundActivity;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.SQLiteHelper;

public class BotRoundTest extends GlesTestBase {

    @Test
    public void roundAgainstTheBotIsPlayedSentAndShown() throws Exception {
        long me = register(uniqueName("gl"), "pw").getUserId();
        AchievementManager.listAchievements(this);
        ok("listAchievements");
        server.setBotDelay(0);
        rds.requestGame(context, null, 0L, 0, this);
        ok("requestGame");
        refreshLists();
        Game game = rds.listActiveGames(this).get(0);
        GamePreviewActivity preview = Robolectric.buildActivity(GamePreviewActivity.class,
                new Intent(context, GamePreviewActivity.class).putExtra("game_id", game.getGameId())).setup().get();
        tap(preview, R.id.playButton);
        ActivityController<GameActivityGles2> controller = opened(preview);
        GameActivityGles2 screen = controller.get();

        // The board of the round's seeds, behind the loading countdown.
        Board board = game.getRounds().get(0).getBoard(context);
        List<String> tiles = new ArrayList<String>();
        for (int i = 0; i < 16; i++)
            tiles.addAll(Arrays.asList("" + board.getTiles()[i], "" + board.getPoints()[i]));
        // The expected list holds each tile's letter and then its points, in tile order;
        // indexOfSubList requires them as one contiguous run among the scene's texts.
        assertTrue(Collections.indexOfSubList(texts(screen), tiles) >= 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitForClock(screen);
        assertFalse(loading.isShowing());

        List<Move> moves = new ArrayList<Move>(board.getSortedMoves());
        // The last two sorted moves are used, and the loop walks back until next has a different
        // word, since a second path for the same word would not make the two words counted below.
        Move best = moves.get(moves.size() - 1), next = moves.get(moves.size() - 2);
        for (int i = moves.size() - 2; next.getWord().equals(best.getWord()); i--)
            next = moves.get(i);
        int[] path = best.getSequence();
        // A touch on a tile that is not next to the last one is left out of the word.
        int far = (path[0] + 10) % 16;
        int[] withJump = new int[path.length + 1];
        withJump[0] = path[0];
        withJump[1] = far;
        System.arraycopy(path, 1, withJump, 2, path.length - 1);
        trace(screen, withJump);
        // The word and its score show even with the far tile traced second, so that tile was
        // skipped.
        assertTrue(texts(screen).containsAll(Arrays.asList(best.getWord(), "+" + best.getScore(), "" + best.getScore())));
        // Tracing the same word again must not add to the score, since the total checked later is
        // just best plus next.
        trace(screen, path);
        int refused = 0;
        // Walks the pairs 0-1, 1-2 and onward until two neighbouring letters do not make a word;
        // such a trace is shown but not scored.
        while (board.isWord(board.getWordForSequence(new int[] {refused, refused + 1})))
            refused++;
        trace(screen, refused, refused + 1);
        assertTrue(texts(screen).contains(board.getWordForSequence(new int[] {refused, refused + 1})));
        trace(screen, next.getSequence());
        int total = best.getScore() + next.getScore();
        assertTrue(texts(screen).contains("" + total));

        // With 2 seconds left the clock soon runs out and ends the round.
        setClock(screen, 2);
        // The loading dialog was the latest one until now; a new latest dialog is the end overlay.
        waitFor(() -> ShadowDialog.getLatestDialog() != loading);
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.times_up),
                ((TextView) end.findViewById(R.id.gameoverlay_header)).getText().toString());
        // The overlay reports 2 words found out of every word the board holds.
        assertEquals(context.getString(R.string.you_got__out_of__possible_words, 2, board.getAllWordsForBoard().size()),
                ((TextView) end.findViewById(R.id.gameoverlay_text)).getText().toString());

        // The result screen gets the round as it was when started (a device parcels the intent then).
        for (long until = System.currentTimeMillis() + 20000; shadowOf(screen).peekNextStartedActivity() == null
                && System.currentTimeMillis() < until;)
            Thread.sleep(10);
        // Writing the intent to a parcel and reading it back gives a deserialised copy of the
        // round, as a device would pass it.
        Parcel parcel = Parcel.obtain();
        shadowOf(screen).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent started = Intent.CREATOR.createFromParcel(parcel);
        Round round = (Round) started.getSerializableExtra("round");
        assertEquals(total, round.getMyScore());
        assertFalse(round.getOpponentMoves().isEmpty());
        // The round must carry the bot's moves and a positive swipe distance.
        assertTrue(round.getSwipeDistance() > 0);
        PostRoundActivity post = Robolectric.buildActivity(PostRoundActivity.class, started).setup().get();
        assertTrue(visibleText(post).contains(context.getString(R.string._words, 2)));

        assertTrue(screen.isFinishing());
        // The screen is already finishing; taking it through destroy and settling lets its
        // requests reach the server before the server is read.
        controller.pause().stop().destroy();
        settle();
        JsonObject sent = server.getGame(game.getGameId()).getAsJsonArray("rounds").get(0).getAsJsonObject();
        assertEquals(total, sent.get("player1Score").getAsInt());
        // The second player's moves sent to the server match those in the round.
        assertEquals(round.getPlayer2Moves(), sent.get("player2Moves").getAsString());
        // The two scored words are stored locally.
        assertEquals(2, new SQLiteHelper(context).getWordCount());
        assertTrue(achieved(me, "ULTIMATE"));
    }
}
