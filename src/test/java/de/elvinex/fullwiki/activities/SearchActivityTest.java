/*
 * Exercises the search screen against the content server. The first test reaches it through the
 * tab screen's toolbar menu; the second starts it directly with an online math state item. Every
 * query goes through type(), which sets the SearchView text and waits until the progress view is
 * gone. files() reads each result row's xmlFile, and tap() clicks a row and returns the intent it
 * started. The assertions cover result order, the topic a page belongs to, the glossary switch,
 * the no-hits and too-short messages, and the connection error after the server stops.
 */
package de.elvinex.fullwiki.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentserver.ContentServer;
import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.seiten.ThemaListActivity;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.GlossarEntityActivity;
import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.items.list.SearchItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SearchActivityTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void toolbarSearchListsHitsAndOpensEachKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns whether the item was handled, and the intent started by the search
        // item builds the SearchActivity.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.searchresult);

        // The umlaut travels URL-encoded; the topic's row comes before its matching pages.
        type(search, "brü", false);
        // Row 0 is the topic, and rows 1 and 2 are its matching pages.
        assertEquals(Arrays.asList("bruchrechnung.xml", "bruch_kuerzen.html", "bruch_addieren.html"), files(list));
        // Row 0 must open the topic list with a location whose current topic is bruchrechnung.xml.
        Intent topic = tap(search, 0);
        assertEquals(ThemaListActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("bruchrechnung.xml",
                ActivityLocationFactory.getLocation(topic.getExtras()).currentThemenItem.xmlFile);
        // Row 2, bruch_addieren.html, opens the page screen; once its three tabs exist, tab 2 must
        // be the selected one.
        ThemaSeitenActivity pages = Robolectric.buildActivity(ThemaSeitenActivity.class, tap(search, 2)).setup().get();
        TabLayout tabs = pages.findViewById(de.elvinex.wiki.R.id.tab_layout);
        ContentSetup.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(2, tabs.getSelectedTabPosition());

        type(search, "bruch", false);
        // With "bruch", glossary hits follow the topic rows: glossarliste.xml, then the entries
        // "1" and "5", which files() reads from the same xmlFile field.
        assertEquals(Arrays.asList("bruchrechnung.xml", "bruch_grundlagen.html", "glossarliste.xml", "1", "5"),
                files(list));
        SwitchCompat glossary = search.findViewById(R.id.switch_glossary);
        // Turning the glossary switch off drops the glossary rows; the second click turns it back
        // on, so that row 3 is entry "1" again.
        glossary.performClick();
        assertEquals(Arrays.asList("bruchrechnung.xml", "bruch_grundlagen.html"), files(list));
        glossary.performClick();
        // The static field is cleared so that the wait below only passes once the entity opened
        // from row 3 has loaded, and its id must be 1.
        GlossarEntityActivity.currentGlossarItem = null;
        Robolectric.buildActivity(GlossarEntityActivity.class, tap(search, 3)).setup();
        ContentSetup.waitFor(() -> GlossarEntityActivity.currentGlossarItem != null);
        assertEquals(1, (int) GlossarEntityActivity.currentGlossarItem.id);
    }

    @Test
    public void pageParentShortTermNoHitsAndStoppedServer() {
        Context context = RuntimeEnvironment.getApplication();
        // The screen is opened without the tab screen, carrying the state item that the menu path
        // would otherwise supply.
        Intent intent = new Intent(context, SearchActivity.class).putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM,
                new StateItem(App.getMathFach(context), LocationState.ONLINE));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.searchresult);
        TextView message = search.findViewById(R.id.errormsg);

        // A page belongs to the topic row nearest above it, not to an earlier topic.
        type(search, "rechn", false);
        assertEquals(Arrays.asList("bruchrechnung.xml", "prozentrechnung.xml", "prozent_berechnen.html",
                "einheiten.xml", "einheit_laengen.html"), files(list));
        // Row 4, einheit_laengen.html, sits below einheiten.xml (row 3), so its location names
        // einheiten.xml even though two earlier topic rows also matched; the "file" extra carries
        // the page itself.
        Intent page = tap(search, 4);
        assertEquals("einheiten.xml", ActivityLocationFactory.getLocation(page.getExtras()).currentThemenItem.xmlFile);
        assertEquals("einheit_laengen.html", page.getStringExtra("file"));

        // No hits after a listed search: the list goes and "no results" shows.
        type(search, "xyzq", false);
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(search.getString(R.string.error_searchresult), message.getText().toString());

        // Fewer than 3 characters submitted while hits are listed: the hint, no list.
        type(search, "rechn", false);
        // "rechn" fills the list first, so that the two-character "re", submitted with true,
        // replaces listed hits with the hint.
        type(search, "re", true);
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(search.getString(R.string.error_search), message.getText().toString());

        // With the server stopped, the next search must show error_verbindung in an alert dialog
        // rather than in the message view.
        server.stop();
        type(search, "rechn", false);
        assertEquals(search.getString(R.string.error_verbindung),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Types into the toolbar's SearchView and waits until the search has answered. */
    private static void type(SearchActivity search, String text, boolean submit) {
        // The SearchView is the action view of the toolbar's search item. setQuery replaces the
        // text, and the submit flag also submits it.
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, submit);
        ContentSetup.waitFor(() -> search.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /**
     * Collects xmlFile for each row in adapter order; it is only called where hits are expected,
     * since a null adapter would throw.
     */
    private static List<String> files(ListView list) {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            files.add(((SearchItem) list.getAdapter().getItem(i)).xmlFile);
        }
        return files;
    }

    private static Intent tap(SearchActivity search, int position) {
        ListView list = search.findViewById(R.id.searchresult);
        // Builds the row view with no recycled view and passes it to performItemClick, which
        // invokes the list's item click listener; the returned intent is null if nothing was
        // started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(search).getNextStartedActivity();
    }
}
