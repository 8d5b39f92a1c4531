package se.galvolin.rumble.model;

import java.util.List;

/**
 * The ranking list for a language and game type. The entries arrive under "rankingWrapper" and
 * are set by the connector's adapter.
 */
public class TopList {
    private List<TopListEntry> entries;
    private int language;
    private int type;

    public TopList() {
    }

    public List<TopListEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<TopListEntry> entries) {
        this.entries = entries;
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
}
