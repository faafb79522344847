/*
 * Downloads a JSON document from a URL and turns its German section into a list of TabItem
 * objects. The constructor opens the stream and runs getData, which walks the top-level object.
 * getCategories, getProducts and getBanner each consume one JSON array and return the items built
 * from it, so the data nests as tabs, then categories, then products. All parsing happens inside
 * the constructor, and getTabItems only returns the finished list. Unknown keys are skipped at
 * every level. A field missing from an object keeps its default: an empty title, or null for the
 * other fields.
 */
package de.elvinex.fullwiki.parser;

import android.util.JsonReader;

import de.elvinex.fullwiki.parser.items.TabItem;
import de.elvinex.fullwiki.parser.items.banner.BannerItem;
import de.elvinex.fullwiki.parser.items.products.CategoryItem;
import de.elvinex.fullwiki.parser.items.products.ProductItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JSON_ProductParser {

    /**
     * Filled only by getData during construction; it stays empty when the document has no "de" key
     * or when its "de" object has no "tabs".
     */
    private List<TabItem> tabItems;

    public JSON_ProductParser(String url) throws IOException {
        tabItems = new ArrayList<>();

        URL realURL = new URL(url);

        // openStream blocks until the connection is open, so the constructor performs network I/O
        // on the calling thread, and any IOException from connecting or parsing reaches the
        // caller.
        InputStream inputStream = realURL.openStream();

        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            getData(reader);
        } finally {
            reader.close();
        }

    }

    /**
     * Expects a shape such as {"en": {...}, "de": {"tabs": [{"title": "A", "categories": [...],
     * "banner": [...]}]}}. Here the "en" object is skipped value by value, and "de" yields one
     * TabItem titled A.
     */
    private void getData(JsonReader reader) throws IOException {
        reader.beginObject(); // topLevel
        while (reader.hasNext()) {
            String language = reader.nextName();
            reader.beginObject();
            // A non-German object must be fully consumed and closed before the next key can be
            // read, which is why its values are skipped in a loop followed by endObject.
            if (!language.equals("de")) {
                // Skip languages other than German
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endObject();
                continue;
            }
            // Inside the "de" object only "tabs" is read; any other key is skipped whole with
            // skipValue.
            while (reader.hasNext()) {
                String next = reader.nextName();
                if (next.equals("tabs")) {
                    reader.beginArray(); // LANGUAGE
                    while (reader.hasNext()) {
                        reader.beginObject(); // TAB
                        String tabTitle = "";
                        // These stay null when a tab lacks the key, so TabItem can receive null
                        // lists.
                        List<CategoryItem> categoryItems = null;
                        List<BannerItem> bannerItems = null;
                        while (reader.hasNext()) {
                            String name = reader.nextName();

                            switch (name) {
                                case "title":
                                    tabTitle = reader.nextString();
                                    break;

                                case "categories":
                                    categoryItems = getCategories(reader);
                                    break;

                                case "banner":
                                    bannerItems = getBanner(reader);
                                    break;

                                default:
                                    reader.skipValue();
                                    break;


                            }
                        }
                        reader.endObject(); // TAB
                        tabItems.add(new TabItem(tabTitle, categoryItems, bannerItems));
                    }
                    reader.endArray(); // LANGUAGE
                } else {
                    reader.skipValue();
                }

            }
            // Only the first "de" object is parsed, and keys after it are never read.
            break;
        }
        // After the break, this endObject closes the "de" object rather than the top-level one;
        // the remaining keys stay unread, and the constructor then closes the reader.
        reader.endObject(); // topLevel
    }

    /**
     * Reads an array of banner objects. whiteText defaults to false, and height and position stay
     * null unless present. A whiteText, height or position value of the wrong JSON type makes the
     * reader throw, which ends the whole parse.
     */
    private List<BannerItem> getBanner(JsonReader reader) throws IOException {
        List<BannerItem> bannerItems = new ArrayList<>();

        reader.beginArray(); // banners
        while (reader.hasNext()) {
            String title = "";
            String description = null;
            String link = null;
            String color = null;
            String image = null;
            boolean white = false;
            Integer height = null;
            Integer position = null;
            reader.beginObject(); // BannerObj
            // Get Title, description, link, color, image
            while (reader.hasNext()) {
                String bannerPiece = reader.nextName();

                switch (bannerPiece) {
                    case "title":
                        title = reader.nextString();
                        break;

                    case "description":
                        description = reader.nextString();
                        break;

                    case "link":
                        link = reader.nextString();
                        break;

                    case "color":
                        color = reader.nextString();
                        break;

                    case "image":
                        image = reader.nextString();
                        break;

                    case "whiteText":
                        white = reader.nextBoolean();
                        break;

                    case "height":
                        height = reader.nextInt();
                        break;

                    case "position":
                        position = reader.nextInt();
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject(); // BannerObj
            bannerItems.add(new BannerItem(title, description, link, color, image, white, height, position));
        }
        reader.endArray(); // banners
        return bannerItems;
    }

    /**
     * Each category collects its title, description and nested products; productItems is null
     * rather than an empty list when a category has no "products" key.
     */
    private List<CategoryItem> getCategories(JsonReader reader) throws IOException {
        List<CategoryItem> catList = new ArrayList<>();

        reader.beginArray(); // categories
        while (reader.hasNext()) {
            String catName = "";
            String catDescription = null;
            List<ProductItem> productItems = null;
            reader.beginObject(); // CategoryObj
            // Get title, description and subproducts
            while (reader.hasNext()) {
                String name = reader.nextName();

                switch (name) {
                    case "title":
                        catName = reader.nextString();
                        break;

                    case "description":
                        catDescription = reader.nextString();
                        break;

                    case "products":
                        productItems = getProducts(reader);
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject(); // CategoryObj
            catList.add(new CategoryItem(catName, catDescription, productItems));
        }
        reader.endArray(); // categories
        return catList;
    }

    /**
     * The innermost level: each product object becomes one ProductItem with a title (empty if
     * absent) and a nullable link and image, in array order.
     */
    private List<ProductItem> getProducts(JsonReader reader) throws IOException {
        List<ProductItem> productList = new ArrayList<>();

        reader.beginArray(); // products
        while (reader.hasNext()) {
            String productName = "";
            String link = null;
            String imageLink = null;
            reader.beginObject(); // ProductObj
            while (reader.hasNext()) {
                String productContent = reader.nextName();

                switch (productContent) {
                    case "title":
                        productName = reader.nextString();
                        break;

                    case "link":
                        link = reader.nextString();
                        break;

                    case "image":
                        imageLink = reader.nextString();
                        break;

                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject(); // ProductObj
            productList.add(new ProductItem(productName, link, imageLink));
        }
        reader.endArray(); // products
        return productList;
    }

    /**
     * Returns the list built during construction itself, not a copy.
     */
    public List<TabItem> getTabItems() {
        return tabItems;
    }
}
