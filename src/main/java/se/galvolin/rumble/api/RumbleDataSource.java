/*
 * Acts as a process-wide, client-side data layer for a multiplayer game: it builds GenericRequest
 * objects that carry an operation name, an optional Context, the caller's delegate, an argument
 * and a result class, then queues them on a RequestDispatcher. Many public methods return whatever
 * is already cached at once and queue a refresh at the same time. The matching methods ending in
 * "Done" receive the request, its result and any exception, and on success write into the shared
 * in-memory caches: games by id, game lists, external invites, friends, stats, top lists and
 * settings. Credentials, auto-login, rankings, language and the finished-games delete timestamp
 * are kept in Storage. The single instance comes from getInstance, or is replaced through
 * restoreRumbleDataSource; both start the dispatcher through initWorker before any request can be
 * queued.
 */
package se.galvolin.rumble.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import se.galvolin.rumble.GCM.C2DMReceiver;
import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.datastructure.AllPlayerStatsResponse;
import se.galvolin.rumble.datastructure.RoundPush;
import se.galvolin.rumble.datastructure.UserAchievement;
import se.galvolin.rumble.model.AvatarGroup;
import se.galvolin.rumble.model.BannerCampaign;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.CacheableFriendList;
import se.galvolin.rumble.model.ChatConversation;
import se.galvolin.rumble.model.ChatMessage;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.GameLists;
import se.galvolin.rumble.model.GenericRequest;
import se.galvolin.rumble.model.Invite;
import se.galvolin.rumble.model.Language;
import se.galvolin.rumble.model.OpponentStats;
import se.galvolin.rumble.model.OpponentStatsList;
import se.galvolin.rumble.model.PlayerStats;
import se.galvolin.rumble.model.Round;
import se.galvolin.rumble.model.Settings;
import se.galvolin.rumble.model.TopList;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.RequestDispatcher;
import se.galvolin.rumble.util.Storage;
import se.galvolin.rumble.util.UALibHelper;

public class RumbleDataSource {
	/**
	 * Log tag shared by the Log calls in this class.
	 */
	public static final String TAG = "RumbleDataSource";
	/**
	 * Starts empty and is replaced as a whole by readUsersByFacebookIdsDone; getFaceBookUserList
	 * returns this same list.
	 */
	private List<User> facebookUsers = new ArrayList<User>();

	public transient Vector<AsyncTask<?, Void, ?>> asyncTasks = new Vector<AsyncTask<?,Void,?>>();
	private Vector<Achievement> achievements = new Vector<Achievement>();
	private ArrayList<Language> languages;
	/**
	 * -1 means no language has been chosen yet; initLanguage treats a -1 from Storage the same way
	 * and falls back to the device locale.
	 */
	private int currentLangaugeId = -1;
	/**
	 * Placeholder until initRumble reads the package versionName.
	 */
	private String currentVersion = "0.1";
	/**
	 * Empty until initDeviceId reads ANDROID_ID, so registerUser and readUserByDeviceId send an
	 * empty id if initRumble has not run.
	 */
	private String deviceId = "";
	/**
	 * Holds at most one RoundPush per game id, because addPendingGame skips ids already present.
	 */
	private Vector<RoundPush> pendingGames = new Vector<RoundPush>();
	/**
	 * Set by setAllPlayerStats and handed out once by getAllPlayerStatsAndClear.
	 */
	private AllPlayerStatsResponse allPlayerStats;
	private static RumbleDataSource mRumbleDataSource;
	private HashMap<String, List<HashMap<String, Object>>> friendInfo;
	/**
	 * Marked transient so it is left out of any serialized copy of this object; initWorker creates
	 * and starts it again when it is null.
	 */
	private transient RequestDispatcher requestDispatcher;
	private User loggedInUser;
	/**
	 * Each flag allows only one outstanding readGameLists or readExternalInvites request at a
	 * time; the matching Done callback clears it. If a Done callback never runs, later calls send
	 * nothing and just return the cache.
	 */
	private transient boolean 
	  callInProgress_readGameLists=false,
	  callInProgress_readExternalInvites=false
	  ;

	/**
	 * Creates the instance lazily on first use, without locking. initWorker runs on every call,
	 * but it only does work while the dispatcher is null.
	 */
	public static RumbleDataSource getInstance() {
		if (mRumbleDataSource == null) {
			mRumbleDataSource = new RumbleDataSource();
		}
		mRumbleDataSource.initWorker();
		return mRumbleDataSource;
	}


	/**
	 * initWorker makes up to five attempts to create and start the dispatcher. After a
	 * NoClassDefFoundError it sleeps 5 ms and tries again; it returns after the first attempt
	 * without that error. On API 11 and later it runs on THREAD_POOL_EXECUTOR, because plain
	 * execute() there uses the serial executor, where a long-running dispatcher would hold up
	 * every other AsyncTask.
	 */
	@SuppressLint("NewApi")
	private void initWorker() {
		for (int i = 0; i < 5; i++) {
			try {
				if (requestDispatcher == null) {
					requestDispatcher = new RequestDispatcher();
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						requestDispatcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								"");
					} else {
						requestDispatcher.execute("");
					}
				}
				// Reached after a successful start or when a dispatcher already exists, so a
				// working dispatcher is never replaced.
				return;
			} catch (NoClassDefFoundError e) {
				Log.e(TAG, "NoClassDefFoundError in initWorker(), retrying...", e);
				try {
					Thread.sleep(5);
				} catch (InterruptedException iex) {
				}
			}
		}
	}

	/**
	 * The server result arrives in readSettingsDone, and the delegate is passed along with the
	 * request.
	 */
	public void readSettings(IRumbleDelegate delegate) {
		requestDispatcher.enqueueRequest(new GenericRequest("readSettings", null, delegate, null, null));
	}

	/**
	 * On failure the previous cachedSettings stays in place, which starts as a new Settings
	 * instance.
	 */
	public void readSettingsDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			cachedSettings = (Settings)result;
		}
	}

	public Settings getSettings() {
		return cachedSettings;
	}

	/**
	 * Returns app ids to advertise. The first "moregames" banner campaign with a non-null foreign
	 * key decides the result. Example: foreign key "x,quizcross" with user applications [1] gives
	 * [4]; with applications [1,4] it gives []. The result is empty when no user is logged in or
	 * the user has no application list.
	 */
	public List<Integer> getAvailableMoreGames() {
		List<BannerCampaign> list = getSettings().getBannerCampaigns();
		List<Integer> apps = new ArrayList<Integer>();

		if (list != null && readUser()!= null && 
			readUser().getApplications()!= null){
			for (BannerCampaign b : list)  {
				if (b != null && b.getName().equals("moregames")) {
					String foreignKey = b.getForeignKey();
					if (foreignKey != null) {
						// The foreign key is split on commas with no trimming, so only an exact
						// "quizcross" entry matches.
						String[] split = foreignKey.split(",");
						for(String s : split) { //examine all foreign keys in the string
							if (s != null) {
								// check if we have quizcross (appid = 4)
								if (s.equals("quizcross")) {
									boolean hasQuizcross = false;
									for (Integer userApps : readUser().getApplications()) {
										if (userApps == 4){
											hasQuizcross = true;
										}
									}
									if (!hasQuizcross) {
										apps.add(4); //appid 4 is quizcross
									}
								}
							}
						}
						// only the first "moregames" campaign with foreign keys is used
						return apps;
					}
				}
			}           
		}
		return apps;
	}

	/**
	 * A throwaway User carries the plain credentials as the request argument; loginDone reads the
	 * password back from it.
	 */
	public void login(String userName, String password, Context context, IRumbleDelegate delegate) {
		User container = new User();
		container.setUsername(userName);
		container.setPassword(password);
		requestDispatcher.enqueueRequest(new GenericRequest("login", context, delegate, container, User.class));
	}

	/**
	 * The password comes from the request argument, because the stored password must be the plain
	 * text the user typed. The username comes from the server's User. Storing both enables later
	 * auto-login.
	 */
	public void loginDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			User oldUser = (User)request.getArgument();
			String plainTextPassword = oldUser.getPassword();

			User user = (User)result;
			Storage.getInstance().setUserCredentials(request.getContext(), user.getUsername(), plainTextPassword);
			Storage.getInstance().setCanAutoLogin(request.getContext(), true);
		}
	}
	
	/**
	 * The supplied User is sent as it is; the result is handled by loginFacebookDone.
	 */
	public void loginFacebook(User user, Context context, IRumbleDelegate delegate) {
		requestDispatcher.enqueueRequest(new GenericRequest("loginFacebook", context, delegate, user, User.class));
	}

	/**
	 * Stores the returned username and password but turns auto-login off, unlike login and
	 * registerUser.
	 */
	public void loginFacebookDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			User user = (User)result;
			
			Storage.getInstance().setUserCredentials(request.getContext(), user.getUsername(), user.getPassword());
			Storage.getInstance().setCanAutoLogin(request.getContext(), false);
		}
	}
	
	/**
	 * Clears the connector session first, then every cache, then the auto-login flag and new
	 * achievements. loggedInUser is not reset here.
	 */
	public void logout(Context context) {
		RumbleConnector.logout();
		clearAllCaches();
		Storage.getInstance().setCanAutoLogin(context, false);
		AchievementManager.clearNewAchievements();
	}

	public boolean canAutologin(Context context) {
		return Storage.getInstance().getCanAutoLogin(context);
	}

	/**
	 * The Context is both the request context and its argument, declared as Context.class.
	 */
	public void autoLogin(Context context, IRumbleDelegate delegate) {
		Log.d(TAG, "autologin");
		requestDispatcher.enqueueRequest(new GenericRequest("autologin", context, delegate, context, Context.class));
	}

	public User readUser() {
		return loggedInUser;
	}
	
	public void setUser(User u) {
		loggedInUser = u;
	}

	/**
	 * Queues a refresh only when a user is already logged in, and returns that cached user; with
	 * no user it returns null and sends nothing. Fresh data reaches the caller only through the
	 * delegate.
	 */
	public User readUser(IRumbleDelegate delegate) {
		User user = null;
		if (loggedInUser != null) {
			requestDispatcher.enqueueRequest(new GenericRequest("readUser", null, delegate, null, null));
			user = loggedInUser;
		}
		return user;
	}

	/**
	 * Reads deviceId through getInstance(); the value is the one set by initDeviceId.
	 */
	public void readUserByDeviceId(Context context, IRumbleDelegate delegate) {
		String deviceId = getInstance().getDeviceId();
		requestDispatcher.enqueueRequest(new GenericRequest("readUserByDeviceId", context, delegate, deviceId, String.class));
	}
	
	public void readUsersByFacebookIds(List<String> facebookIds, IRumbleDelegate delegate) throws RumbleException {
        requestDispatcher.enqueueRequest(new GenericRequest("readUsersByFacebookIds", null, delegate, facebookIds, List.class));
	}
	
	/**
	 * Replaces facebookUsers only on success; on failure the previous list stays.
	 */
	public void readUsersByFacebookIdsDone(GenericRequest request, Object result, Exception exception) {
		UALibHelper.logD("FACEBOOK","facebookuser list");
            
		if (exception == null) {
			UALibHelper.logD("FACEBOOK","Setting facebookuser list");
			facebookUsers = (List<User>) result;
		}
	}
	
	public List<User> getFaceBookUserList() {
		return facebookUsers;
	}

	/**
	 * The plain password is also kept as the request extra, so updateUserDone can store it without
	 * reading it back from the User.
	 */
	public void updateUser(User user, Context context, IRumbleDelegate delegate) {
		GenericRequest request = new GenericRequest("updateUser", context, delegate, user, User.class);
		request.setExtra(user.getPassword());
		requestDispatcher.enqueueRequest(request);
	}

	/**
	 * Credentials are rewritten only when a password was supplied, so an update without a password
	 * keeps the stored one.
	 */
	public void updateUserDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			User oldUser = (User)request.getArgument();
			String username = oldUser.getUsername();
			String plainTextPassword = (String)request.getExtra();
			if (plainTextPassword != null) {
				Storage.getInstance().setUserCredentials(request.getContext(), username, plainTextPassword);
			}
		}
	}

	/**
	 * Needs a logged-in user for the user id. Without one, nothing is sent and
	 * C2DMReceiver.registerFailed is set instead.
	 */
	public void registerPushId(String registrationId, IRumbleDelegate delegate) {
		User myUser = readUser();
		if (myUser != null) {
			User container = new User();
			container.setUserId(myUser.getUserId());
			container.setDeviceToken(registrationId);
			requestDispatcher.enqueueRequest(new GenericRequest("registerPushId", null, delegate, container, User.class));
		} else {
			C2DMReceiver.registerFailed = true;
		}
	}

	/**
	 * Builds a new User from the fields and the stored device id; the password also goes in as the
	 * request extra for registerUserDone.
	 */
	public void registerUser(String userName, String password, String email, Context context, IRumbleDelegate delegate) {
		String deviceId = getInstance().getDeviceId();
		User u = new User();
		u.setUsername(userName);
		u.setEmail(email);
		u.setPassword(password);
		u.setDeviceId(deviceId);

		GenericRequest request = new GenericRequest("registerUser", context, delegate, u, User.class);
		request.setExtra(password);
		requestDispatcher.enqueueRequest(request);
	}

	/**
	 * Writes the device id into the caller's own User object before sending it.
	 */
	public void registerUser(User u, Context context, IRumbleDelegate delegate) {
		String deviceId = getInstance().getDeviceId();
		u.setDeviceId(deviceId);

		GenericRequest request = new GenericRequest("registerUser", context, delegate, u, User.class);
		request.setExtra(u.getPassword());
		requestDispatcher.enqueueRequest(request);
	}

	/**
	 * Requires both no exception and a non-null result; then it stores the returned username with
	 * the plain password from the extra and enables auto-login.
	 */
	public void registerUserDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null && result != null) {
			String plainTextPassword = (String)request.getExtra();
			Storage.getInstance().setUserCredentials(request.getContext(), ((User)result).getUsername(), plainTextPassword);
			Storage.getInstance().setCanAutoLogin(request.getContext(), true);
		}
	}

	/**
	 * Only the email is filled in on the User sent to the server.
	 */
	public void resetPassword(String email, IRumbleDelegate delegate) {
		User u = new User();
		u.setEmail(email);

		requestDispatcher.enqueueRequest(new GenericRequest("resetPassword", null, delegate, u, User.class));
	}

	/**
	 * A fixed list with one group, "faces", holding avatar ids 1 to 7; a new list is built on
	 * every call.
	 */
	public List<AvatarGroup> listAvatarGroups() {
		ArrayList<AvatarGroup> avatarGroups = new ArrayList<AvatarGroup>();
		AvatarGroup faces = new AvatarGroup("faces", new int[] {1,2,3,4,5,6,7});
		avatarGroups.add(faces);
		return avatarGroups;
	}

	public HashMap<String, List<HashMap<String, Object>>> getFacebookInfo() {
		return friendInfo;
	}

	public void setFacebookInfo(
			HashMap<String, List<HashMap<String, Object>>> facebookFriends) {
		friendInfo = facebookFriends;

	}

	public void setFbToken(Context context, String fbToken) {
		Storage.getInstance().setFbToken(context, fbToken);
	}

	public String getFbToken(Context context) {
		return Storage.getInstance().getFbToken(context);
	}

	public boolean isPremiumUser(Context context) {
		return Storage.getInstance().isPremiumUser(context);
	}

	public void setAsPremiumUser(Context context) {
		Storage.getInstance().setUserIsPremium(context);
	}

	/**
	 * Scans the cached friend list only, with no refresh, so the answer reflects the last
	 * listFriendsDone or any local add and remove since then.
	 */
	public boolean isFriend(long userId) {
		for (User friend : cachedFriends.getFriends()) {
			if (friend.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while the static numRequests counter is above zero.
	 */
	public boolean hasPendingRequests() {
		return numRequests > 0;
	}

	/**
	 * Returns the current cached friends at once. The cache object itself is the request argument,
	 * and listFriendsDone replaces it.
	 */
	public synchronized List<User> listFriends(IRumbleDelegate delegate) {
		requestDispatcher.enqueueRequest(new GenericRequest("listFriends", null, delegate, cachedFriends, CacheableFriendList.class));
		return cachedFriends.getFriends();
	}

	/**
	 * Also sets the friend list as the request's custom result, so a delegate reading that gets a
	 * plain List<User>.
	 */
	public void listFriendsDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			cachedFriends = (CacheableFriendList)result;
			request.setCustomResult(cachedFriends.getFriends());
		}
	}

	/**
	 * Filters the cached friends without sending a request, and the delegate is not used. The
	 * break adds each user at most once. Example: applicationId 4 keeps a friend with applications
	 * [1,4,4] once and drops one with [2].
	 */
	public synchronized List<User> listFriendsWithApp(IRumbleDelegate delegate, int applicationId) {
		List<User> users = new ArrayList<User>();
		for (User u : cachedFriends.getFriends()) {
			if (u != null && u.getApplications() != null) {
				for (Integer i : u.getApplications()) {
					if (i != null && i == applicationId) {
						users.add(u);
						break;
					}
				}
			}
		}
		return users;
	}

	/**
	 * The friend is added locally before the server confirms it, and the null timestamp marks the
	 * cache as changed. addFriendDone then asks for the full list again.
	 */
	public synchronized List<User> addFriend(User user, IRumbleDelegate delegate) {
		cachedFriends.getFriends().add(user);
		cachedFriends.setCacheTimestamp(null);
		requestDispatcher.enqueueRequest(new GenericRequest("addFriend", null, delegate, user, User.class));
		return cachedFriends.getFriends();
	}

	public void addFriendDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			// The new listFriends call sends the same delegate, so that delegate is called again
			// when the refreshed list arrives.
			listFriends(request.getDelegate()); //Will perform another request dispatch, but to update list
		}
	}
	
	/**
	 * Removes only the first friend with a matching id. The break is needed because removing from
	 * a list inside a for-each and then continuing would throw ConcurrentModificationException.
	 */
	public synchronized List<User> removeFriend(User user, IRumbleDelegate delegate) {
		for (User friend : cachedFriends.getFriends()) {
			if (friend.getUserId() == user.getUserId()) {
				cachedFriends.getFriends().remove(friend);
				break;
			}
		}
		cachedFriends.setCacheTimestamp(null);
		requestDispatcher.enqueueRequest(new GenericRequest("removeFriend", null, delegate, user, User.class));
		
		return cachedFriends.getFriends();
	}

	public void removeFriendDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			listFriends(request.getDelegate()); //Will perform another request dispatch, but to update list
		}
	}

	public void findFriend(String userName, IRumbleDelegate delegate) {
		Log.d(TAG, "friendFriend");
		requestDispatcher.enqueueRequest(new GenericRequest("findFriend", null, delegate, userName, String.class));
	}


	/**
	 * Returns the cached game, or null when none exists yet. In that case a stub holding only the
	 * game id is sent, and the real game is cached later by readGameDone.
	 */
	public synchronized Game readGame(IRumbleDelegate delegate, long gameId) { 
		Game cachedGame = cachedGames.get(gameId);
		Game result = cachedGame;
		if(cachedGame == null){
			Log.e(TAG, "Cachedgame == null!");
			cachedGame = new Game();
			cachedGame.setGameId(gameId);
		}
		requestDispatcher.enqueueRequest(new GenericRequest("readGame", null, delegate, cachedGame, Game.class));
		return result;
	}

	/**
	 * replaceCachedGame updates both the id map and any copy in the active or finished lists.
	 */
	public void readGameDone(GenericRequest request, Object result, Exception exception) {
		if(exception == null) {
			replaceCachedGame((Game)result);
		}
	}

	/*Handles invites, active games and finished games*/
	static int numRequests = 0;
	/**
	 * Returns the current cached lists, which may be stale. It queues a refresh only when none is
	 * already in flight.
	 */
	public GameLists readGameLists(IRumbleDelegate delegate){
		if (!callInProgress_readGameLists) {
		  callInProgress_readGameLists = true;
		  requestDispatcher.enqueueRequest(new GenericRequest("readGameLists", null, delegate, cachedGameLists, GameLists.class));
		}
    
		return cachedGameLists;
	};


	/**
	 * Same single-flight pattern as readGameLists, but for cachedExternalInvites.
	 */
	public GameLists readExternalInvites(IRumbleDelegate delegate){
		if (!callInProgress_readExternalInvites) {
		  callInProgress_readExternalInvites = true;
		  requestDispatcher.enqueueRequest(new GenericRequest("readExternalInvites", null, delegate, cachedExternalInvites, GameLists.class));
		}
    
		return cachedExternalInvites;
	};

	public void readGameListsDone(GenericRequest request, Object result, Exception exception) {
	  // The flag is cleared before the error check, so a failed request still allows the next call
	  // to send again.
	  callInProgress_readGameLists = false; 
		GameLists gameLists = (GameLists)result;
		if(exception == null) {
			cachedGameLists = gameLists;
			if(cachedGameLists != null){
			    // The cache keeps a copy made with the GameLists copy constructor rather than the
			    // received object.
			    cachedGameLists = new GameLists(cachedGameLists);
			    // now each game should also be put into the individual cache
			    Iterator<Game> iterator = cachedGameLists.getActiveGames().getGames().iterator();
			    while(iterator.hasNext()) {
			        Game g = iterator.next();
			        if(g != null && cachedGames != null) {
			            Log.d("PENGAS", "cachedGames put " + g.getGameId());
			            cachedGames.put(g.getGameId(), g);
			        }
				}
			    iterator = cachedGameLists.getFinishedGames().getGames().iterator();
			    while(iterator.hasNext()) {
			        Game g = iterator.next();
			        if(g != null && cachedGames != null) {
			            cachedGames.put(g.getGameId(), g);
			        }
				}
			    // remove finished games that have a timestamp that was before the the user pressed "remove all games
			    List<Game> finishedGames = gameLists.getFinishedGames().getGames();
			    // The filter is applied to the received gameLists object after the copy has been
			    // taken.
			    List<Game> filteredFinishedGames = filterFinishedGames(finishedGames);
				gameLists.getFinishedGames().setGames(filteredFinishedGames);
			}
		}
	}

	public void readExternalInvitesDone(GenericRequest request, Object result, Exception exception) {
	  // Cleared before the error check, like callInProgress_readGameLists.
	  callInProgress_readExternalInvites = false;
		GameLists externalInvites = (GameLists)result;
		if(exception == null) {
			cachedExternalInvites = externalInvites;
			if(cachedExternalInvites != null){
			    cachedExternalInvites = new GameLists(cachedExternalInvites);
			    
			    Log.d(TAG, "readExternalInvitesDone. Size: "+cachedExternalInvites.getInvites().getGames().size());
			}
		}
	}

	
	/**
	 * Use this to get all cached external invites, for any application.
	 * @param delegate
	 * @return 
	 */
	public synchronized List<Invite> listExternalInvites(IRumbleDelegate delegate) {
		// Reads the cache only; each non-null game becomes an Invite through toInvite, and no
		// request is sent.
		List<Invite> invites = new ArrayList<Invite>();
		for(Game g : cachedExternalInvites.getInvites().getGames()) {
			if (g != null) {
				invites.add(g.toInvite());
			}
		}
		return invites;
	}
	
	/**
	 * Use this call to get the cached external invites for a specific application
	 * @param delegate - not used at the moment
	 * @param applicationId - pick the app of the correct appId
	 * @return
	 */
	public synchronized List<Invite> listExternalInvites(IRumbleDelegate delegate, int applicationId) {
		// Same as the overload above, but keeps only games whose application id equals
		// applicationId.
		List<Invite> invites = new ArrayList<Invite>();
		for(Game g : cachedExternalInvites.getInvites().getGames()) {
			if (g != null && g.getApplicationId() == applicationId) {
				invites.add(g.toInvite());
			}
		}
		return invites;
	}
	
	public synchronized List<Invite> listGameInvites(IRumbleDelegate delegate) {
		// When the cache has expired, a refresh is queued, but the loop below still reads the
		// current cache; refreshed invites show up only on a later call.
		if (cachedGameLists.expired()) {
			readGameLists(delegate);
		}
		List<Invite> invites = new ArrayList<Invite>();
		for(Game g : cachedGameLists.getInvites().getGames()) {
			if (g != null) {
				invites.add(g.toInvite());
			}
		}
		return invites;
	}

	/**
	 * Returns active games that are not waiting for an opponent. listActiveGamesWaitingForOpponent
	 * returns the rest, leaving out nulls.
	 */
	public synchronized List<Game> listActiveGames(IRumbleDelegate delegate) {
		Log.d(TAG, "listActiveGames, expired: " + cachedGameLists.expired());
		if (cachedGameLists.expired()) {
			readGameLists(delegate);
		}
		List<Game> games = new ArrayList<Game>();
		for(Game g : cachedGameLists.getActiveGames().getGames()) {
			if (g != null && !g.isWaitingForOpponent()) {
				games.add(g);
			}
		}
		return games;
	}

	public synchronized List<Game> listActiveGamesWaitingForOpponent(IRumbleDelegate delegate) {
		if (cachedGameLists.expired()) {
			readGameLists(delegate);
		}
		List<Game> games = new ArrayList<Game>();
		for(Game g : cachedGameLists.getActiveGames().getGames()) {
			if (g != null && g.isWaitingForOpponent()) {
				games.add(g);
			}
		}
		return games;
	}

	/**
	 * Asks for the game lists without checking expiry; it is still skipped if a request is already
	 * in flight.
	 */
	public synchronized void forceUpdateData(IRumbleDelegate delegate) {
		readGameLists(delegate);
	}

	/**
	 * A player2 id of -1 marks a random-opponent request, as set up in requestGame, so it is not
	 * counted. Example: requests with player2 ids [-1, 42, 7] give 2.
	 */
	public synchronized int getNrOfOutstandingInvites(IRumbleDelegate delegate) {
		if (cachedGameLists.expired()) {
			readGameLists(delegate);
		}
		int num = 0;
		for (Game g : cachedGameLists.getRequests().getGames()) {
			if (g.getPlayer2User().getUserId() != -1) //Waiting for random opponent is NOT an outstanding invite, but a request.
				num++;
		}
		return num;
	}

	/**
	 * True when any request has the -1 placeholder opponent. An expired cache triggers a refresh
	 * first, but the current cache is what gets checked.
	 */
	public synchronized boolean isWaitingForRandomOpponent(IRumbleDelegate delegate) {
		if (cachedGameLists.expired()) {
			readGameLists(delegate);
		}
		for (Game g : cachedGameLists.getRequests().getGames()) {
			if (g.getPlayer2User().getUserId() == -1)
				return true;
		}
		return false;
	}
	
	/**
	 * Same check as isWaitingForRandomOpponent, but with no expiry check and no request.
	 */
	public synchronized boolean cachedIsWaitingForRandomOpponent() {
		for (Game g : cachedGameLists.getRequests().getGames()) {
			if (g.getPlayer2User().getUserId() == -1)
				return true;
		}
		return false;
	}
	
	/**
	 * Looks only at outgoing requests in the cache, not at active games.
	 */
	public synchronized boolean isInvited(long friendId) {
		for (Game g : cachedGameLists.getRequests().getGames()) {
			if (g.getPlayer2User().getUserId() == friendId)
				return true;
		}
		return false;
	}

	/**
	 * Only records the moment in Storage. Games are hidden later by filterFinishedGames, which
	 * compares each game's last-updated time against that stored moment.
	 */
	public void removeFinishedGames(Context context)
	{
		Storage.getInstance().setDeleteFinishedGamesTimestamp(context);
	}
    /**
     * The caller gets a filtered copy, while the cached finished list itself is left as it is.
     */
    public synchronized List<Game> listFinishedGames(IRumbleDelegate delegate) {
	if (cachedGameLists.expired()) {
	    readGameLists(delegate);
	}

	List<Game> finishedGames = cachedGameLists.getFinishedGames().getGames();
	return filterFinishedGames(finishedGames);
    }

	/**
	 * Builds a new list with two passes: first every game with unread chats, kept no matter how
	 * old, then games with no unread chats updated after the delete timestamp. Example: with
	 * delete time T, A (2 unread, before T), B (0 unread, before T) and C (0 unread, after T) give
	 * [A, C]. A timestamp of -1 keeps everything.
	 */
	private List<Game> filterFinishedGames(List<Game> finishedGames)
	{
		long deleteTimestamp = Storage.getInstance().getDeleteFinishedGamesTimestamp();
		List<Game> filteredGames = new ArrayList<Game>();
		// first add games with unread messages
		for (Game game : finishedGames) {
			if (game.getNumberUnreadChats() > 0) {
				filteredGames.add(game);
			}
		}
		// add games where there are no unread messages
		boolean addGame;
		for (Game game : finishedGames) {		
			if (game.getNumberUnreadChats() == 0) {				
				addGame = true;
				// if user selected to remove finished games and this game is before, don't add it
				if (deleteTimestamp != -1 && game.getLastUpdated().getTime() <= deleteTimestamp) {
					addGame = false;
				} 				
				if (addGame) {
					filteredGames.add(game);
				}				
			}
		}
		return filteredGames;	    
	}
	
	/** Sends the provided round to the server. Bot moves are played locally first.
	 * 
	 * @param r The round object to send to the server
	 * @param delegate the delegate to send the results to
	 */


	public void playRound(Round r, Context context, IRumbleDelegate delegate) {
		// Bot moves are applied to the Round locally before it is queued, so the server receives
		// the round with those moves already in it.
		if (r.isBotGame()) {
			System.out.println("--- Doing bot moves ---");
			r.playBotRound(context);
		}
		requestDispatcher.enqueueRequest(new GenericRequest("playRound", context, delegate, r, Round.class));
	}

	/**
	 * The server returns the updated Game, which replaceCachedGame moves between the active and
	 * finished lists as needed.
	 */
	public void playRoundDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			Game game = (Game)result;
			replaceCachedGame(game);
		}
	}

	/** Requests a game against a specific player or an empty user for random matchmaking, in the given language.
	 * 
	 * @param friend Which friend you want to invite. Null will yield a random challenge.
	 * @param delegate The delegate to which pass the result
	 */

	public synchronized void requestGame(Context context, User friend, long type, int language, IRumbleDelegate delegate) {
		// A null friend becomes a User with id -1, which means random matchmaking. Only in that
		// case is a local ranking looked up. The requested ranking is set only when that lookup
		// returns more than zero, so invites to a named friend never carry one.
		int localRanking = 0;

		if (friend == null) {
			friend = new User();
			friend.setUserId(-1L);
			localRanking = getLocalRanking(context, language, (int)type, delegate);
		}
		Game r = new Game();
		r.setPlayer2User(friend);
		r.setType((int)type);
		r.setLanguage(language);
		// The dictionary version comes from the language id through
		// getDictionaryVersionForLanguage.
		r.setDictionaryVersion(getDictionaryVersionForLanguage(language));
		
		if (localRanking > 0) {
			r.setRequestedRanking(localRanking);
		}

		requestDispatcher.enqueueRequest(new GenericRequest("requestGame", context, delegate, r, Game.class));
	}

	/**
	 * The request's own argument is added to the cached requests, not the server result, so
	 * isInvited and isWaitingForRandomOpponent see it at once.
	 */
	public void requestGameDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			Game gameRequest = (Game)request.getArgument();
			Log.d(TAG, "SUCCESS IN BASETASK REQUEST GAME");
			cachedGameLists.getRequests().getGames().add(gameRequest);
		}
	} 

	/** Accepts an invite.
	 * 
	 * @param invite The invite to accept
	 * @param delegate The delegate to which pass the result
	 */


	public void acceptInvite(Invite invite, IRumbleDelegate delegate) {
		// The Invite is turned into a Game to serve as the request argument.
		Game gameInvite = new Game(invite);
		requestDispatcher.enqueueRequest(new GenericRequest("acceptInvite", null, delegate, gameInvite, Game.class));
	}

	/**
	 * Removes the first invite with the same id (the break avoids
	 * ConcurrentModificationException), caches the game by id, puts it first in the active list
	 * and marks that list as changed.
	 */
	public void acceptInviteDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			Game game = (Game) result;
			for (Game invite : cachedGameLists.getInvites().getGames()) {
				if (invite.getGameId() == game.getGameId()) {
					cachedGameLists.getInvites().getGames().remove(invite);
					break;
				}
			}
			cachedGames.put(game.getGameId(), game);
			cachedGameLists.getActiveGames().getGames().add(0, game);
			cachedGameLists.getActiveGames().setCacheTimestamp(null);
		}
	}

	/** Declines an invite.
	 * 
	 * @param invite The invite to decline
	 * @param delegate The delegate to which pass the result
	 */

	public void declineInvite(Invite invite, IRumbleDelegate delegate) {
		Game gameInvite = new Game(invite);
		requestDispatcher.enqueueRequest(new GenericRequest("declineInvite", null, delegate, gameInvite, Game.class));
	}

	/**
	 * Uses the request argument, because only the sent game's id is needed to drop the invite. A
	 * NullPointerException for one entry is logged and the loop moves on to the next.
	 */
	public void declineInviteDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			Game game = (Game) request.getArgument();
			for (Game invite : cachedGameLists.getInvites().getGames()) {
				try {
					if (invite.getGameId() == game.getGameId()) {
						cachedGameLists.getInvites().getGames().remove(invite);
						break;
					}
				}catch(NullPointerException npe) {
					Log.w(TAG, "invite or game is NULL!", npe);
				}
			}
		}
	}

	/* Sends a chat to the specified game and calls the delegate upon completion
	 * 
	 * @param message The message to send
	 * @param gameId Which gameId you want to send to
	 * @param delegate Which delegate you want to send to
	 */

	public synchronized void sendChatMessage(String message, long gameId, IRumbleDelegate delegate) {
		Game container = new Game();
		container.setGameId(gameId);
		container.setChatMessage(message);
		
		Game cachedGame = cachedGames.get(gameId);
		if (cachedGame != null && cachedGame.getChatConversation() == null) {
			cachedGame.setChatConversation(new ChatConversation());
		}
		
		ChatMessage cachedMessage = new ChatMessage();
		try {
			cachedMessage.setSender(loggedInUser.getUserId());			
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException", e);
			return;
		}
		cachedMessage.setSenderUsername(loggedInUser.getUsername());
		cachedMessage.setMessage(message);
		if (cachedGame != null) {
			cachedGame.getChatConversation().getMessages().add(cachedMessage);
		}
		
		requestDispatcher.enqueueRequest(new GenericRequest("sendChatMessage", null, delegate, container, Game.class));
	}

	/** Marks all chats sent by the opponent in the given game as read.
	 * @param gameId The gameId for which you want to send
	 * @param delegate
	 */
	public void markChatRead(long gameId, IRumbleDelegate delegate) {
		// Only the game id is sent, in an otherwise empty Game.
		Game container = new Game();
		container.setGameId(gameId);
		requestDispatcher.enqueueRequest(new GenericRequest("markChatRead", null, delegate, container, Game.class));
	}

	/** Resigns the given game.
	 * 
	 * @param game The game in which you want to concede defeat
	 * @param delegate The delegate to which pass the result
	 */

	public void resignGame(Game game, IRumbleDelegate delegate) {
		// The caller's Game is sent as it is; resignGameDone caches whatever the server returns.
		requestDispatcher.enqueueRequest(new GenericRequest("resignGame", null, delegate, game, Game.class));
	}

	/**
	 * On failure only the exception message is logged and the cache is unchanged.
	 */
	public void resignGameDone(GenericRequest request, Object result, Exception exception) {
		if (exception == null) {
			Game g = (Game) result;
			replaceCachedGame(g);
		} else {
			UALibHelper.logE("RumbleDataSource resignGameDone", exception.getMessage());
		}
	}

	/** Asks the connector whether the given game is waiting.
	 * 
	 * @param gameId the game id to check for
	 * @return True if the game is waiting
	 */

	public boolean isGameWaiting(long gameId) {
		// Asks RumbleConnector directly, without going through the dispatcher.
		return RumbleConnector.isGameWaiting(gameId);
	}

	/** Gets all the stats from the server. 
	 * 
	 * @param delegate The delegate to which pass the result
	 */

	public void readAllPlayerStats(IRumbleDelegate delegate) {
		// The result is not handled by a Done method in this class; setAllPlayerStats is how a
		// response gets stored.
		Log.d(TAG, "readAllPlayerStats");
		requestDispatcher.enqueueRequest(new GenericRequest("readAllPlayerStats", null, delegate, null, null));
	}

	/**
	 * Keyed by "language_type"; for example language 4 and type 1 give "4_1". The same key scheme
	 * is used by the opponent-stats and top-list caches.
	 */
	HashMap<String, PlayerStats> cachedPlayerStats = new HashMap<String, PlayerStats>();
	/** Gets the specific users stats for the specific type and language
	 * 
	 * @param context The context passed along with the request
	 * @param language The language ID for which you want you stats to see 
	 * @param type The type from which you want your stats to see
	 * @param delegate The delegate to apply your stats on
	 */
	public PlayerStats readPlayerStats(Context context, int language, int type, IRumbleDelegate delegate){

		// The same key readPlayerStatsDone rebuilds from the returned stats, so results land where
		// this lookup finds them.
		String key = language+"_"+type;

		//Retrieve cached object, or a new one to send with the request. Only a cached object is returned.
		PlayerStats cachedStats = cachedPlayerStats.get(key);
		if (cachedStats == null) {
			Log.d(TAG, "no stats in cache for language "+language);
			cachedStats = new PlayerStats();
			cachedStats.setLanguage(language);
			cachedStats.setType(type);
		}

		//Update the cached object through a request
		requestDispatcher.enqueueRequest(new GenericRequest("readPlayerStats", context, delegate, cachedStats, PlayerStats.class));

		// Looks up the cache again instead of returning cachedStats, so the caller gets null when
		// nothing was cached, even though a placeholder was sent.
		return cachedPlayerStats.get(key);
	}

	/** Caches the received stats and persists the ranking.
	 * 
	 * @param request
	 * @param result
	 * @param exception
	 */
	public void readPlayerStatsDone(GenericRequest request, Object result, Exception exception) {
		// Only a non-null result without an exception is cached. The ranking is then saved per
		// language and type for getLocalRanking, and a failure to save is logged without undoing
		// the cache update.
		PlayerStats playerStats = (PlayerStats)result;
		if (exception == null && playerStats != null) {
			String key = playerStats.getLanguage()+"_"+playerStats.getType();

			Log.d(TAG, "add stats to cache with key " + playerStats.getLanguage() + "_" + playerStats.getType());
			cachedPlayerStats.put(key, playerStats);

			Log.d(TAG, "persistStats");
			try {
				Storage.getInstance().setRanking(request.getContext(), playerStats.getRanking(), playerStats.getLanguage(), playerStats.getType());
			} catch (Exception e) {
				Log.e(TAG, "exception persisting player stats "+e);
				e.printStackTrace();
			}
		}
	}

	HashMap<String, OpponentStatsList> cachedOpponentStatsList = new HashMap<String, OpponentStatsList>();
	/**
	 * Returns the statistics of the cached list, or of a new empty placeholder, while queuing a
	 * refresh that listOpponentStatsDone stores under "language_type".
	 */
	public List<OpponentStats> listOpponentStats(int language, int type, IRumbleDelegate delegate) {
		String key = language+"_"+type;

		OpponentStatsList cachedList = cachedOpponentStatsList.get(key);
		if (cachedList == null) {
			cachedList = new OpponentStatsList();
			cachedList.setLanguage(language);
			cachedList.setType(type);
		}

		requestDispatcher.enqueueRequest(new GenericRequest("listOpponentStats", null, delegate, cachedList, OpponentStatsList.class));

		return cachedList.getOpponentStatistics();
	}

	public void listOpponentStatsDone(GenericRequest request, Object result, Exception exception) {
		OpponentStatsList opponentStats = (OpponentStatsList)result;
		if (exception == null && opponentStats != null) {
			String key = opponentStats.getLanguage()+"_"+opponentStats.getType(); 
			cachedOpponentStatsList.put(key, opponentStats);
		}
	}

	HashMap<String, TopList> cachedTopLists = new HashMap<String, TopList>();
	/**
	 * Unlike readPlayerStats, this returns the placeholder TopList itself when nothing is cached,
	 * so the result is never null.
	 */
	public TopList readTopList(int language, int type, IRumbleDelegate delegate) {

		String key = language+"_"+type;

		TopList cachedTopList = cachedTopLists.get(key);
		if (cachedTopList == null) {
			cachedTopList = new TopList();
			cachedTopList.setLanguage(language);
			cachedTopList.setType(type);
		}

		requestDispatcher.enqueueRequest(new GenericRequest("readTopList", null, delegate, cachedTopList, TopList.class));

		return cachedTopList;
	}

	/**
	 * A non-null top list is cached under the key built from its own language and type.
	 */
	public void readTopListDone(GenericRequest request, Object result, Exception exception) {
		TopList topList = (TopList)result;
		if (exception == null && topList != null) {
			String key = topList.getLanguage()+"_"+topList.getType(); 
			cachedTopLists.put(key, topList);
		}
		if (result instanceof OpponentStatsList) {
			OpponentStatsList opponentStats = (OpponentStatsList)result;
			String key = opponentStats.getLanguage()+"_"+opponentStats.getType(); 
			cachedOpponentStatsList.put(key, opponentStats);
		}
	}

	/**
	 * Counts a network that is still connecting as available, and returns false when there is no
	 * active network.
	 */
	public boolean hasNetworkConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void listAchievements(IRumbleDelegate delegate) {
		Log.d(TAG, "listAchievements");
		requestDispatcher.enqueueRequest(new GenericRequest("listAchievements", null, delegate, null, null));
	}

	public void reportAchievement(IRumbleDelegate delegate, Achievement a) {
		Log.d(TAG, "reportAchievement");
		requestDispatcher.enqueueRequest(new GenericRequest("reportAchievement", null, delegate, a, Achievement.class));
	}


	public Board getRandomBoardForLanguage(Context context, int languageId) {
		return new Board(context, languageId, getDictionaryVersionForLanguage(languageId));
	}

	public int getDictionaryVersionForLanguage(int languageId) {
		// DICT_SE, DICT_DA and DICT_NL (ids 4, 3 and 2) use version 2. Every other id, including
		// unknown ones, falls through to version 1; for example 9 gives 1.
		switch (languageId){
		case DICT_SE:
		case DICT_DA:
		case DICT_NL:
			return 2;
		case DICT_EN:
		case DICT_NO:
		case DICT_DE:
		case DICT_ES:
		case DICT_FR:
		case DICT_BR:
		case DICT_IT:
		default:
			return 1;
		}
	}

	/**
	 * Starts from a default of 1500. A stored pair {ranking, time} is used only while its time is
	 * still in the future; for example {1720, now plus one hour} gives 1720, while an older pair
	 * gives 1500. When the result is 1500, for either reason, a readPlayerStats refresh is queued
	 * so a fresh ranking is saved for next time.
	 */
	private int getLocalRanking(Context context, int language, int type, IRumbleDelegate delegate) {
		int localRanking = 1500;
		long[] rankingResult = Storage.getInstance().getRanking(context, language, type);
		if (rankingResult != null && rankingResult.length == 2 && (rankingResult[1] - System.currentTimeMillis()) > 0) {
			localRanking = (int) rankingResult[0];
		}
		if (localRanking == 1500) {
			Log.d(TAG, "use default ranking "+localRanking);
			getInstance().readPlayerStats(context, language, type, delegate);
		}
		return localRanking;
	}

	/**
	 * Game id to latest Game; filled by readGameListsDone, acceptInviteDone and replaceCachedGame.
	 */
	HashMap<Long, Game> cachedGames = new HashMap<Long, Game>();
	GameLists cachedGameLists = new GameLists(true),
			cachedExternalInvites = new GameLists(true);
	/**
	 * Puts the game in the id map, then rebuilds the active list, with the matching entry replaced
	 * or, if finished, taken out. A game that just finished goes first in the finished list.
	 * Otherwise any matching finished entry is replaced in place. Example: game 7 active and now
	 * STATE_FINISHED leaves the active list and becomes finished[0]. A game found in neither list
	 * only changes the map.
	 */
	private synchronized void replaceCachedGame(Game game) {
		cachedGames.put(game.getGameId(), game);

		List<Game> newActiveGames = new ArrayList<Game>();
		Game newlyFinishedGame = null;
		for (Game g : cachedGameLists.getActiveGames().getGames()) {
			if (g.getGameId() == game.getGameId()) {
				// A null timestamp here marks that a match was found, and the check after the loop
				// uses it to decide whether to install the rebuilt list.
				cachedGameLists.getActiveGames().setCacheTimestamp(null);
				if (game.getState() != STATE_FINISHED) {
					newActiveGames.add(game);
				} else {
					newlyFinishedGame = game;
				}
			} else {
				newActiveGames.add(g);
			}
		}
		if (cachedGameLists.getActiveGames().getCacheTimestamp() == null) {
			cachedGameLists.getActiveGames().setGames(newActiveGames);
		}
		if (newlyFinishedGame != null) {
			cachedGameLists.getFinishedGames().getGames().add(0, newlyFinishedGame);
			cachedGameLists.getFinishedGames().setCacheTimestamp(null);
		} else { //If there weren't any active games that were finished, check finished games.
			List<Game> newFinishedGames = new ArrayList<Game>();
			for (Game g : cachedGameLists.getFinishedGames().getGames()) {
				if (g.getGameId() == game.getGameId()) {
					newFinishedGames.add(game);
					cachedGameLists.getFinishedGames().setCacheTimestamp(null);
				} else {
					newFinishedGames.add(g);
				}
			}
			if (cachedGameLists.getFinishedGames().getCacheTimestamp() == null) {
				cachedGameLists.getFinishedGames().setGames(newFinishedGames);	
			}
		}
	}

	/**
	 * Resets the server-backed caches and pending pushes. cachedSettings, loggedInUser,
	 * facebookUsers and friendInfo are left as they are.
	 */
	public void clearAllCaches() {
		cachedGames.clear();
		cachedPlayerStats.clear();
		cachedOpponentStatsList.clear();
		cachedTopLists.clear();
		achievements.clear();
		pendingGames.clear();
		cachedGameLists = new GameLists(true);
		cachedExternalInvites = new GameLists(true);
		cachedFriends = new CacheableFriendList();
	}

	public void resetCachedGamelistExpiration() {
		cachedGameLists.resetExpiration();
	}


	/**
	 * Ignores an id that is already pending, so each game has at most one RoundPush.
	 */
	public void addPendingGame(long id) {
		for (RoundPush r : pendingGames) {
			if (r.getGameID() == id) {
				return;
			}
		}
		pendingGames.add(new RoundPush(id));
	}

	/**
	 * Marks every entry with the id; thanks to addPendingGame there is normally only one.
	 */
	public void markPendingGameAsPushed(long id) {
		for (RoundPush r : pendingGames) {
			if (r.getGameID() == id) {
				r.markAsPushed();
			}
		}
	}

	public void removePushedPendingGames() {
		// Removes through the iterator, because calling remove on the Vector inside a for-each
		// would throw ConcurrentModificationException.
		Iterator<RoundPush> iter = pendingGames.iterator();
		while(iter.hasNext()) {
			RoundPush r = iter.next();
			if (r.isPushed()) {
				iter.remove();
			}
		}
	}	

	public boolean isPendingGame(long id) {
		for (RoundPush r : pendingGames) {
			if (r.getGameID() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts a placeholder achievement at index 0 of the caller's list, so the argument is
	 * changed. It then keeps only entries that are not CHALLENGE or THEFAN, not hidden, and named
	 * in AchievementManager.WHITELISTED_ACHIEVEMENTS; the placeholder stays only if the whitelist
	 * has its name.
	 */
	public void setAchievements(ArrayList<Achievement> achie) {
		achievements.clear();
		Achievement ac = new Achievement();
		ac.setName("THISISABOGUSACHIEVEMENT");
		ac.setHidden(false);
		UserAchievement ua = new UserAchievement();
		ua.setCompleted(false);
		ac.setUserAchievement(ua);
		achie.add(0, ac);
		
		for (Achievement a : achie) {
			 if (!a.getName().equals("CHALLENGE")
			    && !a.getName().equals("THEFAN")
					&& !a.getHidden() 
					&& AchievementManager.WHITELISTED_ACHIEVEMENTS.contains(a.getName()))
				achievements.add(a);
		}
	}
	
	/**
	 * Recreates the Vector if it is null, so callers always get a non-null collection.
	 */
	public Vector<Achievement> getAchievements() {
		if (achievements == null) {
			achievements = new Vector<Achievement>();
		}
		return achievements;
	}
	

	public void setAllPlayerStats(AllPlayerStatsResponse response) {
		allPlayerStats = response;
	}
	
	/**
	 * Hands the stats out once: it copies them, empties the source and drops the response, so a
	 * second call returns an empty list.
	 */
	public ArrayList<PlayerStats> getAllPlayerStatsAndClear() {
		ArrayList<PlayerStats> temp = new ArrayList<PlayerStats>();
		if (allPlayerStats != null) {
			temp = new ArrayList<PlayerStats>(allPlayerStats.statistics);
			allPlayerStats.statistics.clear();
			allPlayerStats = null;
		}
		return temp;
	}
	
	public static boolean isRumbleObjectNull() {
		return mRumbleDataSource == null;
	}

	/**
	 * Swaps in a previously kept instance and restarts its dispatcher, because requestDispatcher
	 * is transient and may be null. A null argument just clears the singleton.
	 */
	public static void restoreRumbleDataSource(RumbleDataSource rds) {
		mRumbleDataSource = rds;
		if (mRumbleDataSource != null) {
			mRumbleDataSource.initWorker();
		}
		
	}
	/**
	 * If the package is not found, the language and device id stay unset, since those steps come
	 * after the failing call. readSettings and the Storage timestamp call still run.
	 */
	public void initRumble(Context context, IRumbleDelegate delegate) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        currentVersion = info.versionName;
	        initLanguage(context);
	        initDeviceId(context);
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
        readSettings(delegate);
		Storage.getInstance().getDeleteFinishedGamesTimestamp(context);
        
	}
	
	/**
	 * Any exception while saving is logged and otherwise ignored.
	 */
	public void storeCachedGameLists(Context mApplicationContext){
	  try{
	    Storage.getInstance().setGameLists(mApplicationContext, cachedGameLists);
	  }catch(Exception e){
	    UALibHelper.logE("RumbleDataSource", "Failed to save cache.");
	  }
	}
	
	/**
	 * On an exception it falls back to a fresh GameLists; on a null from Storage it keeps the
	 * current cache unchanged.
	 */
	public void readCachedGameLists(Context mApplicationContext) {
		Log.d(TAG, "Reading cached game lists");
        GameLists cachedGameList = new GameLists(true);
        try {
            cachedGameList = Storage.getInstance().getGameLists(mApplicationContext);
        } catch(Exception e) {
            cachedGameList = new GameLists(true);
        }
        Log.d(TAG, "Reading cached game lists: got " + cachedGameList);
        if (cachedGameList != null) {
            cachedGameLists = cachedGameList;
        } else {
            UALibHelper.logE("DEBUG","Cached gamelists is null!");
        }
	}

	/**
	 * On failure deviceId keeps its previous value, which is empty at startup.
	 */
	private void initDeviceId(Context context) {
		try {
			deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Uses the language saved in Storage. Only when none is stored (-1) does it map the device
	 * locale to an id and save it, with save failures logged.
	 */
	private void initLanguage(Context context){
		Log.d(TAG, "no langaugeId set in app");
		currentLangaugeId = Storage.getInstance().getCurrentLanguage(context);
		if (currentLangaugeId == -1) {
			Log.d(TAG, "no langaugeId set in prefs, use locale");
			currentLangaugeId = getLanguageIdForLocale(getUserLocale());
			try {
				Storage.getInstance().setCurrentLanguage(context, currentLangaugeId);
			} catch (Exception e) {
				Log.e(TAG, "crash whem calling setCurrentLangauge..."+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built lazily once. The ids match the DICT_ constants, for example 4 is "sv" (DICT_SE) and 8
	 * is "pt_BR" (DICT_BR).
	 */
	public List<Language> listLanguages() {
		if (languages == null) {
			languages = new ArrayList<Language>();
			Language l = new Language(0, "en");
			languages.add(l);
			l = new Language(1, "no");
			languages.add(l);
			l = new Language(2, "nl");
			languages.add(l);
			l = new Language(3, "da");
			languages.add(l);
			l = new Language(4, "sv");
			languages.add(l);
			l = new Language(5, "de");
			languages.add(l);
			l = new Language(6, "es");
			languages.add(l);
			l = new Language(7, "fr");
			languages.add(l);
			l = new Language(8, "pt_BR");
			languages.add(l);
			l = new Language(9, "it");
			languages.add(l);
		}
		return languages;
	}

	/**
	 * Returns null when no language has the given id.
	 */
	public Language getLanguageForId(int languageId) {
		Iterator<Language> iterator = listLanguages().iterator();
		while(iterator.hasNext()) {
			Language language = iterator.next();
			if (language.getLanguageId() == languageId) {
				return language;
			}
		}
		return null;
	}

	/**
	 * Compares each name with Locale.getLanguage() exactly and defaults to 0 (English); for
	 * example "sv" gives 4 and "fi" gives 0.
	 */
	private int getLanguageIdForLocale(Locale locale) {
		for (Language language : listLanguages()) {
			if (language.getName().equals(locale.getLanguage())) {
				return language.getLanguageId();
			}
		}
		return 0;
	}

	public int getCurrentLanguageId(){
		Log.d(TAG, "returning languageId "+currentLangaugeId);
		return currentLangaugeId;
	}

	/**
	 * Writes to Storage only when the id actually changes.
	 */
	public void setCurrentLanguage(Context context, int languageId){
		if (languageId != currentLangaugeId) {
			currentLangaugeId = languageId;
			Storage.getInstance().setCurrentLanguage(context, languageId);
		}
	}

	public Locale getUserLocale() {
		return Locale.getDefault();
	}
	
	public String getCurrentVersion() {
		return currentVersion;
	}
	//------------------------ STATES
	public final static int STATE_REQUEST = 0;
	/**
	 * Game state codes; replaceCachedGame compares against STATE_FINISHED to decide which list a
	 * game belongs to.
	 */
	public final static int STATE_RUNNING = 1;
	public final static int STATE_FINISHED = 2;

	//------------------------ DICTIONARY VERSIONS
	public final static int DICT_EN = 0;
	/**
	 * Language ids as used by listLanguages and getDictionaryVersionForLanguage.
	 */
	public final static int DICT_NO = 1;
	public final static int DICT_NL = 2;
	public final static int DICT_DA = 3;
	public final static int DICT_SE = 4;	
	public final static int DICT_DE = 5;
	public final static int DICT_ES = 6;
	public final static int DICT_FR = 7;
	public final static int DICT_BR = 8;
	public final static int DICT_IT = 9;

	/**
	 * Starts as a non-null Settings so getSettings has a value before readSettingsDone runs.
	 */
	Settings cachedSettings = new Settings();

	/**
	 * Starts empty and is replaced by listFriendsDone and clearAllCaches; the add and remove
	 * methods change it in place.
	 */
	CacheableFriendList cachedFriends = new CacheableFriendList();
}
