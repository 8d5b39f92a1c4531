/*
 * Exercises the ways to start a game, using GameScreenTestBase's helpers and the test server. It
 * covers a random opponent with the free-edition limit, challenging a listed friend, finding
 * friends by name, an add that cannot reach the server, Facebook friends, choosing a language and
 * the more-games offer. Server settings, system properties, the bot delay and the current language
 * are changed per test and put back in finally blocks, since later tests use the same server and
 * data source. Screens are followed by the intents they start, and a closing screen's result is
 * handed back with receiveResult.
 */
package se.galvolin.rumble.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.Request;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;

public class StartNewGameTest extends GameScreenTestBase {

    /** As the user {@code caller}, sends {"user": {"userId": userId, ...fields}} to the server. */
    private void serverUser(String path, long caller, long userId, String... fields) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        // Fields are consumed as name/value pairs, so an odd count throws on the missing value;
        // with no fields the user object carries only userId.
        for (int i = 0; i < fields.length; i += 2)
            user.addProperty(fields[i], fields[i + 1]);
        JsonObject req = new JsonObject();
        req.addProperty("userId", caller);
        req.add("user", user);
        server.call(path, req);
    }

    /**
     * Waits until the named player's row is listed, taps its Play button, confirms the invite
     * dialog and then waits for the screen to close itself.
     */
    private void challenge(Activity screen, int listId, String name) {
        waitFor(() -> rowView(screen, listId, name) != null);
        tapText(rowView(screen, listId, name), "Play");
        answer(dialog("Invite " + name + " to a game?"), BUTTON_POSITIVE);
        waitFor(screen::isFinishing);
    }

    @Test
    public void randomOpponentWaitsThenABotPlaysAndTheFreeLimitStopsTheNext() {
        // Short refresh times make the game list poll often enough for the waits below. A limit of
        // one active game means the start attempted after the bot's game is running is refused.
        setting("mainRefreshTime", 1);
        setting("mainWaitingForRandomRefreshTime", 1);
        setting("numberFreeActiveGames", 1);
        // A negative bot delay leaves the random request unanswered, so the waiting state stays
        // visible until the delay is set to 0 below; finally restores 0 for other tests.
        server.setBotDelay(-1);
        try {
            logIn();
            GameListActivity list = open(GameListActivity.class, null);
            tap(list, R.id.startNewGameBlock);
            StartNewGameActivity newGame = follow(list, StartNewGameActivity.class);
            tap(newGame, R.id.randomOpponentButton);
            answer(dialog("Searching for opponent"), BUTTON_POSITIVE);
            assertTrue(newGame.isFinishing());
            waitFor(() -> text(list, R.id.OpponentTurnGames).contains("Waiting for random opponent"));

            tap(list, R.id.startNewGameBlock);
            StartNewGameActivity waiting = follow(list, StartNewGameActivity.class);
            // While a random search is pending the button is disabled and the screen says why.
            assertFalse(waiting.findViewById(R.id.randomOpponentButton).isEnabled());
            assertEquals("Waiting for random opponent\n", text(waiting, R.id.TextView07));

            server.setBotDelay(0);
            // Once the delay is 0 a bot takes the open request and the game moves to the user's
            // turn.
            waitFor(() -> row(list, R.id.MyTurnGames, "Bot").contains("Ready to play round 1"));

            tap(list, R.id.startNewGameBlock);
            StartNewGameActivity third = follow(list, StartNewGameActivity.class);
            tap(third, R.id.randomOpponentButton);
            answer(dialog("maximum amount of active games in the free version"), BUTTON_POSITIVE);
            Intent store = shadowOf(third).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Rumble.getPremiumURL(), store.getDataString());
            // The refused start creates nothing, so serverList(2) still has a single entry.
            assertEquals(1, serverList(2).size());
        } finally {
            server.setBotDelay(0);
        }
    }

    @Test
    public void friendFromTheListIsChallengedAndTheNewGameScreenCloses() {
        logIn();
        String fay = uniqueName("fay");
        long fayId = server.addUser(fay, "pw");
        serverUser("user/addFriend", me, fayId);
        StartNewGameActivity newGame = open(StartNewGameActivity.class, null);
        tapText(newGame, "Challenge a friend");
        ChallengeFriendActivity friends = follow(newGame, ChallengeFriendActivity.class);
        challenge(friends, R.id.challenge_friend_list, fay);
        assertEquals(fayId, invited());

        // Robolectric does not pass the friend screen's result back by itself, so it is delivered
        // here, and the start screen closes on receiving it.
        shadowOf(newGame).receiveResult(friends.getIntent(), shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertTrue(newGame.isFinishing());
    }

    @Test
    public void findFriendByNameSaysUnknownNamesAndAddsAndChallengesAKnownOne() {
        logIn();
        String gus = uniqueName("gus");
        long gusId = server.addUser(gus, "pw");
        StartNewGameActivity newGame = open(StartNewGameActivity.class, null);
        tapText(newGame, "Find friends");
        FindFriendsActivity find = follow(newGame, FindFriendsActivity.class);
        type(find, R.id.searchEditText, "no" + gus);
        tap(find, R.id.searchButton);
        // The prefixed name matches no user, so the search reports it as not found.
        waitFor(() -> text(find, R.id.resultTextView).equals("Could not find user no" + gus + "\n"));

        type(find, R.id.searchEditText, gus);
        tap(find, R.id.searchButton);
        waitFor(() -> text(find, R.id.resultFrameLayout).contains(gus + "\n    Add    "));
        // Adding the found user opens the challenge list and closes the search. The data source
        // then counts that user as a friend.
        tap(find, R.id.addButton);
        ChallengeFriendActivity friends = follow(find, ChallengeFriendActivity.class);
        assertTrue(find.isFinishing());
        challenge(friends, R.id.challenge_friend_list, gus);
        assertEquals(gusId, invited());
        assertTrue(RumbleDataSource.getInstance().isFriend(gusId));
    }

    @Test
    public void anAddThatCannotReachTheServerLeavesTheButtonUsableForTheNextName() {
        logIn();
        String gus = uniqueName("gus"), ivy = uniqueName("ivy");
        server.addUser(gus, "pw");
        server.addUser(ivy, "pw");
        FindFriendsActivity find = open(FindFriendsActivity.class, null);
        type(find, R.id.searchEditText, gus);
        tap(find, R.id.searchButton);
        waitFor(() -> text(find, R.id.resultFrameLayout).contains(gus + "\n"));
        // Pointing the server property at a port nothing listens on makes the add fail to connect.
        // finally restores it so later calls reach the test server again.
        System.setProperty("rumble.server", "http://127.0.0.1:1");
        try {
            tap(find, R.id.addButton);
            // requests run in turn: once this one is answered, the add has been too
            final RumbleResult[] after = new RumbleResult[1];
            // A second request queued after the add serves as a marker: once its callback fires,
            // the failed add has finished too.
            RumbleDataSource.getInstance().findFriend(ivy, r -> after[0] = r);
            waitFor(() -> after[0] != null);
        } finally {
            System.setProperty("rumble.server", server.getUrl());
        }

        type(find, R.id.searchEditText, ivy);
        tap(find, R.id.searchButton);
        waitFor(() -> text(find, R.id.resultFrameLayout).contains(ivy + "\n"));
        // After the failed add, the button must still be usable for the newly found name.
        assertTrue(find.findViewById(R.id.addButton).isEnabled());
    }

    @Test
    public void facebookFriendsWithTheAppAreChallengedAndTheOthersInvited() {
        logIn();
        String hal = uniqueName("hal");
        long halId = server.addUser(hal, "pw");
        String halFb = uniqueName("fbhal");
        // Storing this facebookId on hal lets the app match that Facebook friend entry to the
        // Rumble account.
        serverUser("user/updateUser", halId, halId, "facebookId", halFb);
        // These properties supply the Facebook account and friend list the app sees. Friends are
        // comma-separated as id:name:flag, and the first entry carries hal's facebookId.
        System.setProperty("facebook.account.id", uniqueName("fbme"));
        System.setProperty("facebook.account.name", "Me Myself");
        System.setProperty("facebook.friends", halFb + ":Hal Fb:1," + uniqueName("fbivy") + ":Ivy Fb:0");
        try {
            StartNewGameActivity newGame = open(StartNewGameActivity.class, null);
            tapText(newGame, "Facebook friends");
            answer(dialog("Connect to Facebook"), BUTTON_POSITIVE);
            FacebookFriendActivity fb = follow(newGame, FacebookFriendActivity.class);
            // Ivy has no Rumble account, so her row offers Invite. Hal's row is matched to his
            // account and offers Play with both his names.
            waitFor(() -> row(fb, R.id.fbfriend_list, "Ivy Fb").contains("Invite"));
            String halRow = row(fb, R.id.fbfriend_list, hal);
            assertTrue(halRow, halRow.contains("Play\n" + hal + "\nHal Fb"));

            // Request.posted collects posted paths; counting before the tap isolates the invite's
            // post, which must go to me/feed.
            int posts = Request.posted.size();
            tapText(rowView(fb, R.id.fbfriend_list, "Ivy Fb"), "Invite");
            waitFor(() -> Request.posted.size() > posts);
            assertEquals("me/feed", Request.posted.get(posts));
            challenge(fb, R.id.fbfriend_list, hal);
            assertEquals(halId, invited());
            shadowOf(newGame).receiveResult(fb.getIntent(), shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
            assertTrue(newGame.isFinishing());
        } finally {
            System.clearProperty("facebook.account.id");
            System.clearProperty("facebook.account.name");
            System.clearProperty("facebook.friends");
            // Closing and clearing the session, as well as the properties, keeps a connected
            // session from carrying into later tests.
            if (Session.getActiveSession() != null)
                Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }

    @Test
    public void chosenLanguageIsShownAndTheNextGameUsesIt() {
        logIn();
        try {
            StartNewGameActivity newGame = open(StartNewGameActivity.class, null);
            assertEquals("English\n", text(newGame, R.id.currentLanguageTextView));
            tapText(newGame, "Choose language");
            SelectLanguageActivity languages = follow(newGame, SelectLanguageActivity.class);
            ListView list = (ListView) languages.findViewById(R.id.selectlanguage_list);
            View swedish = rowView(languages, R.id.selectlanguage_list, "Swedish");
            // performItemClick needs the row's position and item id, so both are taken from the
            // list rather than assumed.
            int position = list.getPositionForView(swedish);
            list.performItemClick(swedish, position, list.getItemIdAtPosition(position));
            assertTrue(languages.isFinishing());

            // Returning to the start screen shows the chosen language. The random game started
            // next is stored with language id 4, the value expected for Swedish.
            comeBack(newGame);
            assertEquals("Swedish\n", text(newGame, R.id.currentLanguageTextView));
            tap(newGame, R.id.randomOpponentButton);
            answer(dialog("Searching for opponent"), BUTTON_POSITIVE);
            assertEquals(4, serverList(2).get(0).getAsJsonObject().get("language").getAsInt());
        } finally {
            // Language 0 is restored so later tests start from the default.
            RumbleDataSource.getInstance().setCurrentLanguage(context, 0);
        }
    }

    @Test
    public void moreGamesShowsOnlyWhenTheServerOffersTheQuizGame() {
        logIn();
        StartNewGameActivity plain = open(StartNewGameActivity.class, null);
        // With no campaigns configured, the more-games button stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.moreGamesInviteButton).getVisibility());

        // A moregames campaign whose foreignKey is quizcross makes the start screen offer the
        // button. The more-games screen then shows that game, and its download button opens the
        // store page.
        setting("bannerCampaigns", JsonParser.parseString("[{\"name\":\"moregames\",\"foreignKey\":\"quizcross\"}]"));
        StartNewGameActivity newGame = open(StartNewGameActivity.class, null);
        assertEquals(View.VISIBLE, newGame.findViewById(R.id.moreGamesInviteButton).getVisibility());
        tap(newGame, R.id.moreGamesInviteButton);
        MoreGamesActivity more = follow(newGame, MoreGamesActivity.class);
        assertEquals(View.VISIBLE, more.findViewById(R.id.playquizcross).getVisibility());
        tap(more, R.id.quizcross_download_button);
        assertEquals("market://details?id=com.example.triviagame", shadowOf(more).getNextStartedActivity().getDataString());
    }
}
