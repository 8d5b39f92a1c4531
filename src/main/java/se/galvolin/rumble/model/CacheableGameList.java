/*
 * Serializable list of games with a status string, cache key and cache timestamp, copyable through
 * its copy constructor.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheableGameList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Game> games2 = new ArrayList<Game>();
	private String status;
	private String cacheKey;
	private String cacheTimestamp;
	

	public CacheableGameList() {
	}

	/**
	 * Shallow copy: a new list holding the same Game objects. Adding to or removing from the copy
	 * leaves orig alone, but changing a game affects both.
	 */
	public CacheableGameList(CacheableGameList orig) {
		this.status = orig.status;
		this.cacheKey = orig.cacheKey;
		this.cacheTimestamp = orig.cacheTimestamp;
		this.games2.addAll(orig.games2);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	/**
	 * Returns the live list. setGames replaces it with the caller's list without copying, so a
	 * null argument makes this return null.
	 */
	public List<Game> getGames() {
		return games2;
	}

	public void setGames(List<Game> games) {
		this.games2 = games;
	}
}
