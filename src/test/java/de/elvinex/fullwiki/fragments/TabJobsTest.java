/*
 * Robolectric tests for MainActivity's tab screen, using a content server started before each
 * test. They cover topic groups sliding to their topic list and back, group icons written to the
 * cache, the glossary tab filtering and opening entries, and connection failures that show error
 * views or dialogs with retry. tab() finds a tab's root view through its fragment's "list"
 * argument, or finds the glossary fragment when passed null. loadedList waits until that tab's
 * list has an adapter. serveContentWith copies the sample content into a temporary folder,
 * overwrites one file and restarts the server on the copy, so a test can feed broken data.
 */
package de.elvinex.fullwiki.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import contentserver.ContentServer;
import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.GlossaryEntityActivity;
import de.elvinex.fullwiki.activities.seiten.ThemaListActivity;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.items.location.LocationItem;

/** The tab screen's reading jobs: browse topics, the glossary tab, connection errors with retry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class TabJobsTest {

    /**
     * A fresh folder for each test, deleted by JUnit when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The view of the tab showing the given group list (null: the glossary tab). */
    private View tab(String list) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments whose view exists are matched, so a tab not yet created yields null
            // and callers keep waiting.
            if (f.getView() != null && (list == null ? f instanceof GlossarWikiFragment
                    : list.equals(f.getArguments().getString("list")))) {
                return f.getView();
            }
        }
        return null;
    }

    private ListView loadedList(String list, int id) {
        // tab(list) is called again on each poll because the tab's view may not exist yet when
        // polling starts.
        ContentSetup.waitFor(() -> tab(list) != null && ((ListView) tab(list).findViewById(id)).getAdapter() != null);
        return tab(list).findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int pos) {
        // A fresh row on each call, inflated without a convertView.
        return list.getAdapter().getView(pos, null, list);
    }

    private static void tap(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, 0);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void browseTopicsSlidesInAndBack() {
        start();
        // Waiting on the group list also ensures the tab's root view and its topic list exist.
        ListView ober = loadedList("gruppenliste.xml", R.id.ober_list);
        View root = tab("gruppenliste.xml");
        ListView topics = root.findViewById(R.id.xml_list);
        assertEquals("Größen und Einheiten", text(row(ober, 1), R.id.textView));
        assertEquals("Flächen und Umfang, Maßeinheiten umrechnen", text(row(ober, 1), R.id.description));
        // Both group icons are downloaded into icons/ under the cache directory under their own
        // file names; a length above zero means each was written.
        assertTrue(new File(activity.getCacheDir(), "icons/groessen.png").length() > 0);
        assertTrue(new File(activity.getCacheDir(), "icons/einheiten.png").length() > 0);

        // Tapping a group swaps the group list for that group's topic list and shows the header
        // with the group title.
        tap(ober, 1);
        assertEquals(View.GONE, ober.getVisibility());
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.themenlist_header).getVisibility());
        assertEquals("Größen und Einheiten", text(root, R.id.headline));
        assertEquals(2, topics.getAdapter().getCount());
        assertEquals("Maßeinheiten umrechnen", text(row(topics, 1), R.id.textView));
        tap(topics, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemaListActivity.class.getName(), started.getComponent().getClassName());
        // The started ThemaListActivity receives the chosen topic in the location extra; row 1 of
        // this group is einheiten.xml.
        LocationItem location = started.getParcelableExtra(ActivityLocationFactory.EXTRA_LOCATION);
        assertEquals("einheiten.xml", location.currentThemenItem.xmlFile);

        // Back by key, by the arrow, and by tapping the tab again.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, ober.getVisibility());
        assertEquals(View.GONE, topics.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.themenlist_header).getVisibility());
        // Group 0 is opened again before each of the other two ways back is checked.
        tap(ober, 0);
        root.findViewById(R.id.zurueck_pfeil).performClick();
        assertEquals(View.VISIBLE, ober.getVisibility());
        tap(ober, 0);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Selecting the tab that is already shown also returns it to the group list.
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, ober.getVisibility());

        tabs.getTabAt(1).select();
        // The second tab loads its own group list from oberstufenliste.xml.
        ListView ober2 = loadedList("oberstufenliste.xml", R.id.ober_list);
        assertEquals("Stochastik", text(row(ober2, 1), R.id.textView));
        assertEquals("Wahrscheinlichkeit, Baumdiagramme", text(row(ober2, 1), R.id.description));
        // Back on the top level: another tab returns to the first, the first offers closing.
        activity.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        // A second back press on the first tab opens the close-app dialog instead of leaving.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.close_app_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Serves a copy of the sample content, with one file replaced, instead of the sample. */
    private void serveContentWith(String file, String text) throws Exception {
        // A relative path, resolved against the working directory of the test run.
        Path content = Paths.get("stubs/content");
        Path root = tmp.getRoot().toPath();
        // Files.walk yields each directory before its contents, so copying a directory first
        // creates it empty and the files after it have a place to go. The root maps to the empty
        // string, which resolves to the still-empty temporary root.
        try (Stream<Path> files = Files.walk(content)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                // The relative path is passed as a string so it resolves on the temporary folder's
                // file system.
                Files.copy(path, root.resolve(content.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Overwritten after the copy, so the replacement wins over the sample file.
        Files.write(root.resolve(file), text.getBytes("UTF-8"));
        server.stop();
        // Started on the copy; every later request in the test reads the changed content.
        server = ContentSetup.startServer(root);
    }

    @Test
    public void anIconThatCannotBeReadLeavesNoCacheFileAndTheTopicsStillLoad() throws Exception {
        // Text bytes written under an icon's name, so the download succeeds but decoding fails.
        serveContentWith("de/themen/icons/groessen.png", "kein Bild");
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        start();
        ListView ober = loadedList("gruppenliste.xml", R.id.ober_list);
        assertEquals("Größen und Einheiten", text(row(ober, 1), R.id.textView));
        // The icon that failed to decode leaves no cache file, while the other icon and the group
        // titles are unaffected.
        assertFalse(new File(activity.getCacheDir(), "icons/groessen.png").exists());
        assertTrue(new File(activity.getCacheDir(), "icons/einheiten.png").length() > 0);
    }

    @Test
    public void glossaryFiltersAndOpensEntry() {
        start();
        // The test waits for MainActivity.products to be set before switching to the glossary tab.
        ContentSetup.waitFor(() -> activity.products != null);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ListView list = loadedList(null, R.id.xml_list);
        assertEquals(5, list.getAdapter().getCount());
        EditText search = tab(null).findViewById(R.id.searchText);
        // The upper-case query still matches "Bruch..." entries. The count is polled because the
        // filtered list appears later.
        search.setText("BRUCH");
        ContentSetup.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bruchzahl", text(row(list, 1), R.id.title));

        // Bruchzahl refers to entry 1, Bruch.
        tap(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlossaryEntityActivity.class.getName(), intent.getComponent().getClassName());
        // The id extra is that of the referenced entry, Bruch, not of Bruchzahl's own row.
        assertEquals(1, intent.getIntExtra(ActivityLocationFactory.EXTRA_GLOSSARY_ID, -1));
        GlossaryEntityActivity entry = Robolectric.buildActivity(GlossaryEntityActivity.class, intent).setup().get();
        // The entry's HTML is given to the WebView through loadDataWithBaseURL, so the check reads
        // the last data passed there.
        assertTrue(shadowOf((android.webkit.WebView) entry.findViewById(R.id.webview)).getLastLoadDataWithBaseURL()
                .data.contains("<h1>Bruch</h1><p>Ein <b>Bruch</b>"));
        // The ad view is polled until it becomes visible.
        ContentSetup.waitFor(() -> entry.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        ListView articles = entry.findViewById(R.id.article_list);
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("Brüche addieren", text(row(articles, 1), R.id.textView));
        tap(articles, 1);
        Intent page = shadowOf(entry).getNextStartedActivity();
        assertEquals(ThemaSeitenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("bruch_addieren.html", page.getStringExtra("file"));
        // Opening a related article carries the topic file it belongs to in the location extra.
        assertEquals("bruchrechnung.xml", ((LocationItem) page.getParcelableExtra(ActivityLocationFactory.EXTRA_LOCATION)).currentThemenItem.xmlFile);
    }

    @Test
    public void aGlossaryEntryWithoutNumericIdShowsTheErrorView() throws Exception {
        // The only entry's id is not numeric, so parsing the glossary fails.
        serveContentWith("de/glossarliste.xml", "<glossar><entry><id>eins</id><name>Bruch</name>"
                + "<description>x</description></entry></glossar>");
        start();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // A glossary that fails to parse shows the same connection error view as a failed
        // download.
        ContentSetup.waitFor(() -> tab(null) != null
                && tab(null).findViewById(R.id.layout_error_connection).getVisibility() == View.VISIBLE);
        assertEquals("Verbindungsfehler", text(tab(null), R.id.errortitle));
    }

    @Test
    public void serverDownShowsErrorViewAndRetryLoadsFromNewServer() throws Exception {
        // Stopped before the activity starts, so the first load of the first tab fails.
        server.stop();
        start();
        ContentSetup.waitFor(() -> tab("gruppenliste.xml") != null
                && tab("gruppenliste.xml").findViewById(R.id.layout_error_connection).getVisibility() == View.VISIBLE);
        View root = tab("gruppenliste.xml");
        assertEquals("Verbindungsfehler", text(root, R.id.errortitle));
        assertEquals("Der Server ist gerade nicht erreichbar. Bitte versuche es später erneut.", text(root, R.id.errormsg));
        assertEquals("Erneut versuchen", text(root, R.id.load_button));

        server = ContentSetup.startServer();
        // The load button retries against the newly started server.
        root.findViewById(R.id.load_button).performClick();
        ContentSetup.waitFor(() -> ((ListView) root.findViewById(R.id.ober_list)).getAdapter() != null);
        assertEquals(View.GONE, root.findViewById(R.id.layout_error_connection).getVisibility());
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The glossary tab, created after the retry, loads without an error.
        assertEquals(5, loadedList(null, R.id.xml_list).getAdapter().getCount());
        assertEquals(View.GONE, tab(null).findViewById(R.id.layout_error_connection).getVisibility());
    }

    @Test
    public void noNetworkShowsInternetErrorAndRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        ContentSetup.waitFor(() -> tab("gruppenliste.xml") != null);
        View root = tab("gruppenliste.xml");
        // No network gives a different error title than an unreachable server does.
        assertEquals("Keine Internetverbindung", text(root, R.id.errortitle));
        root.findViewById(R.id.load_button).performClick();
        // Pressing the load button while still offline opens a dialog instead of reloading.
        assertEquals("Verbindungsfehler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The network is restored before the dialog's retry is pressed, so the reload succeeds.
        shadowOf(cm).setActiveNetworkInfo(network);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView ober = root.findViewById(R.id.ober_list);
        ContentSetup.waitFor(() -> ober.getAdapter() != null);
        assertEquals(View.GONE, root.findViewById(R.id.layout_error_connection).getVisibility());

        // Network lost again: tapping a topic shows the connection dialog instead of opening it.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(ober, 0);
        tap(root.findViewById(R.id.xml_list), 0);
        // A new dialog appears; the earlier retry dialog is not reused.
        assertNotSame(retry, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Verbindungsfehler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing is started while offline.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
