/*
 * Plays a three-round game on the test server and checks the statistics screen against it.
 * Statistics are premium-only, and the shown numbers and 14-point ranking chart must match those
 * rounds. A refused read must keep the last numbers, and another language must show its own empty
 * statistics. reset restores the licence flag, minimum version and language after each test,
 * because they outlast a single test.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;

/** Statistics: a paid screen, offered from the game list. */
public class StatisticsTest extends ScreenTestBase {

    @After
    public void reset() {
        GameListActivity.setLicensed(false);
        server.setMinimumVersion(null);
        RumbleDataSource.getInstance().setCurrentLanguage(context, 0);
    }

    /**
     * Returns a TextView's text as a plain string; an id that is missing or not a TextView makes
     * it throw.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsShowTheServerNumbersAndTheRankingChart() throws Exception {
        User user = logIn("stat");
        String name = user.getUsername();
        long me = user.getUserId();
        long other = server.addUser("opp" + System.nanoTime(), "x");
        int lang = RumbleDataSource.getInstance().getCurrentLanguageId();
        long id = server.createGame(me, other, lang);
        server.acceptGame(other, id);
        // Worked numbers for the expected values. Round scores 40, 50 and 60 give a best round of
        // 60 and a game total of 150. Words per round 7, 8 and 9 give 9. QUIZ at 30 points is the
        // best word and STARTED the longest. The opponent's 20 per round makes this one win, with
        // no loss or draw and a streak of 1.
        for (int r = 0; r < 3; r++) {
            JsonObject round = new JsonObject();
            round.addProperty("gameId", id);
            round.addProperty("round", r);
            round.addProperty("player1Moves", "205A");
            round.addProperty("player1Score", 40 + 10 * r);
            round.addProperty("wordsInRound", 7 + r);
            round.addProperty("bestWord", r == 1 ? "QUIZ" : "CAT");
            round.addProperty("bestWordScore", r == 1 ? 30 : 8);
            round.addProperty("longestWord", r == 2 ? "STARTED" : "CAT");
            round.addProperty("swipeDistance", 1500);
            JsonObject req = new JsonObject();
            req.addProperty("userId", me);
            req.add("round", round);
            server.call("game/rumble/playRound", req);
            server.playRound(other, id, "205A", 20);
        }

        // the free edition's game list offers the upgrade instead of the statistics
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        list.startStatisticsIntent(null);
        // Without a licence, the list shows the premium message and starts no activity.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.statistics_and_ranking_is_part_of_rumble_premium_upgrade_to_remove_ads_and_enjoy_other_premium_features),
                shadowOf(upgrade).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
        upgrade.dismiss();

        GameListActivity.setLicensed(true);
        list.startStatisticsIntent(null);
        StatisticsActivity stats = next(list, StatisticsActivity.class);
        waitFor(() -> text(stats, R.id.noOfGamesValue).equals("1"));
        String ranking = text(stats, R.id.skillLevelValue);
        // A first win lifts the ranking above the starting 1500.
        assertTrue(Integer.parseInt(ranking) > 1500);
        int[] ids = { R.id.usernameTextView, R.id.currentLanguageTextView, R.id.highestRoundScoreValue, R.id.highestGameScoreValue,
                R.id.highestWordCountValue, R.id.noOfWinsValue, R.id.noOfLossesValue, R.id.noOfDrawsValue, R.id.longestWordValue,
                R.id.bestWordValue, R.id.longestWinStreakValue, R.id.swipeDistanceValue };
        String[] values = { name, "English", "60", "150", "9", "1", "0", "0", "STARTED", "QUIZ (30 points)", "1", "4 meters" };
        for (int i = 0; i < ids.length; i++)
            assertEquals(values[i], text(stats, ids[i]));
        // the chart: fourteen days, from the starting 1500 to today's ranking
        Field f = StatisticsActivity.class.getDeclaredField("mSeries");
        f.setAccessible(true);
        XYSeries series = (XYSeries) f.get(stats);
        assertEquals(14, series.getItemCount());
        assertEquals(1500, series.getY(0), 0);
        assertEquals(Integer.parseInt(ranking), series.getY(13), 0);

        // a refused read leaves the numbers from the last answer on the screen
        server.setMinimumVersion("999");
        StatisticsActivity again = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // requests run in turn: once this one is refused, the screen's has been too
        final RumbleResult[] refused = new RumbleResult[1];
        RumbleDataSource.getInstance().readPlayerStats(context, lang, 0, r -> refused[0] = r);
        waitFor(() -> refused[0] != null);
        assertTrue(refused[0].getException().getMessage().contains("force upgrade"));
        // The new screen still shows 1 game and the earlier ranking, so a refused read leaves the
        // previously shown numbers in place.
        assertEquals("1", text(again, R.id.noOfGamesValue));
        assertEquals(ranking, text(again, R.id.skillLevelValue));
        server.setMinimumVersion(null);

        // another language picked on the language screen: its own (empty) numbers
        SelectLanguageActivity pick = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        ListView languages = (ListView) pick.findViewById(R.id.selectlanguage_list);
        // Item 8 of the language list is the one later shown as Portuguese; picking it switches
        // the current language that statistics are read for.
        languages.performItemClick(languages.getAdapter().getView(8, null, languages), 8, languages.getAdapter().getItemId(8));
        StatisticsActivity brazilian = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        waitFor(() -> text(brazilian, R.id.noOfGamesValue).equals("0"));
        assertEquals("Portuguese", text(brazilian, R.id.currentLanguageTextView));
        // A language with no games shows 0 games, the starting ranking of 1500 and an empty best
        // word.
        assertEquals("1500", text(brazilian, R.id.skillLevelValue));
        assertEquals("", text(brazilian, R.id.bestWordValue));
    }
}
