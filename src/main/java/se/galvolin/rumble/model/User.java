/*
 * Carries a player account both ways: the server sends it in replies, and Request sends it as its
 * user field. Jackson names properties after the getters, so each getter here also decides a key
 * in the request body. The id convention below -1 lets the same class stand for real players, bots
 * and an empty slot.
 */
package se.galvolin.rumble.model;

import java.io.Serializable;
import java.util.List;

/**
 * A player account as the server sends it. A user id of -1 means no user (random opponent or a
 * lookup), and an id below -1 marks a bot.
 */
public class User implements Serializable {
    /**
     * Fixed, so serialized users stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 and the values below it carry meaning, as the class comment says; a new User starts at 0,
     * which is neither.
     */
    private long userId;
    private String username;
    private String password;
    private String email;
    private String facebookId;
    private String facebookName;
    private String accessToken;
    private int avatarId;
    /**
     * The getter is getUseFacebookImage, not isUseFacebookImage; Jackson still maps it to the
     * property useFacebookImage.
     */
    private boolean useFacebookImage;
    /**
     * Has a getter but no setter, so nothing in this class writes it and a new User reads null.
     */
    private String session;
    private String deviceId;
    private String deviceToken;
    /**
     * Not named "applications": the JSON key may hold a single number, which the connector's
     * adapter wraps into a list.
     */
    private List<Integer> applicationIds;

    public User() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public boolean getUseFacebookImage() {
        return useFacebookImage;
    }

    public void setUseFacebookImage(boolean useFacebookImage) {
        this.useFacebookImage = useFacebookImage;
    }

    public String getSession() {
        return session;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * The accessors, not the field, name the property, so the key is applications even though the
     * field is applicationIds.
     */
    public List<Integer> getApplications() {
        return applicationIds;
    }

    /**
     * Stores the list as given; a null leaves the property null, and Request then leaves it out of
     * the JSON.
     */
    public void setApplications(List<Integer> applications) {
        this.applicationIds = applications;
    }
}
