/*
 * Callback contract for a node load: it delivers nodes, a flag and a quiz URL, reports errors, and
 * supplies the location.
 */
package de.elvinex.wiki.utilities.seiten;

import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.wiki.WikiNodeItem;

import java.util.List;

public interface UnterthemenLoadListener {
    void onUnterthemenLoadComplete(List<WikiNodeItem> nodes, boolean isAufgaben, String quizUrl);

    void onError();

    LocationItem getLocation();
}
