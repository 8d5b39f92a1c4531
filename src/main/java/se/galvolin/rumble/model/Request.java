/*
 * Gathers every field a server call may send into one bean. It holds identity and session values,
 * payload objects such as User, Game, Round and Achievement, cache key and timestamp, and a list
 * of nested Requests so one body can carry several calls. Callers set only what a call needs.
 * Object fields left unset stay null and drop out of the JSON, while primitive fields are always
 * written.
 */
package se.galvolin.rumble.model;

import java.util.List;

import se.galvolin.rumble.datastructure.Achievement;

/**
 * The body of every call to the server, written by Jackson from these getters. Null values are
 * left out of the JSON.
 */
public class Request {
    /**
     * userId and applicationId are primitives, so they are written even when unset, as 0; only the
     * object fields can drop out.
     */
    private long userId;
    private int applicationId;
    private User user;
    /**
     * Also primitive, so a request that never sets it still sends timestamp 0.
     */
    private long timestamp;
    private String ticket;
    private String platform;
    private String version;
    private String locale;
    private Achievement achievement;
    /**
     * Only null drops the key; an empty list is not null and is written as [].
     */
    private List<String> facebookIds;
    private Game game;
    private String cacheKey;
    private String cacheTimestamp;
    /**
     * Boxed so that an unset ranking is left out of the JSON.
     */
    private Integer requestedRanking;
    private Round round;
    private List<CacheEntry> cacheEntries;
    /**
     * Nested requests are written by the same rules, and a nested Request can hold requests of its
     * own.
     */
    private List<Request> requests;

    public Request() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Achievement getAchievement() {
        return achievement;
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    public List<String> getFacebookIds() {
        return facebookIds;
    }

    public void setFacebookIds(List<String> facebookIds) {
        this.facebookIds = facebookIds;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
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

    public Integer getRequestedRanking() {
        return requestedRanking;
    }

    /**
     * Takes an int and autoboxes it, so once called the ranking cannot go back to null through
     * this setter, and a ranking of 0 is then written like any other value.
     */
    public void setRequestedRanking(int requestedRanking) {
        this.requestedRanking = requestedRanking;
    }

    public Round getRound() {
        return round;
    }

    public void setRound(Round round) {
        this.round = round;
    }

    public List<CacheEntry> getCacheEntries() {
        return cacheEntries;
    }

    public void setCacheEntries(List<CacheEntry> cacheEntries) {
        this.cacheEntries = cacheEntries;
    }

    public List<Request> getRequests() {
        return requests;
    }

    public void setRequests(List<Request> requests) {
        this.requests = requests;
    }
}
