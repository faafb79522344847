/*
 * Pairs a parser with one source, a URL or a file, fixed by the constructor used, and runs the
 * matching parse method. parse returns false when the parser or the source is null.
 */
package de.elvinex.wiki.parser.xml;

import java.io.File;

public class ParseControl<T extends Parser>{
    private String urlString;
    private File file;

    private T parser;

    public ParseControl(T parser, String urlString) {
        this.urlString = urlString;
        this.parser = parser;
    }

    public ParseControl(T parser, File file) {
        this.file = file;
        this.parser = parser;
    }

    public boolean parse() {
        if(parser == null)
            return false;

        if(urlString != null) {
            return parser.parseUrl(urlString);
        }
        if(file != null) {
            return parser.parseFile(file);
        }
        return false;
    }

    public T getParser() {
        return parser;
    }
}
