/*
 * Holds one reply of player statistics: win, loss and draw counts, records and the ranking
 * history. Only language, type and the ranking history have setters, so a new instance reads 0 or
 * null for every other field. Each getter returns the stored value as it is, with nothing computed
 * from the other fields.
 */
package se.galvolin.rumble.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One player's statistics for a language and game type. The ranking history arrives under
 * "rankingOverTime" and is set by the connector's adapter; it is never null.
 */
public class PlayerStats {
    private String status;
    private String cacheKey;
    private String cacheTimestamp;
    /**
     * Unlike the counters below, language and type can be set by a caller, so the statistics can
     * be tagged with the language and game type they belong to.
     */
    private int language;
    private int type;
    private int ranking;
    private int won;
    private int lost;
    private int draw;
    /**
     * A field of its own, not computed from won + lost + draw; the getter returns exactly what was
     * stored, even if the three do not add up to it.
     */
    private int matchesPlayed;
    private int bestScoreInMatch;
    private int bestScoreInRound;
    private int mostWordsInRound;
    private int bestWordScore;
    private int mostGamesWonAgainstOpponent;
    private int winningStreak;
    private String bestWord;
    private String longestWord;
    /**
     * Declared long, so it can hold totals above 2147483647, the most the int counters can hold.
     */
    private long swipeDistance;
    /**
     * The field name differs from the key rankingOverTime; the getter and setter carry that name.
     */
    private List<RankingEntry> rankingList = new ArrayList<RankingEntry>();

    public PlayerStats() {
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

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRanking() {
        return ranking;
    }

    public int getWon() {
        return won;
    }

    public int getLost() {
        return lost;
    }

    public int getDraw() {
        return draw;
    }

    public int getMatchesPlayed() {
        return matchesPlayed;
    }

    public int getBestScoreInMatch() {
        return bestScoreInMatch;
    }

    public int getBestScoreInRound() {
        return bestScoreInRound;
    }

    public int getMostWordsInRound() {
        return mostWordsInRound;
    }

    public int getBestWordScore() {
        return bestWordScore;
    }

    public int getMostGamesWonAgainstOpponent() {
        return mostGamesWonAgainstOpponent;
    }

    public int getWinningStreak() {
        return winningStreak;
    }

    public String getBestWord() {
        return bestWord;
    }

    public String getLongestWord() {
        return longestWord;
    }

    public long getSwipeDistance() {
        return swipeDistance;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object.
     */
    public List<RankingEntry> getRankingOverTime() {
        return rankingList;
    }

    public void setRankingOverTime(List<RankingEntry> rankingOverTime) {
        this.rankingList = rankingOverTime;
    }
}
