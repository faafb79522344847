/*
 * A wiki node with a title, subtitle, icon and one or more content files; the single-file
 * constructor wraps its file name into a one-entry list.
 */
package de.elvinex.wiki.items.wiki;

import java.util.ArrayList;
import java.util.List;

public class WikiNodeItem {
    private final List<WikiNodeFileItem> files;
    private String subtitle;
    private int icon;
    private String title;

    public WikiNodeItem(String title, String subtitle, String filename, int icon) {
        // Delegates first so that files is assigned before the add; the file entry reuses the
        // node's own title and icon.
        this(title, subtitle, new ArrayList<WikiNodeFileItem>(), icon);
        files.add(new WikiNodeFileItem(title, filename, icon));
    }

    public WikiNodeItem(String title, String subtitle, List<WikiNodeFileItem> files, int icon) {

        this.files = files;
        this.subtitle = subtitle;
        this.icon = icon;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getFilename() {
        // Returns the first file's name; throws IndexOutOfBoundsException if the node was built
        // with an empty list.
        return getFiles().get(0).getFilename();
    }

    public List<WikiNodeFileItem> getFiles() {
        return files;
    }
}
