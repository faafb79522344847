package de.elvinex.wiki.activities.seiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.R;
import de.elvinex.wiki.activities.GlossarEntityActivity;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ThemaSeitenActivityTest {

    private ContentServer server;
    /**
     * activity and tabs are set by open(), so each test calls open() before using them.
     */
    private ThemaSeitenActivity activity;
    private TabLayout tabs;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the pages the way the topic screen does. */
    private void open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The topic is given as online, with its title and the XML file that lists its pages.
        SeitenFactory.openThemaSeiteActivity(from, new LocationItem(App.getMathFach(from), LocationState.ONLINE, new ThemenItem("Bruchrechnung", "bruchrechnung.xml", "")));
        // The activity is built from the intent that SeitenFactory started, so the extras it set
        // are what the activity gets.
        activity = Robolectric.buildActivity(ThemaSeitenActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        tabs = activity.findViewById(R.id.tab_layout);
    }

    private Intent tapLink(WebView page, String href) {
        // Feeds a link to the page's WebViewClient as if it were tapped, relative to de/themen/ on
        // the server. It returns the started intent, or null if the link started nothing.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getBaseUrl() + "de/themen/" + href);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pagesAreNumberedTabsLoadedFromTheServerWithErrorMailAndLinks() {
        open();
        ContentSetup.waitFor(() -> tabs.getTabCount() > 0);
        // Three pages give three tabs, numbered from 1.
        assertEquals(3, tabs.getTabCount());
        assertEquals("1", tabs.getTabAt(0).getText().toString());
        assertEquals("3", tabs.getTabAt(2).getText().toString());
        WebView page = activity.findViewById(R.id.webview);
        // The first tab loads bruch_grundlagen.html from the server.
        assertEquals(server.getBaseUrl() + "de/themen/bruch_grundlagen.html", shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_fehler));
        // Confirming the dialog leads to the mail intent checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is always true makes waitFor idle the main looper exactly once, so
        // anything posted by the click is run.
        ContentSetup.waitFor(() -> true);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        // The three link forms of the page bruch_grundlagen.html.
        assertNull(tapLink(page, "bruch_kuerzen.html#bruchrechnung.xml"));
        // A link to another page of this topic, with the topic's XML after #, starts no activity.
        // It selects that page's tab instead, here index 1.
        assertEquals(1, tabs.getSelectedTabPosition());
        // A link to another topic's XML starts a new ThemaSeitenActivity for it.
        Intent topic = tapLink(page, "prozentrechnung.xml");
        assertEquals(ThemaSeitenActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("prozentrechnung.xml", ((LocationItem) topic.getParcelableExtra("location")).currentThemenItem.xmlFile);
        // A glossar/<id> link opens the glossary entry with that id as an int extra.
        Intent glossary = tapLink(page, "glossar/2");
        assertEquals(GlossarEntityActivity.class.getName(), glossary.getComponent().getClassName());
        assertEquals(2, glossary.getIntExtra("id", -1));
    }

    @Test
    public void serverDownShowsTheRetryDialogAndRetryLoadsThePages() throws Exception {
        // The port is kept so that the restarted server has the URL already stored in the
        // preferences.
        int port = server.getPort();
        server.stop();
        open();
        // With the server down the load fails, and the activity shows a dialog.
        ContentSetup.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_verbindung), shadowOf(retry).getMessage().toString());

        // The server is restarted on the same content folder and the same port.
        server = ContentServer.start(Paths.get("stubs/content"), port);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog loads the topic again, so its three tabs appear.
        ContentSetup.waitFor(() -> tabs.getTabCount() == 3);
    }
}
