package se.galvolin.rumble.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend list with the cache key and timestamp it was fetched under. The server sends the
 * users under "users"; the connector's adapter puts them here. The list is never null.
 */
public class CacheableFriendList {
    private List<User> friends = new ArrayList<User>();
    private String status;
    private String cacheKey;
    private String cacheTimestamp;

    public CacheableFriendList() {
    }

    public List<User> getFriends() {
        return friends;
    }

    public void setFriends(List<User> friends) {
        this.friends = friends;
    }

    public String getStatus() {
        return status;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheTimestamp() {
        return cacheTimestamp;
    }

    public void setCacheTimestamp(String cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }
}
