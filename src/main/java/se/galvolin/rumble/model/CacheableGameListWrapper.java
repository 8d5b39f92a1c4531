/*
 * Wraps a list of CacheableGameList objects; the list is null until set.
 */
package se.galvolin.rumble.model;

import java.util.List;

public class CacheableGameListWrapper {
	
	List<CacheableGameList> cacheableGameList;

	public List<CacheableGameList> getCacheableGameList() {
		return cacheableGameList;
	}

	public void setCacheableGameList(List<CacheableGameList> cacheableGameList) {
		this.cacheableGameList = cacheableGameList;
	} 

}
