/*
 * Groups a list of wiki nodes under one heading string; the list passed in is stored as given and
 * returned by getNodes without copying.
 */
package de.elvinex.wiki.items.wiki;

import java.util.List;

public class WikiAufgabenGroupItem {
    private List<WikiNodeItem> nodes;
    private String obername;

    public WikiAufgabenGroupItem(List<WikiNodeItem> nodes, String obername) {
        this.nodes = nodes;
        this.obername = obername;
    }

    public String getObername() {
        return obername;
    }

    public List<WikiNodeItem> getNodes() {
        return nodes;
    }
}
