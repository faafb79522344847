package de.elvinex.fullwiki.parser.items.products;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of products; description and products may be null.
 */
public class CategoryItem implements Serializable {

    public final String title;
    public final String description;
    public final List<ProductItem> products;

    public CategoryItem(String title, String description, List<ProductItem> products) {
        this.title = title;
        this.description = description;
        this.products = products;
    }
}
