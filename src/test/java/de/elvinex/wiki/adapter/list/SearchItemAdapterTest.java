/*
 * Checks that the search adapter first leaves out the glossary row and the entry whose parent is
 * that row, and that setShowGlossary(true) brings both back. It builds four items for the math
 * fach, maps each child's xmlFile to its parent, and compares the adapter's current items before
 * and after the switch.
 */
package de.elvinex.wiki.adapter.list;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import de.elvinex.wiki.items.list.SearchItem;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SearchItemAdapterTest {

    @Test
    public void glossaryFilterHidesTheGlossaryRowAndItsEntries() {
        Context context = RuntimeEnvironment.getApplication();
        FachItem fach = App.getMathFach(context);
        SearchItem topic = new SearchItem("Bruchrechnung", "bruchrechnung.xml", "", fach);
        SearchItem page = new SearchItem("Was ist ein Bruch?", "bruch_grundlagen.html", "", fach);
        // The glossary row takes its list from the fach's getGlossaryList() and has "glossar" as
        // its third argument. The entry below is mapped to this row, so hiding the row must also
        // hide the entry.
        SearchItem glossary = new SearchItem("Glossar", fach.getGlossaryList(), "glossar", fach);
        SearchItem entry = new SearchItem("Bruch", "1", "", fach);
        HashMap<String, SearchItem> parents = new HashMap<>();
        // Parents are keyed by the child's xmlFile. For the glossary entry that key is "1", not a
        // file name.
        parents.put(page.xmlFile, topic);
        parents.put(entry.xmlFile, glossary);
        SearchItem[] all = {topic, page, glossary, entry};

        SearchItemAdapter adapter = new SearchItemAdapter(context, all, false, parents,
                new StateItem(fach, LocationState.ONLINE));
        // assertArrayEquals checks order as well as content. So the remaining items must keep
        // their input order, topic before page, and the same holds for all four after the switch.
        assertArrayEquals(new SearchItem[]{topic, page}, adapter.getCurrentItems());
        adapter.setShowGlossary(true);
        assertArrayEquals(all, adapter.getCurrentItems());
    }
}
