/*
 * Callback for TitleByXML, receiving the found title or null.
 */
package de.elvinex.wiki.parser.links;

public interface TitleListener {
    void onTitleLoaded(String title);
}
