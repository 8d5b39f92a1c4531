/*
 * Holds one achievement level and the user's progress on it as plain fields. Request carries an
 * Achievement as one of its fields, so the getters here decide the keys that object gets in a
 * request body.
 */
package se.galvolin.rumble.datastructure;

/**
 * One level of an achievement, with the user's progress on it (never null).
 */
public class Achievement {
    private long achievementId;
    private String name;
    private boolean hidden;
    private int level;
    private int steps;
    private int maxLevel;
    /**
     * Replaced outright by setUserAchievement; the getter hands back this same object, so changes
     * made through it show here.
     */
    private UserAchievement userAchievement = new UserAchievement();

    public Achievement() {
    }

    /**
     * achievementId, level and steps have no setter, so a new Achievement reports 0 for each.
     */
    public long getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named getHidden rather than isHidden; Jackson still reads it as the property hidden.
     */
    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getLevel() {
        return level;
    }

    public int getSteps() {
        return steps;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public UserAchievement getUserAchievement() {
        return userAchievement;
    }

    public void setUserAchievement(UserAchievement userAchievement) {
        this.userAchievement = userAchievement;
    }
}
