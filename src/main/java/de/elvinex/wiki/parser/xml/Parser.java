/*
 * Contract for loading content from a URL or a file, plus disconnect.
 */
package de.elvinex.wiki.parser.xml;

import java.io.File;

public interface Parser {
    boolean parseUrl(String urlString);

    boolean parseFile(File file);

    void disconnect();
}
