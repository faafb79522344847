/*
 * Callback contract for a group load: it delivers groups and a shop id, reports errors, and
 * supplies the location.
 */
package de.elvinex.wiki.utilities.seiten;

import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.wiki.WikiAufgabenGroupItem;

public interface AufgabenLoadListener {
    void onAufgabenLoadComplete(WikiAufgabenGroupItem[] groups, String shopId);

    void onError();

    LocationItem getLocation();
}
