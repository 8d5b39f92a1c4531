/*
 * Sends the game client's requests to a JSON server over HTTP POST and turns the replies into
 * model objects. Each public call builds a Request through one of the buildRequest overloads,
 * serializes it with requestToJson, sends it with post or postOnce, and reads the reply with
 * getGson or a Jackson ObjectMapper. The header fields stamped on every request are the current
 * user id, application id, time, a signed ticket, platform, version and locale. Calls that send a
 * cache key and timestamp hand back the caller's cached object when the reply's status is
 * CACHE_OK. The logged-in user held by RumbleDataSource is read for every request and replaced by
 * the login, register and update calls, so a session must exist before calls that need one.
 * waitingGames is shared static state marking games whose round is being sent.
 */
package se.galvolin.rumble.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONObject;

import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.datastructure.AchievementResponse;
import se.galvolin.rumble.datastructure.AllPlayerStatsResponse;
import se.galvolin.rumble.model.CacheEntry;
import se.galvolin.rumble.model.CacheableFriendList;
import se.galvolin.rumble.model.CacheableGameList;
import se.galvolin.rumble.model.CacheableGameListWrapper;
import se.galvolin.rumble.model.ChatConversation;
import se.galvolin.rumble.model.ChatMessage;
import se.galvolin.rumble.model.ExceptionWrapper;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.GameLists;
import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.OpponentStats;
import se.galvolin.rumble.model.OpponentStatsList;
import se.galvolin.rumble.model.PlayerStats;
import se.galvolin.rumble.model.RankingEntry;
import se.galvolin.rumble.model.Request;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.Settings;
import se.galvolin.rumble.model.TopList;
import se.galvolin.rumble.model.TopListEntry;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.model.UserListWrapper;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

/**
 * All members are static, so callers use the class directly and no instance state exists; the only
 * shared data is waitingGames plus whatever RumbleDataSource holds.
 */
public class RumbleConnector {

	private static final String	TAG	                  = "RumbleConnector";

	public static final String	FACEBOOK_LOGIN	      = "loginFacebook";

	/**
	 * Written into the application id field of every request built here, so all calls identify the
	 * same application to the server.
	 */
	public static final int		APPLICATION_ID	      = 1;

	/**
	 * Wrapped with Collections.synchronizedSet so that the add, remove and contains calls from
	 * playRound and isGameWaiting do not race on the underlying HashSet.
	 */
	static Set<Long>		waitingGames	      = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * Posts readSettings with the current user and maps the reply with Jackson, ignoring unknown
	 * fields and accepting a single value where a list is expected. Any failure, including
	 * network, server and parse errors, is logged and replaced by a RumbleException carrying the
	 * key failed_read_settings, so the server's own message is lost.
	 */
	public static Settings readSettings() throws RumbleException {
		try {
                    String url = getGameURL("settings");
                    String req = requestToJson(buildRequest("readSettings", RumbleDataSource.getInstance().readUser()));
                    String result = post(url, req);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
                    Settings sett = mapper.readValue(result, Settings.class);
                    return sett;
		} catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    throw new RumbleException("failed_read_settings");
		}
	}

    /**
     * Logs in with a User the caller has already filled in; the device id and the session check
     * are handled in doLogin.
     */
    public static User login(User u) throws RumbleException {
		return doLogin(u);
	}

	/**
	 * Builds a User from plain credentials and hands it to doLogin, so it behaves exactly like
	 * login(User) with only username and password set.
	 */
	public static User login (String username, String password) throws RumbleException {
        User u = new User();
        u.setUsername(username);
        u.setPassword(password);
        return doLogin(u);
	}

    /**
     * Posts the Facebook user to loginFacebookUser and stores the reply as the current user only
     * when it has a session. Otherwise the stored user is left as it was and the call throws,
     * which is a different order from doLogin.
     */
    public static User loginFacebook(User user) throws RumbleException {

        String req = requestToJson(buildRequest("loginFacebookUser", user));
        String result = post(getUserURL("loginFacebookUser"), req);
        User newUser = getGson().fromJson(result, User.class);
        if (newUser != null && newUser.getSession() != null)
            RumbleDataSource.getInstance().setUser(newUser);
        else
            throw new RumbleException("corrupt user data from server");
        return newUser;
    }

    /**
     * Reads saved credentials from Storage, where index 0 is the username and index 1 the
     * password. When nothing or fewer than two entries come back, auto-login is switched off in
     * Storage before the call fails, so later starts do not try again with the same data.
     */
    public static User autologin (Context context) throws RumbleException {
        String[] credentials = Storage.getInstance().getUserCredentials(context);
        if (credentials == null || credentials.length < 2){
            Log.w(TAG, "bad credentials");
            Storage.getInstance().setCanAutoLogin(context, false);
            throw new RumbleException("login failed");
        }
        User u = new User();
        u.setUsername(credentials[0]);
        u.setPassword(credentials[1]);
        return doLogin(u);
	}

    /**
     * Same as login(String, String); it exists so auto-login callers can pass credentials they
     * already hold.
     */
    public static User autologin (String username, String password) throws RumbleException {
        User u = new User();
        u.setUsername(username);
        u.setPassword(password);
        return doLogin(u);
    }

    /**
     * Attaches the device id when RumbleDataSource has one, posts login and stores the reply as
     * the current user before checking it. Because the check reads back through readUser, a reply
     * with no session is already stored when the exception is thrown.
     */
    private static User doLogin(User u) throws RumbleException {
		String url = getUserURL("login");
		String did = RumbleDataSource.getInstance().getDeviceId();
		if (did != null)
			u.setDeviceId(did);
        String req = requestToJson(buildRequest("login", u));

		String result = post(url, req);

		Gson gson = getGson();


        User loggedInUser = gson.fromJson(result, User.class);

		RumbleDataSource.getInstance().setUser(loggedInUser);
		if (RumbleDataSource.getInstance().readUser() == null || RumbleDataSource.getInstance().readUser().getSession() == null) {
			Log.e(TAG, "loggedInUser is null!!");
			throw new RumbleException("corrupt user data from server");
		} else
			Log.d(TAG, "Logged in!!!!");
		return loggedInUser;
	}

	/**
	 * Only clears the in-memory user; no request reaches the server and saved credentials in
	 * Storage are not touched here, so autologin can still use them.
	 */
	public static void logout() {
		RumbleDataSource.getInstance().setUser(null);
	}

	/**
	 * Fetches a fresh copy of the current user from the server. Unlike updateUser and the login
	 * calls, the result is returned without being stored back into RumbleDataSource.
	 */
	public static User readUser() throws RumbleException {
		String url = getUserURL("readUser");
        String req = requestToJson(buildRequest("readUser", RumbleDataSource.getInstance().readUser()));
		String result = post(url, req);
		Gson gson = getGson();
        User retUser = gson.fromJson(result, User.class);
		return retUser;
	}
	
	/**
	 * Looks up server users for a list of Facebook ids. When the body parses to null, such as an
	 * empty body, an empty list is returned instead of null.
	 */
	public static List<User> readUsersByFacebookIds(List<String> facebookIds) throws RumbleException{
		String url = getUserURL("readUsersByFacebookIds");
		   String req = requestToJson(buildRequest("readUsersByFacebookIds", RumbleDataSource.getInstance().readUser(), facebookIds));
		   String result = post(url, req);
		   Gson gson = getGson();
		   UserListWrapper users = gson.fromJson(result, UserListWrapper.class);
		   return users != null ? users.getUsers() : new ArrayList<User>();
	}
	
	public static void inviteFacebookFriend(Invite invite) throws RumbleException
	{
	}

	/**
	 * The reply body is discarded, so only a network failure or a non-200 status raised by post
	 * reaches the caller.
	 */
	public static void resetPassword(User user) throws RumbleException {
		String url = getUserURL("resetPassword");
        String req = requestToJson(buildRequest("resetPassword", user));
		post(url, req);
	}

	/**
	 * A null device id fails locally without any request. The probe user carries userId -1, the
	 * same value the buildRequest overloads write when nobody is logged in, plus the device id to
	 * look up.
	 */
	public static User readUserByDeviceId(String deviceId)
			throws RumbleException {

		if(deviceId == null) throw new RumbleException("user not found");
		
		String url = getUserURL("device");
		User u = new User();
		u.setUserId(-1L);
		u.setDeviceId(deviceId);
        String req = requestToJson(buildRequest("device", u));
		String result = post(url, req);

		Gson gson = getGson();
        User retUser = gson.fromJson(result, User.class);
		return retUser;
	}

	/**
	 * Stores the server's copy as the current user, then clears the password on that stored copy,
	 * so requests built later from readUser do not carry it.
	 */
	public static User updateUser(User user) throws RumbleException {
		String url = getUserURL("updateUser");
        String req = requestToJson(buildRequest("updateUser", user));
		String result = post(url, req);

		Gson gson = getGson();
		User newUser = gson.fromJson(result, User.class);

		RumbleDataSource.getInstance().setUser(newUser);

		RumbleDataSource.getInstance().readUser().setPassword(null);
		return RumbleDataSource.getInstance().readUser();
	}

	/**
	 * The parsed User is discarded; parsing only makes a malformed body throw a Gson exception to
	 * the caller.
	 */
	public static void registerPushId(User user) throws RumbleException {
		String url = getUserURL("registerPushId");
        String req = requestToJson(buildRequest("registerPushId", user));
		String result = post(url, req);
		Gson gson = getGson();
        gson.fromJson(result, User.class);
	}

	/**
	 * A successful registration also logs the user in: the reply becomes the current user and is
	 * returned from RumbleDataSource.
	 */
	public static User registerUser(User u) throws RumbleException {

		String url = getUserURL("register");
		String req = requestToJson(buildRequest("register", u));
		String result = post(url, req);

		Gson gson = getGson();

		User newUser = gson.fromJson(result, User.class);

		RumbleDataSource.getInstance().setUser(newUser);
		return RumbleDataSource.getInstance().readUser();
	}

	/**
	 * Sends the cached list's key and timestamp with no user object; the request's userId still
	 * comes from the logged-in user. The logged-in user is filtered out of the reply, and the
	 * cached list is returned instead when the reply's status is CACHE_OK.
	 */
	public static CacheableFriendList listFriends(CacheableFriendList cachedList) throws RumbleException {
		String url = getUserURL("friends");
		String req = requestToJson(buildRequest("friends", null, cachedList));
		String result = post(url, req);

		Gson gson = getGson();

		
		CacheableFriendList newList = gson.fromJson(result,
				CacheableFriendList.class);

		
		// Remove loggedin user from friendlist
		ArrayList<User> filteredFriends = new ArrayList<User>();
		
		// An entry is kept only when it is non-null, a user is logged in and the ids differ. With
		// no current user, every entry is dropped and the filtered list is empty.
		for (User user : newList.getFriends()) {
			if (user != null
					&& RumbleDataSource.getInstance().readUser() != null
					&& user.getUserId() != RumbleDataSource.getInstance()
							.readUser().getUserId()) {
				filteredFriends.add(user);
			}
		}
		
		newList.setFriends(filteredFriends);

		// Cache fresh
		if (newList == null || !"CACHE_OK".equals(newList.getStatus()))
			return newList;
		// Cache ok
		else
			return cachedList;
	}

	/**
	 * The friend travels as the request's user object and the reply is ignored; removeFriend below
	 * works the same way.
	 */
	public static void addFriend(User friend) throws RumbleException {
		String url = getUserURL("addFriend");
		String req = requestToJson(buildRequest("addFriend", friend));
		post(url, req);
	}

	public static void removeFriend(User friend) throws RumbleException {
		String url = getUserURL("removeFriend");
		String req = requestToJson(buildRequest("removeFriend", friend));
		post(url, req);
	}
	
	/**
	 * Reads achievements with Jackson and stores them in RumbleDataSource. Parse and mapping
	 * failures are only printed, so the stored achievements keep their previous value and no
	 * exception reaches the caller; network and server errors from post still throw.
	 */
	public static void listAchievements() throws RumbleException {
		String url = getAchievementURL("listAchievements");
        String req = requestToJson(buildRequest("listAchievements"));
		String result = post(url, req);
        UALibHelper.logD("RumbleConnector listAchievements", result);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        try {
            AchievementResponse resp = mapper.readValue(result, AchievementResponse.class);
            RumbleDataSource.getInstance().setAchievements(resp.achievement);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Same pattern as listAchievements, storing the whole response object. Only Jackson parse,
	 * mapping and IO exceptions are caught here; other runtime exceptions propagate.
	 */
	public static void readAllPlayerStats() throws RumbleException {
		String url = getGameURL("readAllPlayerStats");
		String req = requestToJson(buildRequest("readAllPlayerStats"));
		String result = post(url, req);
		UALibHelper.logD("RumbleConnector readAllPlayerStats", result);
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		try {
			AllPlayerStatsResponse resp = mapper.readValue(result, AllPlayerStatsResponse.class);
			RumbleDataSource.getInstance().setAllPlayerStats(resp);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the achievement inside the request; the reply is only logged and nothing is stored.
	 */
	public static void reportAchievement(Achievement a) throws RumbleException {
		String url = getAchievementURL("reportAchievement");
        String req = requestToJson(buildRequest("reportAchievement", a));
        String result = post(url, req);
        UALibHelper.logD("RumbleConnector reportAchievement", result);
	}

	// ######################################
	// #### RUMBLE SPECIFIC GAME METHODS ####
	// ######################################

	
	private static Request buildRequest(String method, Achievement a) {
		// Writes the same header fields as buildRequest(command, user), with the achievement in
		// place of a user. The ticket is signed over the method name and this same timestamp, so
		// ts must be the value written to the request.
		Request r = new Request();
		r.setUserId(RumbleDataSource.getInstance().readUser() != null ? RumbleDataSource.getInstance().readUser().getUserId() : -1);
		r.setApplicationId(APPLICATION_ID);
		long ts = System.currentTimeMillis();
		r.setTimestamp(ts);
		r.setTicket(sign(method, ts));
		r.setPlatform("android");
		r.setVersion(RumbleDataSource.getInstance().getCurrentVersion());
		// The locale is language_country, for example sv_SE. When no country is set, getCountry
		// returns an empty string and the value ends in an underscore, such as sv_.
		String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		r.setLocale(locale);
		r.setAchievement(a);
		return r;
	}
	
	
 	/**
 	 * Searches by username with a probe user whose id is -1. A null reply, no logged-in user, or a
 	 * match on the caller's own id all fail as unknown username, so callers never get themselves
 	 * back as a friend.
 	 */
 	public static User findFriend(String username) throws RumbleException {
		Log.d(TAG, "findFriend " + username);
		String url = getUserURL("findFriend");
        User u = new User();
        u.setUserId(-1L);
        u.setUsername(username);
        String req = requestToJson(buildRequest("findFriend", u));
		String result = post(url, req);
		Gson gson = getGson();

		User friendElem = gson.fromJson(result, User.class);
		Log.d(TAG, "got valid json");

		if (friendElem == null
				|| RumbleDataSource.getInstance().readUser() == null
				|| RumbleDataSource.getInstance().readUser().getUserId() == friendElem
						.getUserId())
			throw new RumbleException("unknown username");

		return friendElem;
	}

	/**
	 * Gets a full game for the specified cached game
	 * 
	 * @param cachedGame
	 */
	public static Game readGame(Game cachedGame) throws RumbleException {
		// Sends the cached game with its cache key and timestamp. A CACHE_OK reply returns the
		// caller's object unchanged; any other reply, or a null parse, is returned as read.
		String url = getGameURL("readGame");
        String req = requestToJson(buildRequest("readGame", RumbleDataSource.getInstance().readUser(), cachedGame));
		String result = post(url, req);
        Gson gson = getGson();

		Game game = gson.fromJson(result, Game.class);
        // Cache ok
		if (game != null && "CACHE_OK".equals(game.getStatus())) {
			return cachedGame;
		}
		return game;
	}

	/**
	 * Merges cached objects with non-cached objects into one list
	 * 
	 * @param newCachedList
	 * @param oldCachedList
	 */
	private static CacheableGameList mergeLists(
			CacheableGameList newCachedList, CacheableGameList oldCachedList) {
		// Rebuilds the new list in server order. Entries marked CACHE_OK are swapped for the old
		// game with the same id, and the rest are taken as sent. Example: old holds ids 5 and 7,
		// new holds 7 (CACHE_OK) and 9: the result is the old 7, then the new 9, and 5 is dropped.
		// A CACHE_OK id missing from the old list becomes null.
		List<Game> newList = newCachedList.getGames();
		List<Game> oldList = oldCachedList.getGames();
		// When the old list has duplicate ids, the last game with that id wins.
		HashMap<Long, Game> oldGames = new HashMap<Long, Game>();
		for (Game g : oldList) {
			oldGames.put(g.getGameId(), g);
		}

		List<Game> result = new ArrayList<Game>();
		for (Game g : newList) {
			if ("CACHE_OK".equals(g.getStatus())) {
				result.add(oldGames.get(g.getGameId()));
			} else
				result.add(g);
		}
		// The new list object is changed in place and returned, so the cache key, timestamp and
		// status the server sent stay on it.
		newCachedList.setGames(result);
		return newCachedList;
	}

    /**
     * Uses the common game path rather than the rumble one. Being static synchronized, it shares
     * the class lock with readGameLists, so the two never run at once. Network errors from post
     * propagate, but any parse or merge failure returns the caller's own GameLists object.
     */
    public synchronized static GameLists readExternalInvites(GameLists cachedExternalInvites) throws RumbleException {
        String url = getCommonGameURL("listExternalInvites");
        String req = requestToJson(buildRequest("listExternalInvites", RumbleDataSource.getInstance().readUser(),
                cachedExternalInvites.getInvites()));
        GameLists newExternalInvites;
        Log.d(TAG, "listExternalInvites before post");
        String result = post(url, req);
        newExternalInvites = new GameLists();

        Gson gson = getGson();
        Log.d(TAG, "listExternalInvites before fromjson");
        try {
            CacheableGameList res = gson.fromJson(result, CacheableGameList.class);
            Log.d(TAG, "listExternalInvites after fromjson");
            // A CACHE_OK status on the whole list reuses the cached invites; any other status
            // merges entry by entry through mergeLists.
            if (!"CACHE_OK".equals(res.getStatus())) {
                newExternalInvites.setInvites(mergeLists(res, cachedExternalInvites.getInvites()));
            } else {
                newExternalInvites.setInvites(cachedExternalInvites.getInvites());
            }
        } catch (Exception e) {
            Log.e(TAG, "exception in json parse " + e.getMessage());
            e.printStackTrace();
            newExternalInvites = cachedExternalInvites;
        }

        return newExternalInvites;
    }

	/**
	 * Gets a list of games remembered in GameLists for status and updates
	 * members in GameLists
	 */
	public synchronized static GameLists readGameLists(
			GameLists cachedGameLists) throws RumbleException {
		// Batches four cached lists into a single refreshCache call. The reply's list at index i
		// answers the request at index i, so these adds must stay in the order given by REQUESTS,
		// INVITES, ACTIVE_GAMES and FINISHED_GAMES.
		List<Request> requests = new ArrayList<Request>();				
		requests.add(buildRequest("listRequests",
				RumbleDataSource.getInstance().readUser(), cachedGameLists
						.getRequests()));				
		requests.add(buildRequest("listInvites",
				RumbleDataSource.getInstance().readUser(), cachedGameLists
						.getInvites()));
		requests.add(buildRequest("listGames", RumbleDataSource
				.getInstance().readUser(), cachedGameLists.getActiveGames()));
		requests.add(buildRequest("listFinishedGames",
				RumbleDataSource.getInstance().readUser(), cachedGameLists
						.getFinishedGames()));

		// The outer request carries only the user and its own ticket for refreshCache; each inner
		// request above was built with its own timestamp and ticket.
		Request master = buildRequest("refreshCache", RumbleDataSource
				.getInstance().readUser());
		master.setRequests(requests);
		String url = getGameURL("refreshCache");
        String req;
        try {
            req = requestToJson(master);
            UALibHelper.logD("RumbleConnector gamelReq", req);
        } catch (Exception e) {
            throw new RumbleException("fail_building_json");
        }

		String result;
        GameLists newGameLists;
		Log.d(TAG, "readGameLists before post");
        try {
			result = post(url, req);
            // The reply is parsed into a JSONObject only for logging. A body that is not a JSON
            // object throws here, and the generic catch below turns that into a RumbleException
            // for the whole call.
            UALibHelper.logD("RumbleConnector gamelist response", new JSONObject(result).toString());
		} catch (RumbleException e) {
			Log.e(TAG, "RumbleException from post " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		catch (Exception e) {
			System.out.println("unknown exception " + e);
			Log.e(TAG, "unknown from post " + e.getMessage());
			e.printStackTrace();
			throw new RumbleException("unknown exception", e);
		}
		newGameLists = new GameLists();

		Gson gson = getGson();
		Log.d(TAG, "readGameLists before fromjson");
		try {
			CacheableGameListWrapper res = gson.fromJson(result,
					CacheableGameListWrapper.class);
			Log.d(TAG, "readGameLists after fromjson");
			// Each of the four lists is handled the same way: CACHE_OK keeps the cached list, and
			// any other status merges with it. A missing list or status in the reply throws and
			// falls to the catch.
			if (!"CACHE_OK".equals(res.getCacheableGameList().get(REQUESTS).getStatus())) {
				newGameLists.setRequests(mergeLists(res.getCacheableGameList()
						.get(REQUESTS), cachedGameLists.getRequests()));
			} else {
				newGameLists.setRequests(cachedGameLists.getRequests());
			}

			if (!"CACHE_OK".equals(res.getCacheableGameList().get(INVITES).getStatus())) {
				newGameLists.setInvites(mergeLists(res.getCacheableGameList()
						.get(INVITES), cachedGameLists.getInvites()));
			} else {
				newGameLists.setInvites(cachedGameLists.getInvites());
			}

			if (!"CACHE_OK".equals(res.getCacheableGameList().get(ACTIVE_GAMES).getStatus())) {
				newGameLists.setActiveGames(mergeLists(res
						.getCacheableGameList().get(ACTIVE_GAMES), cachedGameLists
						.getActiveGames()));
			} else {
				newGameLists.setActiveGames(cachedGameLists.getActiveGames());
			}

			if (!"CACHE_OK".equals(res.getCacheableGameList().get(FINISHED_GAMES).getStatus())) {
				newGameLists.setFinishedGames(mergeLists(res
						.getCacheableGameList().get(FINISHED_GAMES), cachedGameLists
						.getFinishedGames()));
			} else {
				newGameLists
						.setFinishedGames(cachedGameLists.getFinishedGames());
			}
		} catch (Exception e) {
			Log.e(TAG, "exception in json parse " + e.getMessage());
			e.printStackTrace();
			// On any parse or merge failure the caller's own GameLists is returned unchanged, so
			// the result is never null here.
			newGameLists = cachedGameLists;
		}

		return newGameLists;
	}

	/**
	 * Positions of each list in both the outgoing requests list and the reply's list; they must
	 * match the order in which readGameLists adds its requests.
	 */
	private static final int REQUESTS = 0;
	private static final int INVITES = 1;
	private static final int ACTIVE_GAMES = 2;
	private static final int FINISHED_GAMES = 3;

	/**
	 * Passing null as the user leaves the user field out of the JSON, since requestToJson omits
	 * nulls; the request still carries the current user's id and signed ticket.
	 */
	public static Game resignGame(Game container) throws RumbleException {
		String url = getGameURL("resignGame");

		String req = requestToJson(buildRequest("resignGame", null, container));
		String result = post(url, req);
		Gson gson = getGson();
		Game game = gson.fromJson(result, Game.class);
		return game;
	}

	/**
	 * Every failure, including a server error message or a parse error, is replaced by the generic
	 * create_game_failed key.
	 */
	public static Game requestGame(Game container) throws RumbleException {
		String result;
		String req;
		try {
			String url = getGameURL("createGame");

			req = requestToJson(buildRequest("createGame", null, container));
			result = post(url, req);
			Gson gson = getGson();
			Game game = gson.fromJson(result, Game.class);
			return game;
		} catch (Exception e) {
			Log.e(TAG, "FAILED TO CREATE GAME");
			throw new RumbleException("create_game_failed");
		}
	}

	/**
	 * Sends the invite game together with the current user and returns the game parsed from the
	 * reply.
	 */
	public static Game acceptInvite(Game invite) throws RumbleException {
		String url = getGameURL("acceptGame");

		String req = requestToJson(buildRequest("acceptGame",
				RumbleDataSource.getInstance().readUser(), invite));
		String result = post(url, req);
		Gson gson = getGson();
		Game game = gson.fromJson(result, Game.class);
		return game;
	}

	/**
	 * The reply is ignored, so only errors raised by post reach the caller.
	 */
	public static void declineInvite(Game invite) throws RumbleException {
		String url = getGameURL("declineGame");

		String req = requestToJson(buildRequest("declineGame",
				RumbleDataSource.getInstance().readUser(), invite));
		post(url, req);
	}

	/**
	 * plays a round, returned value is te reply from server containing
	 * information about the game, the method runs synchronously.
	 * 
	 * @param round
	 */
	public static Game playRound(Round round) throws RumbleException {
        // The game id goes into waitingGames before anything is sent, so isGameWaiting reports
        // true while the round is in flight.
        boolean submitted = false;
        String result = null;
        waitingGames.add(round.getGameId());
        while (!submitted) {
            String url = getGameURL("playRound");
            String req = requestToJson(buildRequest("playRound", null, round));

            try {
                // Uses postOnce, not post, so each call sends the round at most once. A
                // RumbleException from the server is rethrown as is, while any other failure, such
                // as an IOException, records the game as pending in RumbleDataSource and throws
                // failed_roundpush.
                result = postOnce(url, req);
                submitted = true;
            } catch (RumbleException e) {
                throw e;
            } catch (Exception e) {
                RumbleDataSource.getInstance().addPendingGame(round.getGameId());
                UALibHelper.logE(TAG, "Round push failed");
                throw new RumbleException("failed_roundpush");
            }
        }
        UALibHelper.logD(TAG, "Round push succeeded");
        // Reached only after a successful post: the id leaves waitingGames, the reply is parsed,
        // and the pending mark for the game is cleared.
        waitingGames.remove(round.getGameId());
        Gson gson = getGson();
        Game game = gson.fromJson(result, Game.class);
        RumbleDataSource.getInstance().markPendingGameAsPushed(round.getGameId());
        return game;
    }

    /**
     * Lets other code check whether a round for this game is currently being sent by playRound.
     */
    public static boolean isGameWaiting(long gameId) {
        return waitingGames.contains(gameId);
    }

	/**
	 * The message travels inside the game container; the game parsed from the reply is returned.
	 */
	public static Game sendChatMessage(Game container) throws RumbleException {
		String url = getGameURL("sendChatMessage");

		String req = requestToJson(buildRequest("sendChatMessage", null,
				container));
		String result = post(url, req);
		Gson gson = getGson();

		Game game = gson.fromJson(result, Game.class);
		return game;
	}

	/**
	 * Same flow as sendChatMessage, for the markChatRead command.
	 */
	public static Game markChatRead(Game container) throws RumbleException {
		String url = getGameURL("markChatRead");

		String req = requestToJson(buildRequest("markChatRead", null, container));
		String result = post(url, req);
		Gson gson = getGson();

		Game game = gson.fromJson(result, Game.class);
		return game;
	}

	/**
	 * Stats are not a game, so a throwaway Game carries the stats' cache key, timestamp, language
	 * and type through the game request builder. A CACHE_OK reply returns the cached stats.
	 */
	public static PlayerStats readPlayerStats(PlayerStats cachedStats)
			throws RumbleException {
		String url = getGameURL("readPlayerStats");

		// Build dummy object to get cache behaving as we want
		Game tmp = new Game();
		tmp.setCacheKey(cachedStats.getCacheKey());
		tmp.setCacheTimestamp(cachedStats.getCacheTimestamp());
		tmp.setLanguage(cachedStats.getLanguage());
		tmp.setType(cachedStats.getType());

		String req = requestToJson(buildRequest("readPlayerStats",
				RumbleDataSource.getInstance().readUser(), tmp));
		String result = post(url, req);

		Gson gson = getGson();

		PlayerStats stats = gson.fromJson(result, PlayerStats.class);

		// Cache fresh
		if (stats == null || !"CACHE_OK".equals(stats.getStatus())) {
			if (stats != null) {
				stats.setLanguage(cachedStats.getLanguage());
				stats.setType(cachedStats.getType());
			}
			return stats;
		}
		// Cache ok
		else
			return cachedStats;
	}

	/**
	 * Uses the same throwaway Game as readPlayerStats to send the cache key, timestamp, language
	 * and type. A CACHE_OK reply returns the cached list, and any other reply is returned as
	 * parsed, including null.
	 */
	public static OpponentStatsList listOpponentStats(OpponentStatsList cachedStats)
			throws RumbleException {
		String url = getGameURL("listOpponentStats");

		// Build dummy object to get cache behaving as we want
		Game tmp = new Game();
		tmp.setCacheKey(cachedStats.getCacheKey());
		tmp.setCacheTimestamp(cachedStats.getCacheTimestamp());
		tmp.setLanguage(cachedStats.getLanguage());
		tmp.setType(cachedStats.getType());

		String req = requestToJson(buildRequest("listOpponentStats",
				RumbleDataSource.getInstance().readUser(), tmp));
		String result = post(url, req);

		Gson gson = getGson();

		OpponentStatsList newList = gson.fromJson(result, OpponentStatsList.class);

		// Cache fresh
		if (newList == null || !"CACHE_OK".equals(newList.getStatus()))
			return newList;
		// Cache ok
		else
			return cachedStats;
	}

	/**
	 * Only language and type are sent, with no cache key or timestamp, and there is no CACHE_OK
	 * check; the parsed reply is always returned.
	 */
	public static TopList readTopList(TopList cachedStats)
			throws RumbleException {
		String url = getGameURL("listRankings");

		// Build dummy object to get language / type
		Game tmp = new Game();
		tmp.setLanguage(cachedStats.getLanguage());
		tmp.setType(cachedStats.getType());

		String req = requestToJson(buildRequest("listRankings",
				RumbleDataSource.getInstance().readUser(), tmp));
		String result = post(url, req);

		Gson gson = getGson();

		TopList topList = gson.fromJson(result, TopList.class);
		// A null reply becomes an empty TopList, and the argument's language and type are then set
		// on whichever list is returned.
		if (topList == null) {
			topList = new TopList();
			topList.setEntries(new ArrayList<TopListEntry>());
		}
		topList.setLanguage(cachedStats.getLanguage());
		topList.setType(cachedStats.getType());

		return topList;
	}

	// ############################
	// #### LOWLEVEL COMMANDS ####
	// ############################

	private static String post(String url, String postData)
			throws RumbleException {
		// Builds a new client and connection manager on every call, registering http on port 80
		// and https on port 443. The request body is the JSON text, sent as UTF-8.
		Log.d(TAG, "URL: " + url);
		BasicHttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https",
				sslSocketFactory, 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("Content-Type", "application/json");
		postRequest.addHeader("User-Agent", "Android/Rumble/"+RumbleDataSource.getInstance().getCurrentVersion());
		try {

			// An unsupported charset is only logged, which leaves the request without a body.
			StringEntity se = new StringEntity(postData, "UTF-8");
			postRequest.setEntity(se);
			Log.d(TAG, "inpost4");
		} catch (java.nio.charset.UnsupportedCharsetException e1) {
			Log.e(TAG, "UnsupportedEncodingException " + e1.getMessage());
			e1.printStackTrace();
		}

		HttpResponse response = null;
		int counter = 0;
		try {
			// Keep trying 10 times on error
			while (response == null) {
				if (counter >= 10)
					break;
				counter++;
				try {
					if (counter > 1)
						Log.d(TAG, "execute, attempt " + counter);
					response = client.execute(postRequest);
				} catch (Exception e2) {
					Log.w(TAG, "exception in client execute " + e2.getMessage());
					e2.printStackTrace();
				}
			}

			if (response == null)
				throw new RumbleException("network error");

			// A non-200 reply with an HTML body becomes server connection error. Any other body is
			// read as an ExceptionWrapper, and its message, when present, becomes the exception
			// message.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {

				Log.d(TAG, "http ok");

				HttpEntity entity = response.getEntity();
				String errString = EntityUtils.toString(entity, HTTP.UTF_8);

				Gson gson = new Gson();
				if (errString != null && errString.trim().startsWith("<html>")) {
					Log.d(TAG, "inpost7 " + errString);
					throw new RumbleException("server connection error");
				} else {
					try {

						ExceptionWrapper wrapper = gson.fromJson(errString,
								ExceptionWrapper.class);
						Log.d(TAG, "inpost8");
						if (wrapper != null && wrapper.getMessage() != null) {
							
							throw new RumbleException(wrapper.getMessage());
						} else {
							throw new RumbleException(
									"Error in RumbleConnector POST");
						}

					} catch (RumbleException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
						throw new RumbleException("Unexpected error: "
								+ e.getMessage());
					}
				}
			} else {
				// On 200 the body is returned as a UTF-8 string for the caller to parse.
				HttpEntity resEntity = response.getEntity();
				String result = EntityUtils.toString(resEntity, HTTP.UTF_8);

				return result;
			}

		} catch (IOException e3) {
			Log.e(TAG, "exception " + e3.getClass() + " " + e3.getMessage());
			e3.printStackTrace();
			postRequest.abort();
			throw new RumbleException("network error", e3);
		}

	}

	/**
	 * Same client setup as post, but with a single execute and no retry. IOExceptions are rethrown
	 * to the caller instead of becoming RumbleExceptions, which lets playRound tell network
	 * failures apart from server errors.
	 */
	private static String postOnce(String url, String postData)
			throws RumbleException, IOException {
		BasicHttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https",
				sslSocketFactory, 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(cm, params);
		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("Content-Type", "application/json");
		postRequest.addHeader("User-Agent", "Android/Rumble/"+RumbleDataSource.getInstance().getCurrentVersion());
		try {
			StringEntity se = new StringEntity(postData, "UTF-8");
			postRequest.setEntity(se);

		} catch (java.nio.charset.UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}

		try {
			HttpResponse response = client.execute(postRequest);

			// A non-200 status is read as an ExceptionWrapper, and its message becomes the
			// RumbleException message; a 200 returns the body as a UTF-8 string.
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				String errString = EntityUtils.toString(entity, HTTP.UTF_8);
				Gson gson = new Gson();
				ExceptionWrapper wrapper = gson.fromJson(errString,
						ExceptionWrapper.class);
				throw new RumbleException(wrapper.getMessage());
			} else {
				HttpEntity resEntity = response.getEntity();
				String result = EntityUtils.toString(resEntity, HTTP.UTF_8);

				return result;
			}

		} catch (IOException e3) {
			// Aborts the request so its connection is released, then rethrows the same
			// IOException.
			postRequest.abort();
			throw e3;
		}

	}

	// #################################
	// #### SIGNING/BUILDING STUFF ####
	// #################################

	private static String getServer() {
		// The server base URL can be overridden with the rumble.server system property; without it
		// the built-in default is used.
		return System.getProperty("rumble.server", "https://api.example");
	}

	/**
	 * getUserURL("login") gives the base URL followed by /api/user/login; the other URL helpers
	 * below differ only in the path segment.
	 */
	private static String getUserURL(String command) {
		return getServer() + "/api/user/" + command;
	}

	private static String getAchievementURL(String command) {
		return getServer() + "/api/achievement/" + command;
	}
	
	private static String getGameURL(String command) {
		return getServer() + "/api/game/rumble/" + command;
	}

	private static String getCommonGameURL(String command) {
		return getServer() + "/api/game/common/" + command;
	}

	/**
	 * Generates the signed ticket for a request
	 * 
	 * @param command
	 * @param time
	 */
    private static String sign(String command, long time) {
		// Computes the ticket with Random.sign from the command, the timestamp as decimal text,
		// the current session (null when logged out) and the app version. Only
		// ExceptionInInitializerError is caught. In that case the ticket is null, and because
		// requestToJson omits nulls, the request carries no ticket field.
		String session = RumbleDataSource.getInstance().readUser() == null ? null
				: RumbleDataSource.getInstance().readUser().getSession();
		String result = null;
		try {
			result = Random.getInstance().sign(command, "" + time,
					session, RumbleDataSource.getInstance().getCurrentVersion());
			Log.d(TAG, "Sign, in data: " + command + "; " + Long.toString(time)
					+ "; "
					+ RumbleDataSource.getInstance().getCurrentVersion());
			Log.d(TAG, "Sign, result data: " + result);
		} catch (ExceptionInInitializerError e) {
			Log.e(TAG, "ExceptionInInitializerError", e);
			return null;
		}

		return result;
	}

	/**
	 * Use when building default object
	 * 
	 * @param command
	 * @param user
	 */
	private static Request buildRequest(String command, User user) {
		// Base builder for the game, round and list overloads. The request's userId always comes
		// from the logged-in user, -1 when there is none, never from the user argument, which is
		// sent separately as the request's user object.
		Request req = new Request();		
		req.setUserId(RumbleDataSource.getInstance().readUser() != null ? RumbleDataSource.getInstance().readUser().getUserId() : -1);
		req.setApplicationId(APPLICATION_ID);
		req.setUser(user);
		long ts = System.currentTimeMillis();
		req.setTimestamp(ts);
		req.setTicket(sign(command, ts));
		req.setPlatform("android");
		req.setVersion(RumbleDataSource.getInstance().getCurrentVersion());
		String locale = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
		req.setLocale(locale);
		return req;
	}

    /**
     * Header-only request with no user or payload, for calls that need nothing beyond the caller's
     * identity.
     */
    private static Request buildRequest(String command) {
        Request req = new Request();
        req.setUserId(RumbleDataSource.getInstance().readUser() != null ? RumbleDataSource.getInstance().readUser().getUserId() : -1);
        req.setApplicationId(APPLICATION_ID);
        long ts = System.currentTimeMillis();
        req.setTimestamp(ts);
        req.setTicket(sign(command, ts));
        req.setPlatform("android");
        req.setVersion(RumbleDataSource.getInstance().getCurrentVersion());
        String locale = Locale.getDefault().getLanguage() + "_"
                + Locale.getDefault().getCountry();
        req.setLocale(locale);
        return req;
    }
    
    /**
     * Same header as the user variant, plus the list of Facebook ids to look up.
     */
    private static Request buildRequest(String command, User user, List<String> facebookFriendsList) {
		Request req = new Request();
		req.setUserId(RumbleDataSource.getInstance().readUser() != null ? RumbleDataSource.getInstance().readUser().getUserId() : -1);
		req.setApplicationId(APPLICATION_ID);
		req.setUser(user);
		long ts = System.currentTimeMillis();
		req.setTimestamp(ts);
		req.setTicket(sign(command, ts));
		req.setPlatform("android");
		req.setVersion(RumbleDataSource.getInstance().getCurrentVersion());
		String locale = Locale.getDefault().getLanguage() + "_"+ Locale.getDefault().getCountry();
		req.setLocale(locale);
		req.setFacebookIds(facebookFriendsList);
		return req;

    }

    /**
	 * Use when building game requests
	 * 
	 * @param cachedGame
	 */
	private static Request buildRequest(String command, User user,
			Game cachedGame) {
		// Copies the game's cache key and timestamp onto the request. A requested ranking is set
		// only when it is positive, so 0 or a negative value leaves that field unset.
		Request req = buildRequest(command, user);

		req.setGame(cachedGame);
		req.setCacheKey(cachedGame.getCacheKey());
		req.setCacheTimestamp(cachedGame.getCacheTimestamp());
		if (cachedGame.getRequestedRanking() > 0) {
			Log.d(TAG, "adding requested ranking "
					+ cachedGame.getRequestedRanking() + " to request");
			req.setRequestedRanking(cachedGame.getRequestedRanking());
		}
		return req;
	}

	/**
	 * Use when building gameplay rounds
	 * 
	 * @param round
	 */
	private static Request buildRequest(String command, User user, Round round) {
		// Adds the round to the base request; the game id travels inside the round.
		Request req = buildRequest(command, user);
		req.setRound(round);
		return req;
	}

	/**
	 * Use to get and update game lists
	 * 
	 * @param cachedGameList
	 */
	private static Request buildRequest(String command, User user,
			CacheableGameList cachedGameList) {
		// Sends the list's cache key and timestamp plus one CacheEntry per non-null game. Per-game
		// CACHE_OK replies are matched back to these games by id in mergeLists.
		Request req = buildRequest(command, user);
		req.setCacheKey(cachedGameList.getCacheKey());
		req.setCacheTimestamp(cachedGameList.getCacheTimestamp());
		List<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
		// The loop iterates over a new list copied from the cached games, not over the cached list
		// itself.
		List<Game> tempGameList = new ArrayList<Game>(cachedGameList.getGames());
		if (tempGameList != null) {
			for (Game g : tempGameList) {
				if (g != null) {
					CacheEntry e = new CacheEntry(g);
					cacheEntries.add(e);
				}
			}
		}
		req.setCacheEntries(cacheEntries);
		return req;
	}

	/**
	 * User to get friend lists
	 * 
	 * @param command
	 * @param user
	 * @param cachedFriendList
	 */
	private static Request buildRequest(String command, User user,
			CacheableFriendList cachedFriendList) {
		// Friend lists are sent only by cache key and timestamp, with no per-entry data.
		Request req = buildRequest(command, user);
		req.setCacheKey(cachedFriendList.getCacheKey());
		req.setCacheTimestamp(cachedFriendList.getCacheTimestamp());
		return req;
	}

	/**
	 * Serializes with Jackson, omitting null fields and writing only properties that have both a
	 * getter and a setter. The attempt is made up to 5 times; if all fail, the text {} is returned
	 * and sent with no header fields.
	 */
	private static String requestToJson(Request r) {
		final int tries = 5;

		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		mapper.configure(SerializationConfig.Feature.REQUIRE_SETTERS_FOR_GETTERS, true);

        for (int i = 0; i < tries; i++) {
          try {
              String json = mapper.writeValueAsString(r);
              return json;

          } catch (JsonGenerationException e) {
              e.printStackTrace();
          } catch (JsonMappingException e) {
              e.printStackTrace();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
        return "{}";
	}
	
	/**
	 * Gson used inside the list deserializers for nested objects. It turns
	 * ChatConversation.messages and User.applications into Java lists, whether the JSON holds an
	 * array or a single value.
	 */
	private static Gson getInnerGson() {
      GsonBuilder builder = new GsonBuilder();

      builder.registerTypeAdapter(ChatConversation.class, new JsonDeserializer<ChatConversation>() {
          @Override
      public ChatConversation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          // A plain Gson parses the rest of the object, so this adapter does not call itself
          // again; the messages field is then overwritten with the list built below.
          final Gson gson = new Gson();
          ChatConversation conversation = gson.fromJson(json, ChatConversation.class);

          List<ChatMessage> messages = new ArrayList<ChatMessage>();
          // messages holding one object becomes a one-element list; a missing messages field gives
          // an empty list, not null.
          if (jsonObj.get("messages") != null) {
              if (jsonObj.get("messages").isJsonArray()) {
                  messages = gson.fromJson(jsonObj.get("messages"), new TypeToken<List<ChatMessage>>() {
                  }.getType());

              } else {
                  ChatMessage cm = gson.fromJson(jsonObj.get("messages"), ChatMessage.class);
                  messages = new ArrayList<ChatMessage>();
                  messages.add(cm);
              }
          }
          conversation.setMessages(messages);
          return conversation;
      }
      });

      builder.registerTypeAdapter(User.class, new JsonDeserializer<User>() {
          @Override
        public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject userObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          User user = gson.fromJson(json, User.class);

          // applications set to 3 becomes [3], [1,2] stays as it is, and a missing field gives an
          // empty list.
          List<Integer> applications = new ArrayList<Integer>();
          if (userObj.get("applications") != null) {
              if (userObj.get("applications").isJsonArray()) {
                  applications = gson.fromJson(userObj.get("applications"), new TypeToken<List<Integer>>() {
                  }.getType());
              } else {
                  Integer single = gson.fromJson(userObj.get("applications"), Integer.class);
                  applications = new ArrayList<Integer>();
                  applications.add(single);
              }
          }
          user.setApplications(applications);
          return user;
      }
      });

      return builder.create();
  }

  /**
   * Builds a new Gson on every call, with adapters that read a field holding either an array or a
   * single object as a list. The game-list, friend-list and user-list adapters decode with
   * getInnerGson, so any ChatConversation or User nested inside is normalized too; the other
   * adapters use a plain Gson.
   */
  private static Gson getGson() {
      GsonBuilder builder = new GsonBuilder();
      builder.registerTypeAdapter(CacheableGameList.class, new JsonDeserializer<CacheableGameList>() {
          @Override
      public CacheableGameList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = getInnerGson();
          // The whole object is parsed once, and then games is replaced, so a single game object
          // under games becomes a one-element list.
          CacheableGameList list = gson.fromJson(json, CacheableGameList.class);

          List<Game> games = new ArrayList<Game>();
          if (jsonObj.get("games") != null) {
              if (jsonObj.get("games").isJsonArray()) {
                  games = gson.fromJson(jsonObj.get("games"), new TypeToken<List<Game>>() {
                  }.getType());

              } else {
                  Game single = gson.fromJson(jsonObj.get("games"), Game.class);
                  games = new ArrayList<Game>();
                  games.add(single);
              }
          }
          list.setGames(games);
          return list;
      }
      });

      builder.registerTypeAdapter(CacheableFriendList.class, new JsonDeserializer<CacheableFriendList>() {
          @Override
      public CacheableFriendList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = getInnerGson();
          // The JSON field is named users but is stored through setFriends.
          CacheableFriendList list = gson.fromJson(json, CacheableFriendList.class);

          List<User> users = new ArrayList<User>();
          if (jsonObj.get("users") != null) {
              if (jsonObj.get("users").isJsonArray()) {
                  users = gson.fromJson(jsonObj.get("users"), new TypeToken<List<User>>() {
                  }.getType());

              } else {
                  User single = gson.fromJson(jsonObj.get("users"), User.class);
                  users = new ArrayList<User>();
                  users.add(single);
              }
          }
          list.setFriends(users);
          return list;
      }
      });

      // Same handling of messages as the ChatConversation adapter in getInnerGson.
      builder.registerTypeAdapter(ChatConversation.class, new JsonDeserializer<ChatConversation>() {
          @Override
      public ChatConversation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          ChatConversation conversation = gson.fromJson(json, ChatConversation.class);

          List<ChatMessage> messages = new ArrayList<ChatMessage>();
          if (jsonObj.get("messages") != null) {
              if (jsonObj.get("messages").isJsonArray()) {
                  messages = gson.fromJson(jsonObj.get("messages"), new TypeToken<List<ChatMessage>>() {
                  }.getType());

              } else {
                  ChatMessage cm = gson.fromJson(jsonObj.get("messages"), ChatMessage.class);
                  messages = new ArrayList<ChatMessage>();
                  messages.add(cm);
              }
          }
          conversation.setMessages(messages);
          return conversation;
      }
      });

      builder.registerTypeAdapter(OpponentStatsList.class, new JsonDeserializer<OpponentStatsList>() {
          @Override
      public OpponentStatsList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          OpponentStatsList list = gson.fromJson(json, OpponentStatsList.class);

          List<OpponentStats> stats = new ArrayList<OpponentStats>();
          // Opponent stats arrive under opponentStatistics, either as an array or as one object.
          if (jsonObj.get("opponentStatistics") != null) {
              if (jsonObj.get("opponentStatistics").isJsonArray()) {
                  stats = gson.fromJson(jsonObj.get("opponentStatistics"), new TypeToken<List<OpponentStats>>() {
                  }.getType());

              } else {
                  OpponentStats single = gson.fromJson(jsonObj.get("opponentStatistics"), OpponentStats.class);
                  stats = new ArrayList<OpponentStats>();
                  stats.add(single);
              }
          }
          list.setOpponentStatistics(stats);
          return list;
      }
      });

      builder.registerTypeAdapter(TopList.class, new JsonDeserializer<TopList>() {
          @Override
      public TopList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          TopList topList = gson.fromJson(json, TopList.class);

          List<TopListEntry> entries = new ArrayList<TopListEntry>();
          // Ranking entries arrive under rankingWrapper; a missing field gives an empty list of
          // entries.
          if (jsonObj.get("rankingWrapper") != null) {
              if (jsonObj.get("rankingWrapper").isJsonArray()) {
                  entries = gson.fromJson(jsonObj.get("rankingWrapper"), new TypeToken<List<TopListEntry>>() {
                  }.getType());

              } else {
                  TopListEntry single = gson.fromJson(jsonObj.get("rankingWrapper"), TopListEntry.class);
                  entries = new ArrayList<TopListEntry>();
                  entries.add(single);
              }
          }
          topList.setEntries(entries);
          return topList;
      }
      });

      builder.registerTypeAdapter(PlayerStats.class, new JsonDeserializer<PlayerStats>() {
          @Override
      public PlayerStats deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject jsonObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          PlayerStats playerStats = gson.fromJson(json, PlayerStats.class);

          List<RankingEntry> rot = new ArrayList<RankingEntry>();
          // rankingOverTime with one entry becomes a one-element list; a missing field gives an
          // empty list.
          if (jsonObj.get("rankingOverTime") != null) {
              if (jsonObj.get("rankingOverTime").isJsonArray()) {
                  rot = gson.fromJson(jsonObj.get("rankingOverTime"), new TypeToken<List<RankingEntry>>() {
                  }.getType());
              } else {
                  RankingEntry single = gson.fromJson(jsonObj.get("rankingOverTime"), RankingEntry.class);
                  rot = new ArrayList<RankingEntry>();
                  rot.add(single);
              }
          }
          playerStats.setRankingOverTime(rot);
          return playerStats;
      }
      });

      builder.registerTypeAdapter(UserListWrapper.class, new JsonDeserializer<UserListWrapper>() {
          @Override
      public UserListWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject userListWrapperObj = json.getAsJsonObject();

          final Gson gson = getInnerGson();
          UserListWrapper wrapper = gson.fromJson(json, UserListWrapper.class);

          List<User> users = new ArrayList<User>();
          // The JSON key is user, singular, whether it holds an array or one object.
          if (userListWrapperObj.get("user") != null) {
              if (userListWrapperObj.get("user").isJsonArray()) {
                  users = gson.fromJson(userListWrapperObj.get("user"), new TypeToken<List<User>>() {
                  }.getType());
              } else {
                  User single = gson.fromJson(userListWrapperObj.get("user"), User.class);
                  users = new ArrayList<User>();
                  users.add(single);
              }
          }
          wrapper.setUsers(users);
          return wrapper;
      }
      });

      builder.registerTypeAdapter(User.class, new JsonDeserializer<User>() {
          @Override
      public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws com.google.gson.JsonParseException {
          JsonObject userObj = json.getAsJsonObject();

          final Gson gson = new Gson();
          // A plain Gson is used here, so objects nested inside a top-level User get no adapters;
          // only applications is normalized.
          User user = gson.fromJson(json, User.class);

          List<Integer> applications = new ArrayList<Integer>();
          if (userObj.get("applications") != null) {
              if (userObj.get("applications").isJsonArray()) {
                  applications = gson.fromJson(userObj.get("applications"), new TypeToken<List<Integer>>() {
                  }.getType());
              } else {
                  Integer single = gson.fromJson(userObj.get("applications"), Integer.class);
                  applications = new ArrayList<Integer>();
                  applications.add(single);
              }
          }
          user.setApplications(applications);
          return user;
      }
      });

      return builder.create();
  }
}
