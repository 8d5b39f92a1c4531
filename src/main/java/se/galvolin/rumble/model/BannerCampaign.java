package se.galvolin.rumble.model;

/**
 * A campaign named in the settings; foreignKey is a comma-separated list of app keys.
 */
public class BannerCampaign {
    private String name;
    private String foreignKey;

    public BannerCampaign() {
    }

    public String getName() {
        return name;
    }

    public String getForeignKey() {
        return foreignKey;
    }
}
