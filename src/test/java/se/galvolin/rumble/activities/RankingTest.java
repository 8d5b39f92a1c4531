package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.R;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Avatar;

/** Ranking: the top list, opened from the statistics screen. */
public class RankingTest extends ScreenTestBase {

    /**
     * The data source is a shared singleton, so its language is set back to 0 after each test.
     */
    @After
    public void reset() {
        RumbleDataSource.getInstance().setCurrentLanguage(context, 0);
    }

    /**
     * Sends updateUser with the user id and a nested user object that carries only the avatar id.
     */
    private static void setAvatar(long userId, int avatarId) {
        JsonObject user = new JsonObject();
        user.addProperty("avatarId", avatarId);
        JsonObject req = new JsonObject();
        req.addProperty("userId", userId);
        req.add("user", user);
        server.call("user/updateUser", req);
    }

    @Test
    public void topListShowsNamesAvatarsAndRankings() {
        // The nanoTime suffix keeps the name unique on a server shared across tests.
        String loser = "low" + System.nanoTime();
        User user = logIn("top");
        String name = user.getUsername();
        long me = user.getUserId();
        long other = server.addUser(loser, "x");
        setAvatar(other, 1003);
        // Language 6 is made current, the same language as the finished game.
        RumbleDataSource.getInstance().setCurrentLanguage(context, 6);
        finishGame(me, other, 6, new int[] { 90, 90, 90 }, new int[] { 10, 10, 10 });

        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        tap(stats, R.id.rankingButton);
        RankingActivity ranking = next(stats, RankingActivity.class);
        ListView list = (ListView) ranking.findViewById(R.id.ranking_list);
        // Rows load in the background; the test waits for at least two rows, then lets the views
        // lay out.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        settle();
        String shown = visibleText(ranking);
        // Matching the name followed by a newline finds a whole line, not a longer name that
        // starts the same; a larger index means lower in the list.
        int mine = shown.indexOf(name + "\n"), theirs = shown.indexOf(loser + "\n");
        assertTrue(shown, mine >= 0 && theirs > mine);
        LinearLayout row = null;
        // Each row holds the avatar at child 1, the name at child 2 and the rating at child 3.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) ((LinearLayout) list.getChildAt(i)).getChildAt(2)).getText().toString().equals(loser))
                row = (LinearLayout) list.getChildAt(i);
        assertTrue(Integer.parseInt(((TextView) row.getChildAt(3)).getText().toString()) < 1500);
        // assertSame requires the very bitmap object Avatar returns for 1003, not an equal copy.
        assertSame(Avatar.userSpecificAvatar(1003, ranking), ((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap());

        ranking.showInfoMessage(null);
        assertEquals("What is ranking?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
