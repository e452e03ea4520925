package app.telnenia.corbit.model;

/**
 * One settings card: a title, a short description and an icon resource.
 */
public class SettingsItem {
    public String title;
    public String description;
    public int iconRes;

    public SettingsItem(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }
}
