/*
 * Tests the data source's game calls against a test server. The tests set up games on the server
 * directly through the server helpers: they create, accept and play them there, then refresh the
 * data source's lists and check them. Each test registers a new user under a unique name, so games
 * left by other tests do not show up in its lists. playMyRound submits a round but does not wait
 * for it; the caller must consume the "playRound" result with ok or await, or a later wait for
 * that method would pick up the stale result.
 */
package se.galvolin.rumble.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.RumbleData.GameStanding;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.User;

public class GameApiTest extends ApiTestBase {

    /** The three best words of the round's board, played as my side (as the game screen does). */
    private List<Move> playMyRound(Round round, Game game) {
        // getSortedMoves returns a set whose scores rise, so copying it into a list lets subList
        // take the three best from its end; a board with fewer than three moves would make the
        // start index negative and subList would throw.
        List<Move> all = new ArrayList<Move>(round.getBoard(context).getSortedMoves());
        List<Move> moves = new ArrayList<Move>(all.subList(all.size() - 3, all.size()));
        int score = 0;
        for (Move m : moves)
            score += m.getScore();
        // The word count sent with the round equals the number of moves submitted, here 3.
        round.setWordsInRound(moves.size());
        if (game.getMe().getUserId() == game.getPlayer1User().getUserId()) {
            round.setPlayer1MovesAsList(moves);
            round.setPlayer1Score(score);
        } else {
            round.setPlayer2MovesAsList(moves);
            round.setPlayer2Score(score);
        }
        // The call returns at once, and its outcome reaches callDone later under the method name
        // "playRound".
        rds.playRound(round, context, this);
        return moves;
    }

    /** A running game between me (player2) and a new user who invited me. */
    private long acceptedGame(long me) {
        long friend = server.addUser(uniqueName("opp"), "pw");
        // The first id invites the second; the last argument is the language, as StatsApiTest's
        // stats for language 9 show.
        long id = server.createGame(friend, me, 0);
        // The game is accepted on the server only, so the data source sees it only after its next
        // refresh.
        server.acceptGame(me, id);
        return id;
    }

    /** Player1 of the game as the server has it. */
    private long player1(long id) {
        return server.getGame(id).getAsJsonObject("player1User").get("userId").getAsLong();
    }

    @Test
    public void friendInviteAcceptedAndAnotherDeclined() throws Exception {
        User me = register(uniqueName("inv"), "pw");
        long first = server.createGame(server.addUser(uniqueName("a"), "pw"), me.getUserId(), 0);
        long second = server.createGame(server.addUser(uniqueName("b"), "pw"), me.getUserId(), 0);
        refreshLists();
        List<Invite> invites = rds.listGameInvites(this);
        assertEquals(2, invites.size());
        // The invite list order is not relied on, so both invites are picked by game id.
        Invite accept = invites.get(0).getGameId() == first ? invites.get(0) : invites.get(1);
        Invite decline = invites.get(0).getGameId() == first ? invites.get(1) : invites.get(0);

        rds.acceptInvite(accept, this);
        Game game = (Game) ok("acceptInvite");
        assertEquals(Game.STATE_RUNNING, game.getState());
        assertEquals(3, game.getRounds().size());
        // The accepted game is in the active list without a refresh.
        assertEquals(first, rds.listActiveGames(this).get(0).getGameId());

        rds.declineInvite(decline, this);
        ok("declineInvite");
        // The declined invite is gone locally at once, and the refresh below shows the server
        // dropped it too.
        assertTrue(rds.listGameInvites(this).isEmpty());
        refreshLists();
        assertTrue(rds.listGameInvites(this).isEmpty());
        assertEquals(1, rds.listActiveGames(this).size());
    }

    @Test
    public void randomRequestGetsABotThatPlaysItsSide() throws Exception {
        register(uniqueName("rnd"), "pw");
        // A null friend asks for a random opponent.
        rds.requestGame(context, null, 0L, 1, this);
        ok("requestGame");
        assertTrue(rds.isWaitingForRandomOpponent(this));
        // This readGameLists result comes from a refresh the data source starts on its own, since
        // the test issued none, and it clears the waiting flag.
        ok("readGameLists");
        assertFalse(rds.isWaitingForRandomOpponent(this));

        Game game = rds.listActiveGames(this).get(0);
        // Bot opponents carry user ids below -1.
        assertTrue(game.getOpponent().getUserId() < -1);
        Round round = game.getRounds().get(game.getRound());
        assertTrue(round.isBotGame());
        playMyRound(round, game);
        Game after = (Game) ok("playRound");
        // The bot has already played its side, so finishing mine moves the game on to round 1.
        assertEquals(1, after.getRound());
        assertTrue(after.getRounds().get(0).isPlayer2Done());
        assertEquals(round.getPlayer2Moves(), after.getRounds().get(0).getPlayer2Moves());
        // After one round the game's player2 total equals that round's score.
        assertEquals(round.getPlayer2Score(), after.getPlayer2Score());
    }

    @Test
    public void gameListsSplitIntoRequestsInvitesActiveAndFinished() throws Exception {
        long me = register(uniqueName("lists"), "pw").getUserId();
        User friend = new User();
        friend.setUserId(server.addUser(uniqueName("f"), "pw"));
        rds.requestGame(context, friend, 0L, 0, this);
        ok("requestGame");
        long invite = server.createGame(server.addUser(uniqueName("i"), "pw"), me, 0);
        long active = acceptedGame(me);
        long waiting = acceptedGame(me);
        server.playRound(me, waiting, "205A", 5);
        long finished = acceptedGame(me);
        long other = player1(finished);
        // Three rounds of 5 against 7 give 15 to 21, which is why the finished game is checked as
        // a loss.
        for (int i = 0; i < 3; i++) {
            server.playRound(me, finished, "205A", 5);
            server.playRound(other, finished, "205A", 7);
        }

        refreshLists();
        assertEquals(1, rds.getNrOfOutstandingInvites(this));
        assertFalse(rds.isWaitingForRandomOpponent(this));
        assertEquals(invite, rds.listGameInvites(this).get(0).getGameId());
        // Of the three accepted games, only the one neither side has played counts as active; the
        // waiting game has its own list.
        assertEquals(1, rds.listActiveGames(this).size());
        assertEquals(active, rds.listActiveGames(this).get(0).getGameId());
        assertEquals(waiting, rds.listActiveGamesWaitingForOpponent(this).get(0).getGameId());
        List<Game> done = rds.listFinishedGames(this);
        assertEquals(1, done.size());
        assertEquals(finished, done.get(0).getGameId());
        assertEquals(GameStanding.kGameStandingLose, done.get(0).getGameStanding());
    }

    @Test
    public void playedRoundUpdatesTheGame() throws Exception {
        long me = register(uniqueName("round"), "pw").getUserId();
        long id = acceptedGame(me);
        refreshLists();
        // readGame returns the cached game at once and also sends a request, whose "readGame"
        // result must be consumed here.
        Game game = rds.readGame(this, id);
        ok("readGame");
        Round round = game.getRounds().get(game.getRound());
        List<Move> moves = playMyRound(round, game);

        Game after = (Game) ok("playRound");
        assertTrue(after.isWaitingForOpponent());
        assertEquals(moves, after.getRounds().get(0).getMyMoves());
        assertEquals(after, rds.listActiveGamesWaitingForOpponent(this).get(0));

        long opponent = after.getOpponent().getUserId();
        // The opponent's 3 points finish round 0, so the round becomes 1 and the opponent score is
        // 3.
        server.playRound(opponent, id, "205A", 3);
        rds.readGame(this, id);
        Game updated = (Game) ok("readGame");
        assertEquals(1, updated.getRound());
        assertEquals(round.getPlayer2Score(), updated.getMyScore());
        assertEquals(3, updated.getOpponentScore());
        assertFalse(updated.isWaitingForOpponent());
    }

    @Test
    public void chatSentAndMarkedRead() throws Exception {
        long me = register(uniqueName("chat"), "pw").getUserId();
        long id = acceptedGame(me);
        refreshLists();
        rds.sendChatMessage("hello", id, this);
        ok("sendChatMessage");
        // The cached game returned by readGame already holds the sent message.
        assertEquals("hello", rds.readGame(this, id).getChatConversation().getMessages().get(0).getMessage());
        ok("readGame");

        // The reply is sent as player1 through a raw server call, bypassing the data source, so it
        // arrives as an unread message.
        JsonObject game = new JsonObject();
        game.addProperty("id", id);
        game.addProperty("chatMessage", "hi back");
        JsonObject req = new JsonObject();
        req.addProperty("userId", player1(id));
        req.add("game", game);
        server.call("game/rumble/sendChatMessage", req);
        rds.readGame(this, id);
        assertEquals(1, ((Game) ok("readGame")).getNumberUnreadChats());

        rds.markChatRead(id, this);
        ok("markChatRead");
        rds.readGame(this, id);
        Game read = (Game) ok("readGame");
        // The conversation holds my message and the reply.
        assertEquals(2, read.getChatConversation().getMessages().size());
        assertEquals(0, read.getNumberUnreadChats());
    }

    @Test
    public void resignedGameMovesToFinishedAsALoss() throws Exception {
        long me = register(uniqueName("resign"), "pw").getUserId();
        long id = acceptedGame(me);
        refreshLists();
        rds.resignGame(rds.listActiveGames(this).get(0), this);
        Game result = (Game) ok("resignGame");
        assertEquals(Game.STATE_FINISHED, result.getState());
        assertEquals(GameStanding.kGameStandingLose, result.getGameStanding());
        assertTrue(rds.listActiveGames(this).isEmpty());
        assertEquals(id, rds.listFinishedGames(this).get(0).getGameId());
    }

    @Test
    public void failedRoundPushIsSentAgainAndItsTimerThreadEnds() throws Exception {
        long me = register(uniqueName("push"), "pw").getUserId();
        long id = acceptedGame(me);
        refreshLists();
        Game game = rds.readGame(this, id);
        ok("readGame");
        // Threads present now are recorded so that threads started later can be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Binding to port 0 and closing the socket gives a local port with nothing listening, so
        // the round push fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("rumble.server", "http://127.0.0.1:" + closed.getLocalPort());
        playMyRound(game.getRounds().get(game.getRound()), game);
        assertEquals("failed_roundpush", await("playRound").getException().getMessage());
        // After the server address is restored, a second "playRound" result arrives with no new
        // call, so the data source resends the round on its own.
        System.setProperty("rumble.server", server.getUrl());
        ok("playRound");
        // Threads whose stack shows DelayedWorkQueue are waiting on a
        // ScheduledThreadPoolExecutor's queue; none started after the snapshot may remain within
        // 3000 ms once the resend is done.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(
                t -> !before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("DelayedWorkQueue")), 3000));
    }
}
