/*
 * Stand-in for the game server (not the real service). An in-memory HTTP server on 127.0.0.1,
 * ephemeral port, that answers every endpoint api/RumbleConnector posts to, in the JSON shapes the
 * client reads. Used by the tests and by the start (RunApp) through the system property
 * "rumble.server".
 */
package se.galvolin.rumble.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Users log in with the (already encoded) password the client sends; the caller of every other
 * request is the top-level "userId". A game has three rounds, each with three random unsigned
 * 32-bit seeds; both players play each round, and the round index moves on when both are done.
 * Game totals count the rounds both have played; after the last round the game is finished.
 * A random request waits for another human of the same language. Once it has waited
 * {@link #setBotDelay(long)} ms (default 0), the requester's next game-list refresh gives it an
 * opponent bot (user id below -1), whose moves the client plays itself.
 */
public class RumbleServer {

    private static final int ROUNDS = 3;
    private static final int APPLICATION_ID = 1;
    /** Achievement catalogue: name, then the steps of each level. */
    private static final String[] ACHIEVEMENTS = { "NOOB:1", "FRIENDLY:1", "NOTNOW:1", "FANTASTICFOUR:1",
            "SPEEDSTER:1", "ULTIMATE:1", "SWEETSIXTEEN:1", "BOOKWORM:1", "TOPNOTCH:1", "UNDERDOG:1", "CLOSECALL:1",
            "LEMON:1", "TIE:1", "GLOBETROTTER:3", "JUGGERNAUT:5", "HOOKED:10,50,100", "CHECKMATE:10,50,100",
            "DICTIONARY:500,1000,2000", "DISTANCE:100,500,1000", "DABOMB:1,2,3", "NOLIMIT:20,40,60,80,100",
            "ONFIRE:5,10,15" };

    private final HttpServer http;
    private final java.util.Random random = new java.util.Random();
    private final Gson gson = new Gson();
    private final Map<Long, Player> users = new LinkedHashMap<Long, Player>();
    private final Map<Long, Match> games = new LinkedHashMap<Long, Match>();
    private final Map<String, Long> devices = new HashMap<String, Long>();
    private final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    private final Map<Long, Set<Long>> achieved = new HashMap<Long, Set<Long>>();
    private long nextUserId = 1, nextBotId = -2, nextGameId = 1, finishCount = 0;
    private long botDelay = 0;
    private String minimumVersion;
    private final JsonObject settingValues = new JsonObject();

    private static class Player {
        long userId;
        String username, password, email, facebookId, facebookName, deviceToken, session;
        List<Integer> otherApplications = new ArrayList<Integer>();
        int avatarId;
        boolean useFacebookImage;
    }

    private static class Match {
        long id, player1, player2, resignedBy, created, lastUpdated, finishedAt, finishSeq;
        int type, state, language, dictionaryVersion, round;
        boolean randomOpponent;
        int applicationId = APPLICATION_ID;
        List<Turn> rounds = new ArrayList<Turn>();
        List<Chat> chat = new ArrayList<Chat>();
    }

    /** One round; index 0 is player1's side, 1 is player2's. */
    private static class Turn {
        long seed1, seed2, seed3;
        boolean[] done = new boolean[2];
        long[] score = new long[2], swipe = new long[2];
        int[] words = new int[2], bestWordScore = new int[2];
        String[] moves = new String[2], bestWord = new String[2], longestWord = new String[2];
    }

    private static class Chat {
        long sender, timeSent;
        String senderUsername, message;
        boolean read;
    }

    private static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private RumbleServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static RumbleServer start() throws IOException {
        RumbleServer server = new RumbleServer();
        server.http.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How long a random request waits for a human before a refresh pairs it with a bot; below 0: never. */
    public synchronized void setBotDelay(long millis) {
        botDelay = millis;
    }

    /** Requests whose "version" is older than this get "force upgrade" on everything but settings. */
    public synchronized void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** Sets one value of the settings the client reads (e.g. "mainRefreshTime"); null restores the default. */
    public synchronized void setSetting(String name, JsonElement value) {
        if (value == null)
            settingValues.remove(name);
        else
            settingValues.add(name, value);
    }

    // ---- helpers for a test that plays the other side (they run the same code as the HTTP calls)

    /** Registers a user; the password is stored as given (the client sends it encoded). */
    public long addUser(String username, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("password", password);
        return call("user/register", request(-1, "user", u)).get("userId").getAsLong();
    }

    /** Creates a game from userId: against friendId, or with friendId -1 a random request. Returns the game id. */
    public long createGame(long userId, long friendId, int language) {
        JsonObject g = new JsonObject();
        JsonObject p2 = new JsonObject();
        p2.addProperty("userId", friendId);
        g.add("player2User", p2);
        g.addProperty("language", language);
        return call("game/rumble/createGame", request(userId, "game", g)).get("id").getAsLong();
    }

    public void acceptGame(long userId, long gameId) {
        call("game/rumble/acceptGame", request(userId, "game", idOnly(gameId)));
    }

    /** Plays userId's side of the game's current round. */
    public synchronized JsonObject playRound(long userId, long gameId, String moves, long score) {
        Match m = match(idOnly(gameId));
        String p = side(m, userId) == 1 ? "player2" : "player1";
        JsonObject r = new JsonObject();
        r.addProperty("gameId", gameId);
        r.addProperty("round", m.round);
        r.addProperty(p + "Moves", moves);
        r.addProperty(p + "Score", score);
        return call("game/rumble/playRound", request(userId, "round", r));
    }

    /** The user also plays the maker's other game with this application id. */
    public synchronized void addApplication(long userId, int applicationId) {
        users.get(userId).otherApplications.add(applicationId);
    }

    /** userId invites friendId to a game of the maker's other game applicationId. Returns the game id. */
    public synchronized long inviteToOtherGame(long userId, long friendId, int applicationId) {
        Match m = new Match();
        m.id = nextGameId++;
        m.player1 = userId;
        m.player2 = friendId;
        m.applicationId = applicationId;
        m.created = m.lastUpdated = System.currentTimeMillis();
        games.put(m.id, m);
        return m.id;
    }

    /** The push id last registered for the user (null if none). */
    public synchronized String getDeviceToken(long userId) {
        return users.get(userId).deviceToken;
    }

    /** The game as the client receives it. */
    public synchronized JsonObject getGame(long gameId) {
        return gameJson(match(idOnly(gameId)));
    }

    /**
     * Runs one request as the HTTP handler does: path is e.g. "user/login" or "game/rumble/playRound".
     * A refusal is thrown as a RuntimeException whose message is the one the client would get.
     */
    public synchronized JsonObject call(String path, JsonObject req) {
        if (minimumVersion != null && has(req, "version") && !path.equals("game/rumble/settings")
                && olderThan(str(req, "version"), minimumVersion))
            throw new Failure(426, "force upgrade");
        JsonObject user = obj(req, "user");
        JsonObject game = obj(req, "game");
        if (path.equals("game/rumble/settings"))
            return settings();
        if (path.equals("user/login"))
            return login(user);
        if (path.equals("user/loginFacebookUser"))
            return loginFacebook(user);
        if (path.equals("user/register"))
            return register(user);
        if (path.equals("user/device"))
            return device(user);
        if (path.equals("user/resetPassword")) {
            for (Player p : users.values())
                if (p.email != null && p.email.equalsIgnoreCase(str(user, "email")))
                    return new JsonObject();
            throw new Failure(404, "user not found");
        }

        Player me = users.get(num(req, "userId", -1));
        if (me == null || me.userId < 0)
            throw new Failure(403, "wrong user");
        if (path.equals("user/readUser"))
            return userJson(me, true, false);
        if (path.equals("user/updateUser"))
            return updateUser(me, user);
        if (path.equals("user/registerPushId")) {
            me.deviceToken = str(user, "deviceToken");
            return userJson(me, true, false);
        }
        if (path.equals("user/readUsersByFacebookIds"))
            return usersByFacebookIds(req.has("facebookIds") ? req.getAsJsonArray("facebookIds") : new JsonArray());
        if (path.equals("user/friends"))
            return friendList(me);
        if (path.equals("user/addFriend"))
            return addFriend(me, user, true);
        if (path.equals("user/removeFriend"))
            return addFriend(me, user, false);
        if (path.equals("user/findFriend")) {
            Player p = byName(str(user, "username"));
            if (p == null)
                throw new Failure(404, "unknown username");
            return userJson(p, false, false);
        }
        if (path.equals("game/rumble/refreshCache"))
            return refreshCache(me);
        if (path.equals("game/common/listExternalInvites"))
            return externalInvites(me);
        if (path.equals("game/rumble/readGame"))
            return gameJson(myMatch(me, game));
        if (path.equals("game/rumble/createGame"))
            return createGame(me, game);
        if (path.equals("game/rumble/acceptGame"))
            return acceptGame(me, game);
        if (path.equals("game/rumble/declineGame"))
            return declineGame(me, game);
        if (path.equals("game/rumble/playRound"))
            return playRound(me, obj(req, "round"));
        if (path.equals("game/rumble/resignGame"))
            return resignGame(me, game);
        if (path.equals("game/rumble/sendChatMessage"))
            return sendChat(me, game);
        if (path.equals("game/rumble/markChatRead"))
            return markChatRead(me, game);
        if (path.equals("game/rumble/readPlayerStats"))
            return stats(me, (int) num(game, "language", 0), (int) num(game, "type", 0));
        if (path.equals("game/rumble/listOpponentStats"))
            return opponentStats(me, (int) num(game, "language", 0), (int) num(game, "type", 0));
        if (path.equals("game/rumble/listRankings"))
            return topList((int) num(game, "language", 0), (int) num(game, "type", 0));
        if (path.equals("game/rumble/readAllPlayerStats"))
            return allStats(me);
        if (path.equals("achievement/listAchievements"))
            return achievements(me);
        if (path.equals("achievement/reportAchievement"))
            return reportAchievement(me, obj(req, "achievement"));
        throw new Failure(404, "unknown command");
    }

    // ---- HTTP

    private void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        String out;
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject req = null;
        try {
            String body = read(exchange.getRequestBody());
            req = body.trim().length() == 0 ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            code = 400;
        }
        try {
            out = req == null ? messageJson("bad request") : gson.toJson(call(path, req));
        } catch (Failure f) {
            code = f.code;
            out = messageJson(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = messageJson("server error: " + e);
        }
        byte[] bytes = out.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private String messageJson(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return gson.toJson(o);
    }

    // ---- users and friends

    private JsonObject settings() {
        JsonObject o = new JsonObject();
        o.addProperty("mainRefreshTime", 60);
        o.addProperty("mainWaitingForRandomRefreshTime", 30);
        o.addProperty("chatRefreshTime", 20);
        o.addProperty("gameRefreshTime", 30);
        o.addProperty("backgroundRefreshTime", 60);
        o.addProperty("backgroundAllowed", true);
        o.addProperty("numberFreeActiveGames", 5);
        o.addProperty("numberGamesWithSameUser", 3);
        o.addProperty("adSplashWaitTime", 5);
        o.addProperty("serverTimestamp", System.currentTimeMillis());
        o.add("bannerCampaigns", new JsonArray());
        for (Map.Entry<String, JsonElement> e : settingValues.entrySet())
            o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject login(JsonObject user) {
        Player p = byName(str(user, "username"));
        if (p == null)
            throw new Failure(404, "unknown username");
        if (p.password == null || !p.password.equals(str(user, "password")))
            throw new Failure(401, "wrong password");
        return loggedIn(p, user);
    }

    private JsonObject loginFacebook(JsonObject user) {
        Player p = byFacebookId(str(user, "facebookId"));
        if (p == null)
            throw new Failure(404, "unknown username");
        return loggedIn(p, user);
    }

    private JsonObject register(JsonObject user) {
        String name = str(user, "username");
        if (name == null || name.trim().length() == 0)
            throw new Failure(400, "missing username");
        if (byName(name) != null || byFacebookId(str(user, "facebookId")) != null)
            throw new Failure(409, "already exists");
        Player p = new Player();
        p.userId = nextUserId++;
        p.username = name;
        users.put(p.userId, p);
        update(p, user);
        return loggedIn(p, user);
    }

    private JsonObject loggedIn(Player p, JsonObject user) {
        String deviceId = str(user, "deviceId");
        if (deviceId != null && deviceId.length() > 0)
            devices.put(deviceId, p.userId);
        p.session = UUID.randomUUID().toString();
        return userJson(p, true, false);
    }

    /** The user last seen on this device, with the stored password so the client can log in. */
    private JsonObject device(JsonObject user) {
        Long id = devices.get(str(user, "deviceId"));
        if (id == null)
            throw new Failure(404, "entity not found");
        return userJson(users.get(id), false, true);
    }

    private JsonObject updateUser(Player me, JsonObject user) {
        if (num(user, "userId", me.userId) != me.userId)
            throw new Failure(403, "wrong user");
        Player owner = byFacebookId(str(user, "facebookId"));
        if (owner != null && owner != me)
            throw new Failure(403, "wrong user");
        update(me, user);
        return userJson(me, true, false);
    }

    /** Copies the fields the request carries. */
    private void update(Player p, JsonObject user) {
        if (str(user, "password") != null)
            p.password = str(user, "password");
        if (str(user, "email") != null)
            p.email = str(user, "email");
        if (str(user, "facebookId") != null)
            p.facebookId = str(user, "facebookId");
        if (str(user, "facebookName") != null)
            p.facebookName = str(user, "facebookName");
        p.avatarId = (int) num(user, "avatarId", p.avatarId);
        if (has(user, "useFacebookImage"))
            p.useFacebookImage = user.get("useFacebookImage").getAsBoolean();
    }

    /** A user as others see it; the owner also gets email and session, the device lookup the password. */
    private JsonObject userJson(Player p, boolean self, boolean withPassword) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", p.userId);
        o.addProperty("username", p.username);
        if (self || withPassword)
            o.addProperty("email", p.email);
        o.addProperty("facebookId", p.facebookId);
        o.addProperty("facebookName", p.facebookName);
        o.addProperty("avatarId", p.avatarId);
        o.addProperty("useFacebookImage", p.useFacebookImage);
        JsonArray apps = new JsonArray();
        apps.add(APPLICATION_ID);
        for (Integer a : p.otherApplications)
            apps.add(a);
        o.add("applications", apps);
        if (self)
            o.addProperty("session", p.session);
        if (withPassword)
            o.addProperty("password", p.password);
        return o;
    }

    private Player byName(String name) {
        for (Player p : users.values())
            if (p.userId > 0 && name != null && p.username.equalsIgnoreCase(name.trim()))
                return p;
        return null;
    }

    private Player byFacebookId(String facebookId) {
        for (Player p : users.values())
            if (p.userId > 0 && facebookId != null && facebookId.equals(p.facebookId))
                return p;
        return null;
    }

    private JsonObject usersByFacebookIds(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            Player p = id.isJsonNull() ? null : byFacebookId(id.getAsString());
            if (p != null)
                list.add(userJson(p, false, false));
        }
        JsonObject o = new JsonObject();
        o.add("user", list);
        return o;
    }

    private Set<Long> friendsOf(Player me) {
        Set<Long> set = friends.get(me.userId);
        if (set == null) {
            set = new LinkedHashSet<Long>();
            friends.put(me.userId, set);
        }
        return set;
    }

    private JsonObject friendList(Player me) {
        JsonArray list = new JsonArray();
        for (Long id : friendsOf(me))
            list.add(userJson(users.get(id), false, false));
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("users", list);
        return o;
    }

    private JsonObject addFriend(Player me, JsonObject user, boolean add) {
        Player friend = users.get(num(user, "userId", -1));
        if (friend == null || friend.userId < 0 || friend == me)
            throw new Failure(404, "entity not found");
        if (add)
            friendsOf(me).add(friend.userId);
        else
            friendsOf(me).remove(friend.userId);
        return new JsonObject();
    }

    // ---- games

    private Match match(JsonObject game) {
        Match m = games.get(num(game, "id", -1));
        if (m == null)
            throw new Failure(404, "entity not found");
        return m;
    }

    /** A game the caller plays in. */
    private Match myMatch(Player me, JsonObject game) {
        Match m = match(game);
        if (side(m, me.userId) < 0)
            throw new Failure(403, "wrong user");
        return m;
    }

    private static int side(Match m, long userId) {
        return m.player1 == userId ? 0 : m.player2 == userId ? 1 : -1;
    }

    private JsonObject createGame(Player me, JsonObject game) {
        int language = (int) num(game, "language", 0);
        long friendId = num(obj(game, "player2User"), "userId", -1);
        if (friendId == -1) {
            for (Match w : games.values()) {
                if (w.state == 0 && w.player2 == -1 && w.language == language && w.player1 != me.userId) {
                    w.player2 = me.userId;
                    startMatch(w);
                    return gameJson(w);
                }
            }
        } else {
            Player friend = users.get(friendId);
            if (friend == null || friendId < 0 || friend == me)
                throw new Failure(404, "entity not found");
        }
        Match m = new Match();
        m.id = nextGameId++;
        m.player1 = me.userId;
        m.player2 = friendId;
        m.randomOpponent = friendId == -1;
        m.type = (int) num(game, "type", 0);
        m.language = language;
        m.dictionaryVersion = (int) num(game, "dictionaryVersion", 1);
        m.created = m.lastUpdated = System.currentTimeMillis();
        games.put(m.id, m);
        return gameJson(m);
    }

    /** State 1 with all rounds dealt. */
    private void startMatch(Match m) {
        m.state = 1;
        m.round = 0;
        for (int i = 0; i < ROUNDS; i++) {
            Turn t = new Turn();
            t.seed1 = random.nextInt() & 0xffffffffL;
            t.seed2 = random.nextInt() & 0xffffffffL;
            t.seed3 = random.nextInt() & 0xffffffffL;
            m.rounds.add(t);
        }
        m.lastUpdated = System.currentTimeMillis();
    }

    private JsonObject acceptGame(Player me, JsonObject game) {
        Match m = match(game);
        if (m.state != 0 || m.player2 != me.userId)
            throw new Failure(404, "entity not found");
        startMatch(m);
        return gameJson(m);
    }

    private JsonObject declineGame(Player me, JsonObject game) {
        Match m = myMatch(me, game);
        if (m.state != 0)
            throw new Failure(404, "entity not found");
        games.remove(m.id);
        return new JsonObject();
    }

    /** The four lists in the order the client asked for them: requests, invites, active, finished. */
    private JsonObject refreshCache(Player me) {
        long now = System.currentTimeMillis();
        for (Match m : games.values()) {
            if (m.state == 0 && m.player2 == -1 && m.player1 == me.userId && botDelay >= 0 && now - m.created >= botDelay) {
                Player bot = new Player();
                bot.userId = nextBotId--;
                bot.username = "Bot" + (-bot.userId - 1);
                users.put(bot.userId, bot);
                m.player2 = bot.userId;
                startMatch(m);
            }
        }
        List<List<Match>> lists = new ArrayList<List<Match>>();
        for (int i = 0; i < 4; i++)
            lists.add(new ArrayList<Match>());
        for (Match m : games.values()) {
            int side = side(m, me.userId);
            if (side < 0 || m.applicationId != APPLICATION_ID)
                continue;
            if (m.state == 0)
                lists.get(side == 0 ? 0 : 1).add(m);
            else
                lists.get(m.state == 1 ? 2 : 3).add(m);
        }
        JsonArray out = new JsonArray();
        for (List<Match> list : lists)
            out.add(gameList(list));
        JsonObject o = new JsonObject();
        o.add("cacheableGameList", out);
        return o;
    }

    /** Invites to the caller from the maker's other games. */
    private JsonObject externalInvites(Player me) {
        List<Match> list = new ArrayList<Match>();
        for (Match m : games.values())
            if (m.applicationId != APPLICATION_ID && m.state == 0 && m.player2 == me.userId)
                list.add(m);
        return gameList(list);
    }

    private JsonObject gameList(List<Match> list) {
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Long.compare(b.lastUpdated, a.lastUpdated);
            }
        });
        JsonArray array = new JsonArray();
        for (Match m : list)
            array.add(gameJson(m));
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("games", array);
        return o;
    }

    private JsonObject playRound(Player me, JsonObject r) {
        Match m = games.get(num(r, "gameId", -1));
        if (m == null)
            throw new Failure(404, "entity not found");
        int side = side(m, me.userId);
        if (side < 0)
            throw new Failure(403, "wrong user");
        int index = (int) num(r, "round", m.round);
        if (m.state != 1 || index < 0 || index >= m.rounds.size() || m.rounds.get(index).done[side])
            return gameJson(m); // nothing to play, or a repeated send of a round already stored
        if (index != m.round)
            throw new Failure(400, "wrong round");
        Turn t = m.rounds.get(index);
        store(t, side, r, true);
        // In a bot game the client sends the bot's side too.
        if ((side == 0 ? m.player2 : m.player1) < -1)
            store(t, 1 - side, r, false);
        if (t.done[0] && t.done[1]) {
            if (m.round < ROUNDS - 1)
                m.round++;
            else
                finish(m);
        }
        m.lastUpdated = System.currentTimeMillis();
        return gameJson(m);
    }

    private static void store(Turn t, int side, JsonObject r, boolean withStats) {
        String p = side == 0 ? "player1" : "player2";
        t.moves[side] = str(r, p + "Moves");
        t.score[side] = num(r, p + "Score", 0);
        t.done[side] = true;
        if (withStats) {
            t.words[side] = (int) num(r, "wordsInRound", 0);
            t.bestWord[side] = str(r, "bestWord");
            t.bestWordScore[side] = (int) num(r, "bestWordScore", 0);
            t.longestWord[side] = str(r, "longestWord");
            t.swipe[side] = num(r, "swipeDistance", 0);
        }
    }

    private void finish(Match m) {
        m.state = 2;
        m.finishedAt = System.currentTimeMillis();
        m.finishSeq = ++finishCount;
    }

    /** Ends the game at once; every round counts as played and the resigner loses. */
    private JsonObject resignGame(Player me, JsonObject game) {
        Match m = myMatch(me, game);
        if (m.state == 1) {
            for (Turn t : m.rounds)
                t.done[0] = t.done[1] = true;
            m.round = ROUNDS - 1;
            m.resignedBy = me.userId;
            finish(m);
            m.lastUpdated = System.currentTimeMillis();
        }
        return gameJson(m);
    }

    /**
     * Totals over the rounds both have played (all rounds once finished). The resigner scores 0
     * and the other player at least 1, so the client shows the resigner a loss.
     */
    private static long[] totals(Match m) {
        long[] s = new long[2];
        for (Turn t : m.rounds) {
            if (m.state == 2 || (t.done[0] && t.done[1])) {
                s[0] += t.score[0];
                s[1] += t.score[1];
            }
        }
        if (m.resignedBy != 0) {
            int loser = side(m, m.resignedBy);
            s[loser] = 0;
            s[1 - loser] = Math.max(s[1 - loser], 1);
        }
        return s;
    }

    private JsonObject sendChat(Player me, JsonObject game) {
        Match m = myMatch(me, game);
        String text = str(game, "chatMessage");
        if (text != null && text.length() > 0) {
            Chat c = new Chat();
            c.sender = me.userId;
            c.senderUsername = me.username;
            c.message = text;
            c.timeSent = System.currentTimeMillis();
            m.chat.add(c);
            m.lastUpdated = c.timeSent;
        }
        return gameJson(m);
    }

    private JsonObject markChatRead(Player me, JsonObject game) {
        Match m = myMatch(me, game);
        for (Chat c : m.chat)
            if (c.sender != me.userId)
                c.read = true;
        return gameJson(m);
    }

    private JsonObject playerJson(long userId) {
        Player p = users.get(userId);
        if (p == null) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", userId);
            return o;
        }
        return userJson(p, false, false);
    }

    private JsonObject gameJson(Match m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("status", "OK");
        o.addProperty("type", m.type);
        o.addProperty("state", m.state);
        o.addProperty("language", m.language);
        o.addProperty("dictionaryVersion", m.dictionaryVersion);
        o.addProperty("applicationId", m.applicationId);
        o.addProperty("randomOpponent", m.randomOpponent);
        o.addProperty("round", m.round);
        o.add("player1User", playerJson(m.player1));
        o.add("player2User", playerJson(m.player2));
        long[] s = totals(m);
        o.addProperty("player1Score", s[0]);
        o.addProperty("player2Score", s[1]);
        o.addProperty("lastUpdated", m.lastUpdated);
        JsonArray rounds = new JsonArray();
        for (int i = 0; i < m.rounds.size(); i++) {
            Turn t = m.rounds.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("gameId", m.id);
            r.addProperty("round", i);
            r.addProperty("seed1", t.seed1);
            r.addProperty("seed2", t.seed2);
            r.addProperty("seed3", t.seed3);
            r.addProperty("player1Done", t.done[0]);
            r.addProperty("player2Done", t.done[1]);
            r.addProperty("player1Score", t.score[0]);
            r.addProperty("player2Score", t.score[1]);
            r.addProperty("player1Moves", t.moves[0]);
            r.addProperty("player2Moves", t.moves[1]);
            rounds.add(r);
        }
        o.add("rounds", rounds);
        JsonArray messages = new JsonArray();
        for (Chat c : m.chat) {
            JsonObject cm = new JsonObject();
            cm.addProperty("message", c.message);
            cm.addProperty("sender", c.sender);
            cm.addProperty("senderUsername", c.senderUsername);
            cm.addProperty("read", c.read);
            cm.addProperty("timeSent", c.timeSent);
            messages.add(cm);
        }
        JsonObject conversation = new JsonObject();
        conversation.add("messages", messages);
        o.add("chatConversation", conversation);
        return o;
    }

    // ---- statistics and rankings

    /** Finished games of one language and type, in the order they finished. */
    private List<Match> finished(int language, int type) {
        List<Match> list = new ArrayList<Match>();
        for (Match m : games.values())
            if (m.state == 2 && m.language == language && m.type == type)
                list.add(m);
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                return Long.compare(a.finishSeq, b.finishSeq);
            }
        });
        return list;
    }

    /**
     * Elo (start 1500, K 32) replayed over the finished games; bots stay at 1500. Gives each
     * user's history as {ranking, timestamp} pairs, the last one being the current ranking.
     */
    private Map<Long, List<long[]>> rankings(int language, int type) {
        Map<Long, List<long[]>> history = new HashMap<Long, List<long[]>>();
        for (Match m : finished(language, type)) {
            double r1 = ranking(history, m.player1), r2 = ranking(history, m.player2);
            long[] s = totals(m);
            double result = s[0] > s[1] ? 1 : s[0] < s[1] ? 0 : 0.5;
            double change = 32 * (result - 1 / (1 + Math.pow(10, (r2 - r1) / 400)));
            addRanking(history, m.player1, r1 + change, m.finishedAt);
            addRanking(history, m.player2, r2 - change, m.finishedAt);
        }
        return history;
    }

    private static double ranking(Map<Long, List<long[]>> history, long userId) {
        List<long[]> h = history.get(userId);
        return h == null ? 1500 : h.get(h.size() - 1)[0];
    }

    private static void addRanking(Map<Long, List<long[]>> history, long userId, double ranking, long time) {
        if (userId < 0)
            return;
        List<long[]> h = history.get(userId);
        if (h == null) {
            h = new ArrayList<long[]>();
            history.put(userId, h);
        }
        h.add(new long[] { Math.round(ranking), time });
    }

    private JsonObject stats(Player me, int language, int type) {
        int played = 0, won = 0, lost = 0, draw = 0, streak = 0, bestStreak = 0, mostWins = 0;
        long bestMatch = 0;
        Map<Long, Integer> winsAgainst = new HashMap<Long, Integer>();
        for (Match m : finished(language, type)) {
            int side = side(m, me.userId);
            if (side < 0)
                continue;
            long[] s = totals(m);
            played++;
            bestMatch = Math.max(bestMatch, s[side]);
            if (s[side] > s[1 - side]) {
                won++;
                bestStreak = Math.max(bestStreak, ++streak);
                long opponent = side == 0 ? m.player2 : m.player1;
                Integer w = winsAgainst.get(opponent);
                winsAgainst.put(opponent, w == null ? 1 : w + 1);
                mostWins = Math.max(mostWins, winsAgainst.get(opponent));
            } else {
                streak = 0;
                if (s[side] < s[1 - side])
                    lost++;
                else
                    draw++;
            }
        }
        long bestRound = 0, swipe = 0;
        int mostWords = 0, bestWordScore = 0;
        String bestWord = null, longestWord = null;
        for (Match m : games.values()) {
            int side = side(m, me.userId);
            if (side < 0 || m.language != language || m.type != type)
                continue;
            for (Turn t : m.rounds) {
                if (!t.done[side])
                    continue;
                bestRound = Math.max(bestRound, t.score[side]);
                mostWords = Math.max(mostWords, t.words[side]);
                swipe += t.swipe[side];
                if (t.bestWord[side] != null && t.bestWordScore[side] > bestWordScore) {
                    bestWordScore = t.bestWordScore[side];
                    bestWord = t.bestWord[side];
                }
                if (t.longestWord[side] != null && (longestWord == null || t.longestWord[side].length() > longestWord.length()))
                    longestWord = t.longestWord[side];
            }
        }
        List<long[]> history = rankings(language, type).get(me.userId);
        JsonArray overTime = new JsonArray();
        if (history != null) {
            for (long[] h : history) {
                JsonObject e = new JsonObject();
                e.addProperty("ranking", h[0]);
                e.addProperty("timestamp", h[1]);
                overTime.add(e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.addProperty("language", language);
        o.addProperty("type", type);
        o.addProperty("ranking", history == null ? 1500 : history.get(history.size() - 1)[0]);
        o.addProperty("matchesPlayed", played);
        o.addProperty("won", won);
        o.addProperty("lost", lost);
        o.addProperty("draw", draw);
        o.addProperty("winningStreak", bestStreak);
        o.addProperty("mostGamesWonAgainstOpponent", mostWins);
        o.addProperty("bestScoreInMatch", bestMatch);
        o.addProperty("bestScoreInRound", bestRound);
        o.addProperty("mostWordsInRound", mostWords);
        o.addProperty("bestWordScore", bestWordScore);
        o.addProperty("bestWord", bestWord);
        o.addProperty("longestWord", longestWord);
        o.addProperty("swipeDistance", swipe);
        o.add("rankingOverTime", overTime);
        return o;
    }

    /** Stats for each language and type the caller has finished a game in. */
    private JsonObject allStats(Player me) {
        Set<String> seen = new HashSet<String>();
        JsonArray list = new JsonArray();
        for (Match m : games.values()) {
            if (m.state == 2 && side(m, me.userId) >= 0 && seen.add(m.language + "_" + m.type))
                list.add(stats(me, m.language, m.type));
        }
        JsonObject o = new JsonObject();
        o.add("statistics", list);
        return o;
    }

    private JsonObject opponentStats(Player me, int language, int type) {
        Map<Long, int[]> results = new LinkedHashMap<Long, int[]>();
        for (Match m : finished(language, type)) {
            int side = side(m, me.userId);
            if (side < 0)
                continue;
            long opponent = side == 0 ? m.player2 : m.player1;
            int[] r = results.get(opponent);
            if (r == null) {
                r = new int[3];
                results.put(opponent, r);
            }
            long[] s = totals(m);
            r[s[side] > s[1 - side] ? 0 : s[side] < s[1 - side] ? 1 : 2]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, int[]> e : results.entrySet()) {
            Player p = users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("opponentId", e.getKey());
            o.addProperty("opponentName", p.username);
            o.addProperty("avatarId", p.avatarId);
            o.addProperty("won", e.getValue()[0]);
            o.addProperty("lost", e.getValue()[1]);
            o.addProperty("draw", e.getValue()[2]);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("opponentStatistics", list);
        return o;
    }

    /** Users with a finished game in the language, best ranking first. */
    private JsonObject topList(int language, int type) {
        final Map<Long, List<long[]>> history = rankings(language, type);
        List<Long> ids = new ArrayList<Long>(history.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Double.compare(ranking(history, b), ranking(history, a));
            }
        });
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            Player p = users.get(id);
            JsonObject ranking = new JsonObject();
            ranking.addProperty("ranking", (long) ranking(history, id));
            JsonObject e = new JsonObject();
            e.addProperty("userName", p.username);
            e.addProperty("avatarId", p.avatarId);
            e.add("ranking", ranking);
            list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("rankingWrapper", list);
        return o;
    }

    // ---- achievements

    private Set<Long> achievedBy(Player me) {
        Set<Long> set = achieved.get(me.userId);
        if (set == null) {
            set = new HashSet<Long>();
            achieved.put(me.userId, set);
        }
        return set;
    }

    /** The catalogue with the caller's progress; the levels of one name are listed together. */
    private JsonObject achievements(Player me) {
        JsonArray list = new JsonArray();
        long id = 1;
        for (String a : ACHIEVEMENTS) {
            String[] steps = a.substring(a.indexOf(':') + 1).split(",");
            for (int level = 1; level <= steps.length; level++, id++) {
                JsonObject ua = new JsonObject();
                ua.addProperty("achivementId", id);
                ua.addProperty("applicationId", APPLICATION_ID);
                ua.addProperty("userId", me.userId);
                ua.addProperty("stepsComplete", 0);
                ua.addProperty("completed", achievedBy(me).contains(id));
                JsonObject o = new JsonObject();
                o.addProperty("achievementId", id);
                o.addProperty("name", a.substring(0, a.indexOf(':')));
                o.addProperty("hidden", false);
                o.addProperty("level", level);
                o.addProperty("steps", Integer.parseInt(steps[level - 1]));
                o.add("userAchievement", ua);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("achievement", list);
        return o;
    }

    private JsonObject reportAchievement(Player me, JsonObject a) {
        long id = num(a, "achievementId", -1);
        JsonObject ua = obj(a, "userAchievement");
        if (has(ua, "completed") && ua.get("completed").getAsBoolean())
            achievedBy(me).add(id);
        else
            achievedBy(me).remove(id);
        return new JsonObject();
    }

    // ---- JSON helpers

    private static JsonObject request(long userId, String key, JsonObject value) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", userId);
        req.addProperty("applicationId", APPLICATION_ID);
        req.add(key, value);
        return req;
    }

    private static JsonObject idOnly(long gameId) {
        JsonObject g = new JsonObject();
        g.addProperty("id", gameId);
        return g;
    }

    private static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    private static long num(JsonObject o, String key, long fallback) {
        return has(o, key) ? o.get(key).getAsLong() : fallback;
    }

    /** Compares dotted version numbers part by part. */
    private static boolean olderThan(String version, String minimum) {
        String[] v = version.split("[^0-9]+"), min = minimum.split("[^0-9]+");
        for (int i = 0; i < Math.max(v.length, min.length); i++) {
            long a = i < v.length && v[i].length() > 0 ? Long.parseLong(v[i]) : 0;
            long b = i < min.length && min[i].length() > 0 ? Long.parseLong(min[i]) : 0;
            if (a != b)
                return a < b;
        }
        return false;
    }
}
