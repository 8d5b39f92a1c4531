/*
 * Covers achievements end to end against the test server: marking one completed there, finishing
 * games between users, and reading the results on the achievement list and the new-achievement
 * pop-up. gameList() returns only once achievements are loaded and player stats are answered, so
 * counters and badges are read after the data arrives. The second test traces counter values
 * through two finished games, walks the pop-up's pages in order, then tries sharing without and
 * then with a Facebook account. The third checks that a refused post leaves the pop-up open.
 * Facebook properties and the session are cleared after each test.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Request;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.GCM.C2DMReceiver;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.SQLiteHelper;

/** Achievements: the game list counts finished games and unlocks; the list and the new-achievement pop-up. */
public class AchievementTest extends ScreenTestBase {

    @After
    public void signOut() {
        System.clearProperty("facebook.account.id");
        System.clearProperty("facebook.account.name");
        Session.setActiveSession(null);
    }

    /** The game list once its achievements and the player's stats have been read. */
    private GameListActivity gameList() {
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        waitFor(() -> RumbleDataSource.getInstance().getAchievements().size() > 0);
        // requests run in turn: once this one is answered, readAllPlayerStats has been too
        final RumbleResult[] flushed = new RumbleResult[1];
        RumbleDataSource.getInstance().readPlayerStats(context, 0, 0, r -> flushed[0] = r);
        waitFor(() -> flushed[0] != null);
        return list;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Achievement && ((Achievement) item).getName().equals(name))
                return i;
        }
        // A missing name fails the test with that name as the message instead of returning an
        // index.
        throw new AssertionError(name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsLevelsFromTheServerAndProgressFromTheCounters() {
        long me = logIn("list").getUserId();
        JsonObject req = new JsonObject();
        req.addProperty("userId", me);
        for (JsonElement e : server.call("achievement/listAchievements", req).getAsJsonArray("achievement")) {
            JsonObject a = e.getAsJsonObject();
            // Only the level-1 entry of HOOKED is reported as completed, reusing the same request
            // object that already carries the userId.
            if (a.get("name").getAsString().equals("HOOKED") && a.get("level").getAsInt() == 1) {
                a.getAsJsonObject("userAchievement").addProperty("completed", true);
                req.add("achievement", a);
                server.call("achievement/reportAchievement", req);
            }
        }
        // A single game against a fresh opponent; the assertions below expect it to leave
        // CHECKMATE at level 1 with one step complete.
        finishGame(me, server.addUser("l" + System.nanoTime(), "x"), 0, new int[] { 50, 50, 50 }, new int[] { 10, 10, 10 });

        GameListActivity list = gameList();
        list.showAchievements(null);
        AchievementActivity achievements = next(list, AchievementActivity.class);
        // the game just counted unlocked Lemon: its pop-up comes first
        NewAchievementActivity unlocked = next(achievements, NewAchievementActivity.class);
        assertEquals("Lemon", text(unlocked.getWindow().getDecorView(), R.id.achievementwings_name));

        ListView rows = (ListView) achievements.findViewById(R.id.achievement_listview);
        View hooked = rows.getAdapter().getView(row(rows, "HOOKED"), null, rows);
        assertEquals("Hooked", text(hooked, R.id.achievementitem_name));
        assertEquals("Play 50 games.", text(hooked, R.id.achievementitem_description));
        assertEquals(3, ((LinearLayout) hooked.findViewById(R.id.achievementitem_progressholder)).getChildCount());
        View checkmateRow = rows.getAdapter().getView(row(rows, "CHECKMATE"), null, rows);
        assertEquals("Win 10 games.", text(checkmateRow, R.id.achievementitem_description));
        Achievement checkmate = (Achievement) rows.getAdapter().getItem(row(rows, "CHECKMATE"));
        assertEquals(1, checkmate.getLevel());
        assertEquals(1, checkmate.getUserAchievement().getStepsComplete());
        // An unfinished achievement's row is not clickable.
        assertFalse(rows.getAdapter().isEnabled(row(rows, "CHECKMATE")));

        // a finished achievement opens its pop-up again, without the fanfare
        int lemon = row(rows, "LEMON");
        rows.performItemClick(rows.getAdapter().getView(lemon, null, rows), lemon, 0);
        NewAchievementActivity again = next(achievements, NewAchievementActivity.class);
        assertEquals("You have completed an achievement", text(again.getWindow().getDecorView(), R.id.newachievement_count));
        assertEquals(View.GONE, again.findViewById(R.id.newachievement_dots).getVisibility());
    }

    @Test
    public void aFinishedGameCountsUnlocksAndThePopUpSharesOne() {
        long me = logIn("ach").getUserId();
        long a = server.addUser("a" + System.nanoTime(), "x"), b = server.addUser("b" + System.nanoTime(), "x");
        GameListActivity list = gameList();

        // a close win after losing two rounds, and a draw; a push tells the list
        finishGame(me, a, 0, new int[] { 10, 10, 100 }, new int[] { 20, 20, 40 });
        finishGame(b, me, 0, new int[] { 30, 30, 30 }, new int[] { 30, 30, 30 });
        // The receiver is called directly with an empty intent; the badge is then polled until it
        // reads 4, one for each unlocked achievement.
        new C2DMReceiver().onReceive(list, new Intent());
        TextView badge = (TextView) list.findViewById(R.id.gamelist_achievementBadge);
        waitFor(() -> badge.getText().toString().equals("4"));
        SQLiteHelper sql = new SQLiteHelper(context);
        String[] counters = { "wins", "draw", "played", "closecall", "underdog", "lemon" };
        int[] expected = { 1, 1, 2, 1, 1, 2 };
        for (int i = 0; i < counters.length; i++)
            assertEquals(counters[i], expected[i], sql.getAchievementCount(counters[i]));
        // The helper opens its own database connection, which is closed once the counts are read.
        sql.close();

        list.showAchievements(null);
        AchievementActivity achievements = next(list, AchievementActivity.class);
        NewAchievementActivity popup = next(achievements, NewAchievementActivity.class);
        // With four new achievements the heading gives the count and the page dots are visible,
        // unlike the single reopened pop-up in the previous test.
        assertTrue(visibleText(popup).startsWith("You have completed 4 achievements\n"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.newachievement_dots).getVisibility());
        ViewPager pager = (ViewPager) popup.findViewById(R.id.newachievement_pager);
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Jumping without animation and then settling lets the pager lay out before its
            // children are inspected.
            pager.setCurrentItem(i, false);
            settle();
            for (int c = 0; c < pager.getChildCount(); c++)
                if (pager.getChildAt(c).getLeft() == pager.getScrollX())
                    pages.add(text(pager.getChildAt(c), R.id.achievementwings_name));
        }
        // The order of the pages is asserted, not just which pages are present.
        assertEquals("[Tie, Lemon, Underdog, Close Call]", pages.toString());

        // no Facebook account on the device: the connect fails and nothing is posted
        int posts = Request.posted.size();
        popup.shareToFacebook(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(popup.getString(R.string.login_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(posts, Request.posted.size());

        System.setProperty("facebook.account.id", "fb" + me);
        System.setProperty("facebook.account.name", "Me");
        // With an account present, confirming the share must post to me/feed and close the pop-up.
        popup.shareToFacebook(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(popup::isFinishing);
        assertEquals("me/feed", Request.posted.get(Request.posted.size() - 1));
    }

    @Test
    public void aPostTheAccountRefusesLeavesThePopUpToShareAgain() {
        long me = logIn("again").getUserId();
        // Called only to wait until achievements are loaded; the returned screen is not used.
        gameList();
        for (Achievement a : RumbleDataSource.getInstance().getAchievements())
            if (a.getName().equals("LEMON"))
                AchievementManager.addNewAchievement(a.getAchievementId());
        // linked with publish rights earlier; the account has since left the device
        Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken("old",
                new Date(System.currentTimeMillis() + 3600000), null, null, Arrays.asList("publish_actions")), null);
        NewAchievementActivity popup = Robolectric.buildActivity(NewAchievementActivity.class).setup().get();
        popup.shareToFacebook(null);
        // No dialog is answered here, unlike the later attempt; the failed post must leave the
        // pop-up open.
        settle();
        assertFalse(popup.isFinishing());

        System.setProperty("facebook.account.id", "fb" + me);
        System.setProperty("facebook.account.name", "Me");
        // The second try, with an account back on the device, asks for confirmation and must post.
        popup.shareToFacebook(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(popup::isFinishing);
        assertEquals("me/feed", Request.posted.get(Request.posted.size() - 1));
    }
}
