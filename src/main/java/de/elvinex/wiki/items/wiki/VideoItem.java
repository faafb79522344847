/*
 * Read-only holder for one video entry: its URL, body text, and a credit key and label, all set
 * once in the constructor and then only read through the getters.
 */
package de.elvinex.wiki.items.wiki;

public class VideoItem {
    private String url;
    private String body;
    private String creditKey;
    private String creditLabel;

    public VideoItem(String url, String body, String creditKey, String creditLabel) {
        this.url = url;
        this.body = body;
        this.creditKey = creditKey;
        this.creditLabel = creditLabel;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public String getCreditKey() {
        return creditKey;
    }

    public String getCreditLabel() {
        return creditLabel;
    }
}
