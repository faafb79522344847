/*
 * Checked base exception for link handling; LinkSyntaxException extends it.
 */
package de.elvinex.wiki.parser.links;

public class LinkException extends Exception {
    public LinkException() {
        super();
    }

    public LinkException(String message) {
        super(message);
    }
}
