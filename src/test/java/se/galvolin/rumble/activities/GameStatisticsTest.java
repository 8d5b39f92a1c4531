/*
 * Checks the opponents statistics screen. Games finished on the server must be tallied per
 * opponent as wins, losses and draws. A user with no games sees the "No games played" text with
 * the scroll view hidden.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;

/** Opponents: the game statistics screen, opened from the statistics screen. */
public class GameStatisticsTest extends ScreenTestBase {

    @Test
    public void opponentsShowGamesWonLostAndDrawnAgainstEach() {
        long me = logIn("opps").getUserId();
        String anna = "anna" + System.nanoTime(), bert = "bert" + System.nanoTime();
        long a = server.addUser(anna, "x"), b = server.addUser(bert, "x");
        int lang = RumbleDataSource.getInstance().getCurrentLanguageId();
        finishGame(me, a, lang, new int[] { 50, 50, 50 }, new int[] { 10, 10, 10 });
        finishGame(a, me, lang, new int[] { 50, 50, 50 }, new int[] { 10, 10, 10 });
        finishGame(b, me, lang, new int[] { 30, 30, 30 }, new int[] { 30, 30, 30 });

        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        tap(stats, R.id.gameStatisticsButton);
        GameStatisticsActivity opponents = next(stats, GameStatisticsActivity.class);
        // The scroll view becomes visible once the data has loaded. Settle then lets the rows fill
        // before the visible text is read.
        waitFor(() -> opponents.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
        settle();
        String shown = visibleText(opponents);
        assertTrue(shown, shown.contains(anna + "\nWins 1   Losses 1   Draws 0\n"));
        assertTrue(shown, shown.contains(bert + "\nWins 0   Losses 0   Draws 1\n"));
    }

    @Test
    public void noGamesShowsTheEmptyState() {
        logIn("lonely");
        GameStatisticsActivity opponents = Robolectric.buildActivity(GameStatisticsActivity.class).setup().get();
        waitFor(() -> ((TextView) opponents.findViewById(R.id.loadingTextView)).getText().toString().equals("No games played"));
        assertEquals(View.GONE, opponents.findViewById(R.id.scrollView1).getVisibility());
    }
}
