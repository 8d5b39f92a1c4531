package se.galvolin.rumble.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Opponent statistics for a language and game type. The entries arrive under
 * "opponentStatistics" and are set by the connector's adapter; the list is never null.
 */
public class OpponentStatsList {
    private String status;
    private String cacheKey;
    private String cacheTimestamp;
    private int language;
    private int type;
    private List<OpponentStats> statsList = new ArrayList<OpponentStats>();

    public OpponentStatsList() {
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

    public List<OpponentStats> getOpponentStatistics() {
        return statsList;
    }

    public void setOpponentStatistics(List<OpponentStats> opponentStatistics) {
        this.statsList = opponentStatistics;
    }
}
