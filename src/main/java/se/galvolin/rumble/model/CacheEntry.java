/*
 * Snapshot of a Game's id, last-update time in milliseconds, cache key and cache timestamp. It is
 * taken either by the Game constructor or filled field by field through the no-argument
 * constructor and setters.
 */
package se.galvolin.rumble.model;

public class CacheEntry {
    long id;
    long lastUpdated;
    String cacheKey;
    String cacheTimestamp;
    
    public CacheEntry(){}

	public CacheEntry(Game g) {
		this.id = g.getGameId();
		// Game.getLastUpdated wraps its stored millisecond value in a new Date, so getTime yields
		// that same number; the game must be non-null.
		this.lastUpdated = g.getLastUpdated().getTime();
		this.cacheKey = g.getCacheKey();
		this.cacheTimestamp = g.getCacheTimestamp();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getCacheTimestamp() {
		return cacheTimestamp;
	}

	public void setCacheTimestamp(String cacheTimestamp) {
		this.cacheTimestamp = cacheTimestamp;
	}
    
	
	
    
    
}
