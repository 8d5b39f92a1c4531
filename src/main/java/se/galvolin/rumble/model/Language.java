package se.galvolin.rumble.model;

/**
 * A game language: its id and its locale code.
 */
public class Language {
    private int languageId;
    private String name;

    public Language(int languageId, String name) {
        this.languageId = languageId;
        this.name = name;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getName() {
        return name;
    }
}
