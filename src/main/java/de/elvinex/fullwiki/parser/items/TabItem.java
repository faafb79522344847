package de.elvinex.fullwiki.parser.items;

import de.elvinex.fullwiki.parser.items.banner.BannerItem;
import de.elvinex.fullwiki.parser.items.products.CategoryItem;

import java.io.Serializable;
import java.util.List;

/**
 * One product tab of the help screen. Serializable so it can travel in a fragment's arguments.
 * The lists stay null when the JSON had none.
 */
public class TabItem implements Serializable {

    public final String title;
    public final List<CategoryItem> categories;
    public final List<BannerItem> banner;

    public TabItem(String title, List<CategoryItem> categories, List<BannerItem> banner) {
        this.title = title;
        this.categories = categories;
        this.banner = banner;
    }
}
