/*
 * Parser that also exposes the parsed glossary entries, as an array or by id.
 */
package de.elvinex.wiki.parser.reader;

import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.parser.xml.Parser;

public interface GlossaryReader extends Parser {
    GlossarItem[] getEntries();
    GlossarItem getEntryById(int id);
}
