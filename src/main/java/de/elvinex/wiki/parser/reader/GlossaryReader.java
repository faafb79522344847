package de.elvinex.wiki.parser.reader;

import de.elvinex.wiki.items.list.GlossarItem;

public interface GlossaryReader {
    GlossarItem[] getEntries();
    GlossarItem getEntryById(int id);
}
