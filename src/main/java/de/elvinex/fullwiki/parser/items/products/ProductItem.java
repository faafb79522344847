package de.elvinex.fullwiki.parser.items.products;

import java.io.Serializable;

/**
 * A product with the link it opens and an image URL; link and image may be null.
 */
public class ProductItem implements Serializable {

    public final String title;
    public final String link;
    public final String image;

    public ProductItem(String title, String link, String image) {
        this.title = title;
        this.link = link;
        this.image = image;
    }
}
