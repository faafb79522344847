/*
 * Thrown when a link does not have the expected file parts.
 */
package de.elvinex.wiki.parser.links;

public class LinkSyntaxException extends LinkException {
    public LinkSyntaxException() {
        super();
    }

    public LinkSyntaxException(String msg) {
        super(msg);
    }
}
