/*
 * Holds the values of one parsed banner. Only height and position are private, and their accessors
 * map missing values to a caller default or to null.
 */
package de.elvinex.fullwiki.parser.items.banner;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public final String title;
    public final String description;
    public final String link;
    public final String color;
    public final String image;
    public boolean whiteText;
    private final Integer height;
    private final Integer position;

    public BannerItem(String title, String description, String link, String color, String image, boolean whiteText,
                      Integer height, Integer position) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.color = color;
        this.image = image;
        this.whiteText = whiteText;
        this.height = height;
        this.position = position;
    }

    /**
     * Falls back to def when the JSON had no height; for example, a null height with def 120 gives
     * 120.
     */
    public int getHeightOr(int def) {
        return height != null ? height : def;
    }

    public Integer getPosition() {
        if (position == null) return null;
        // Negative positions count as unset: -1 gives null, and 0 gives 0.
        return position >= 0 ? position : null;
    }

}
