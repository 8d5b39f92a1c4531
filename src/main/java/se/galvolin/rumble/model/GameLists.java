/*
 * Groups the invite, request, active and finished game lists with a timestamp that decides when
 * the group is stale. expired compares the age of that timestamp with a refresh interval from
 * RumbleDataSource settings, and resetExpiration restarts the clock. The copy constructor copies
 * each list one level deep and keeps the original timestamp.
 */
package se.galvolin.rumble.model;

import se.galvolin.rumble.api.RumbleDataSource;

public class GameLists extends RumbleData{
	private static final long serialVersionUID = 1L;
	
	private CacheableGameList invites;
	private CacheableGameList requests;
	private CacheableGameList activeGames;
	private CacheableGameList finishedGames;
	
	public GameLists() {
		timestamp = System.currentTimeMillis();
		invites = new CacheableGameList();
	    requests = new CacheableGameList();
	    activeGames = new CacheableGameList();
	    finishedGames = new CacheableGameList();
	}
	
	/**
	 * With startExpired the timestamp becomes -1, so expired reports true on the next check under
	 * any ordinary refresh setting.
	 */
	public GameLists(boolean startExpired) {
		this();
		if (startExpired)
			timestamp = -1;
	}

	public GameLists(GameLists orig) {
		this();
		this.timestamp = orig.timestamp;
		this.invites = new CacheableGameList(orig.invites);
	    this.requests = new CacheableGameList(orig.requests);
	    this.activeGames = new CacheableGameList(orig.activeGames);
	    this.finishedGames = new CacheableGameList(orig.finishedGames);
	}
	
	/**
	 * This initializer runs before the constructor body, so the no-argument constructor's current
	 * time replaces -1.
	 */
	private long timestamp = -1;

	/**
	 * Uses the waiting-for-random-opponent refresh time instead of the main one while
	 * RumbleDataSource reports a random opponent is awaited. The setting is multiplied by 1000 to
	 * compare in milliseconds. Example: refresh 30 and a timestamp 31,000 ms old gives true.
	 */
	public boolean expired() {
		long refresh = RumbleDataSource.getInstance().getSettings().getMainRefreshTime();
		if (RumbleDataSource.getInstance().cachedIsWaitingForRandomOpponent())
			refresh = RumbleDataSource.getInstance().getSettings().getMainWaitingForRandomRefreshTime();
		return (System.currentTimeMillis() - timestamp > refresh * 1000);
	}
	
	public CacheableGameList getInvites() {
		return invites;
	}

	public void setInvites(CacheableGameList invites) {
		this.invites = invites;
	}

	public CacheableGameList getRequests() {
		return requests;
	}

	public void setRequests(CacheableGameList requests) {
		this.requests = requests;
	}

	public CacheableGameList getActiveGames() {
		return activeGames;
	}

	public void setActiveGames(CacheableGameList activeGames) {
		this.activeGames = activeGames;
	}

	public CacheableGameList getFinishedGames() {
		return finishedGames;
	}

	public void setFinishedGames(CacheableGameList finishedGames) {
		this.finishedGames = finishedGames;
	}

	
	public void resetExpiration() {
		timestamp = System.currentTimeMillis();		
	}
}
