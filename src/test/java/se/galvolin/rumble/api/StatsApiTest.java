/*
 * Tests player stats, opponent stats, the top list and achievements against the test server. The
 * stats test sets up one finished game in language 9, with me as player1 and as the winner of
 * every round, and checks how the data source reports it. The achievement test checks the
 * whitelist and tracks the one achievement it unlocks.
 */
package se.galvolin.rumble.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.model.OpponentStatsList;
import se.galvolin.rumble.model.PlayerStats;
import se.galvolin.rumble.model.TopList;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.Storage;

public class StatsApiTest extends ApiTestBase {

    @Test
    public void playerStatsOpponentStatsAndTopList() throws Exception {
        String name = uniqueName("stats");
        long me = register(name, "pw").getUserId();
        long other = server.addUser(uniqueName("loser"), "pw");
        // The game is created in language 9, which is the language the stats calls below ask for.
        long id = server.createGame(me, other, 9);
        server.acceptGame(other, id);
        // Three rounds of 50 against 20 give a 150 to 60 win, so the best match score is 150.
        for (int i = 0; i < 3; i++) {
            server.playRound(me, id, "205A", 50);
            server.playRound(other, id, "205A", 20);
        }

        // With nothing cached the call returns null and fetches in the background; the second call
        // returns that same cached object.
        assertNull(rds.readPlayerStats(context, 9, 0, this));
        PlayerStats stats = (PlayerStats) ok("readPlayerStats");
        assertEquals(1, stats.getMatchesPlayed());
        assertEquals(1, stats.getWon());
        assertEquals(150, stats.getBestScoreInMatch());
        assertTrue(stats.getRanking() > 1500);
        assertEquals(1, stats.getRankingOverTime().size());
        // The ranking is also stored locally under the same language and second argument.
        assertEquals(stats.getRanking(), Storage.getInstance().getRanking(context, 9, 0)[0]);
        assertSame(stats, rds.readPlayerStats(context, 9, 0, this));
        ok("readPlayerStats");

        rds.listOpponentStats(9, 0, this);
        assertEquals(1, ((OpponentStatsList) ok("listOpponentStats")).getOpponentStatistics().size());

        rds.readTopList(9, 0, this);
        TopList top = (TopList) ok("readTopList");
        // The top list holds both players, with me first.
        assertEquals(2, top.getEntries().size());
        assertEquals(name, top.getEntries().get(0).getUserName());
        assertEquals(stats.getRanking(), top.getEntries().get(0).getRanking());

        rds.readAllPlayerStats(this);
        ok("readAllPlayerStats");
        List<PlayerStats> all = rds.getAllPlayerStatsAndClear();
        // Only one language has been played, so one stats entry comes back.
        assertEquals(1, all.size());
        assertEquals(9, all.get(0).getLanguage());
    }

    @Test
    public void achievementsListedAndReported() throws Exception {
        register(uniqueName("ach"), "pw");
        AchievementManager.listAchievements(this);
        ok("listAchievements");
        List<Achievement> list = rds.getAchievements();
        assertFalse(list.isEmpty());
        for (Achievement a : list) {
            // The assertion message is the name, so a failure shows which achievement is outside
            // the whitelist.
            assertTrue(a.getName(), AchievementManager.WHITELISTED_ACHIEVEMENTS.contains(a.getName()));
            assertFalse(a.getUserAchievement().getCompleted());
        }

        AchievementManager.unlockOrdinaryAchievement("NOOB", this, context);
        ok("reportAchievement");
        assertEquals(1, AchievementManager.getNewAchievementCount());
        assertEquals("NOOB", AchievementManager.getNewAchievementsAsObjects().get(0).getName());

        AchievementManager.listAchievements(this);
        ok("listAchievements");
        // After the reload only NOOB is completed; every other achievement must still be open.
        for (Achievement a : rds.getAchievements())
            assertEquals(a.getName(), a.getName().equals("NOOB"), a.getUserAchievement().getCompleted());
    }
}
