package se.galvolin.rumble.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.util.SoundManager;

/** Steps the round tests share: a logged-in player, the way from the game list to the board, a finger on the board. */
public abstract class RoundSteps extends ScreenTestBase {
    /** A new player, logged in as the login screen does; returns the user id. */
    protected long logIn() {
        return logIn("p").getUserId();
    }

    /** A running game: a new player invited me and I accepted. */
    protected long invitedGame(long me) {
        long id = server.createGame(server.addUser(uniqueName("p"), "x"), me, 0);
        server.acceptGame(me, id);
        return id;
    }

    /** The game's round as the server keeps it. */
    protected static JsonObject serverRound(long gameId, int round) {
        return server.getGame(gameId).getAsJsonArray("rounds").get(round).getAsJsonObject();
    }

    /** The board of the game's round as the server dealt it. */
    protected Board board(long gameId, int round) {
        JsonObject r = serverRound(gameId, round);
        return new Board(context, 0, 1, new long[]{r.get("seed1").getAsLong(), r.get("seed2").getAsLong(),
                r.get("seed3").getAsLong()}, true, 0);
    }

    /** userId's side of the game's current round, played with these words (as the other side's phone sends it). */
    protected static void playSide(long userId, long gameId, Move... moves) {
        int score = 0;
        for (Move m : moves)
            score += m.getScore();
        server.playRound(userId, gameId, new Round().encodeMoves(Arrays.asList(moves)), score);
    }

    protected static GameListActivity gameList() {
        return Robolectric.buildActivity(GameListActivity.class).setup().get();
    }

    /** The game's row in the list, tapped. */
    protected static GamePreviewActivity openGame(GameListActivity list, long gameId) {
        waitFor(() -> list.getWindow().getDecorView().findViewWithTag(gameId) != null);
        list.getWindow().getDecorView().findViewWithTag(gameId).performClick();
        return next(list, GamePreviewActivity.class);
    }

    protected static GameActivity play(GamePreviewActivity preview) {
        tap(preview, R.id.playButton);
        GameActivity game = next(preview, GameActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return game;
    }

    /** A finger down on the first tile, over the others to the last, and up. */
    protected static void trace(GameActivity screen, int[] tiles) {
        View board = screen.findViewById(R.id.gameView);
        int cell = GameActivity.size / 4;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < tiles.length; i++) {
            float x = (tiles[i] % 4) * cell + cell / 2f, y = (tiles[i] / 4) * cell + cell / 2f;
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + tiles.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The round runs on the wall clock from the start time the screen took (new Date()); the clock is
     * moved past the round's 120 s by setting that start time back, and the next tick ends the round.
     */
    protected static void timeRunsOut(GameActivity screen) throws Exception {
        Field start = GameActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(screen, start.getLong(screen) - 121000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** After the round's summary (5 s on the screen's timer), the result screen. */
    protected static PostRoundActivity result(GameActivity screen) {
        return next(screen, PostRoundActivity.class);
    }

    /** The board's words, each once (its best path), highest score first. */
    protected static List<Move> words(Board board) {
        Map<String, Move> best = new LinkedHashMap<String, Move>();
        for (Move m : board.getSortedMoves())
            best.put(m.getWord(), m);
        List<Move> words = new ArrayList<Move>(best.values());
        Collections.sort(words, (a, b) -> b.getScore() - a.getScore());
        return words;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The sounds the screens play go through SoundManager's pool. */
    protected static ShadowSoundPool sounds() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null));
    }

    /** The result's mini board: its letters, and the tiles lit as the selected word's path (sorted). */
    protected static String miniBoard(PostRoundActivity result, List<Integer> lit) {
        GridView mini = (GridView) result.findViewById(R.id.wordSummaryGrid);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            TextView cell = (TextView) mini.getAdapter().getView(i, null, mini);
            letters.append(cell.getText());
            if (((ColorDrawable) cell.getBackground()).getColor() != Color.WHITE)
                lit.add(i);
        }
        return letters.toString();
    }

    protected static List<Integer> sorted(int[] tiles) {
        List<Integer> list = new ArrayList<Integer>();
        for (int t : tiles)
            list.add(t);
        Collections.sort(list);
        return list;
    }
}
