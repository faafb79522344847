package de.elvinex.fullwiki.utils.help;

/**
 * One app of the help screen's apps tab: name, store package, icon resource and description.
 */
public class AppItem {

    private String appName;
    private String appPath;
    private int icon;
    private String description;

    public AppItem(String appName, String appPath, int icon, String description) {
        this.appName = appName;
        this.appPath = appPath;
        this.icon = icon;
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPath() {
        return appPath;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
