/*
 * Builds a GlossarAdapter over three entries and runs text through its Filter. Filtering runs
 * asynchronously and publishes its results through the main looper, so each step waits until the
 * count matches.
 */
package de.elvinex.wiki.adapter.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.wiki.items.list.GlossarItem;

@RunWith(RobolectricTestRunner.class)
public class GlossarAdapterTest {

    /** Filters by name, case-insensitive, anywhere in the name; no text shows all again. */
    @Test
    public void filterMatchesNamePartsAndEmptyRestores() {
        GlossarItem nenner = new GlossarItem(2, "Nenner", "<p>unten</p>");
        GlossarAdapter adapter = new GlossarAdapter(RuntimeEnvironment.getApplication(), new GlossarItem[]{
                new GlossarItem(1, "Bruch", "<p>a/b</p>"), nenner, new GlossarItem(5, "Bruchzahl", 1, "<p>siehe</p>")});
        // "ENN" matches only "Nenner": neither "Bruch" nor "Bruchzahl" contains "enn" in any case.
        adapter.getFilter().filter("ENN");
        ContentSetup.waitFor(() -> adapter.getCount() == 1);
        // The filtered items are the adapter's original objects, not copies.
        assertEquals(nenner, adapter.getItems()[0]);
        adapter.getFilter().filter("x");
        // No name contains "x", so nothing is left.
        ContentSetup.waitFor(() -> adapter.getCount() == 0);
        adapter.getFilter().filter("");
        // Empty text brings back all three entries.
        ContentSetup.waitFor(() -> adapter.getCount() == 3);
    }
}
