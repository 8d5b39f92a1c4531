/*
 * Starts a practice round and simulates a call: the phone state is set to ringing and broadcast
 * while the screen pauses, and the board must stay frozen. When the call ends and the screen
 * resumes, a pause overlay hides the letters until it is touched, and an achievement is recorded.
 * The round then still plays through to a result screen that carries the same board.
 */
package se.galvolin.rumble.GLES2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.GameListActivity;
import se.galvolin.rumble.activities.PostRoundActivity;
import se.galvolin.rumble.activities.StartNewGameActivity;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.util.AchievementManager;

public class IncomingCallTest extends GlesTestBase {

    /** The phone's call state changes and the system broadcasts it. */
    private void call(int state, String extra) {
        // The shadow telephony manager takes the new state, and idling the looper delivers the
        // broadcast to registered receivers.
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callPausesThePracticeRoundUntilTheOverlayIsTouched() throws Exception {
        long me = register(uniqueName("call"), "pw").getUserId();
        AchievementManager.listAchievements(this);
        ok("listAchievements");
        // The licensed flag is static, so the finally block resets it and it cannot leak into
        // other tests.
        GameListActivity.setLicensed(true);
        try {
            StartNewGameActivity start = Robolectric.buildActivity(StartNewGameActivity.class).setup().get();
            tapText(start, R.string.label_practice);
            ActivityController<GameActivityGles2> controller = opened(start);
            GameActivityGles2 screen = controller.get();
            waitForClock(screen);

            call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
            // Ringing comes before the pause, the order a device gives.
            controller.pause();
            List<String> frozen = texts(screen);
            // 2.5 seconds covers at least two clock ticks; unchanged texts show that the clock and
            // scene stopped.
            Thread.sleep(2500);
            assertEquals(frozen, texts(screen));
            call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
            controller.resume();

            Dialog paused = ShadowDialog.getLatestDialog();
            assertTrue(paused.isShowing());
            assertEquals(context.getString(R.string.game_paused),
                    ((TextView) paused.findViewById(R.id.gameoverlay_header)).getText().toString());
            // A practice board comes from no game, so the screen's own board is read by
            // reflection.
            Board board = (Board) field("gameBoard").get(screen);
            String letter = "" + board.getTiles()[0];
            // The first tile's letter is hidden while the overlay shows.
            assertFalse(texts(screen).contains(letter));
            settle();
            assertTrue(achieved(me, "NOTNOW"));
            long t = SystemClock.uptimeMillis();
            // One down-touch anywhere on the overlay dismisses it and shows the letters again.
            paused.findViewById(R.id.rltv_gameoverlay).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
            assertFalse(paused.isShowing());
            assertTrue(texts(screen).contains(letter));
            // The first shown text moves on from its frozen value, so the scene runs again.
            waitFor(() -> !texts(screen).get(0).equals(frozen.get(0)));

            List<Move> moves = new ArrayList<Move>(board.getSortedMoves());
            Move best = moves.get(moves.size() - 1);
            trace(screen, best.getSequence());
            setClock(screen, 1);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent result = shadowOf(screen).getNextStartedActivity();
            assertTrue(result.getBooleanExtra("practice", false));
            // The result is marked as practice and holds the same tiles as the board that was
            // played.
            assertArrayEquals(board.getTiles(), ((Round) result.getSerializableExtra("round")).getBoard(context).getTiles());
            PostRoundActivity post = Robolectric.buildActivity(PostRoundActivity.class, result).setup().get();
            assertTrue(visibleText(post).contains(context.getString(R.string._points, best.getScore())));
        } finally {
            GameListActivity.setLicensed(false);
        }
    }
}
