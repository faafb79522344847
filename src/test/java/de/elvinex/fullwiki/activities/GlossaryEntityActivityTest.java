package de.elvinex.fullwiki.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import contentserver.ContentServer;
import de.elvinex.fullwiki.R;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.OwnedPremium;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.GlossarEntityActivity;
import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de", shadows = OwnedPremium.class)
public class GlossaryEntityActivityTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opened by id only (as a glossary link or a search hit does): loads the entry; premium hides the ad. */
    @Test
    public void entryByIdLoadsAndItsPageLinksOpenThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlossaryEntityActivity.class);
        intent.putExtra(ActivityLocationFactory.EXTRA_GLOSSARY_ID, 2);
        intent.putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM,
                new StateItem(App.getMathFach(RuntimeEnvironment.getApplication()), LocationState.ONLINE));
        GlossarEntityActivity.currentGlossarItem = null;
        GlossaryEntityActivity entry = Robolectric.buildActivity(GlossaryEntityActivity.class, intent).setup().get();
        WebView web = entry.findViewById(R.id.webview);
        ContentSetup.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The shop has answered premium: no banner (with ads on it turns VISIBLE, see TabJobsTest).
        assertEquals(View.GONE, entry.findViewById(R.id.adView).getVisibility());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data.contains("<h1>Nenner</h1><p>Der <b>Nenner</b>"));

        // A relative page link in the entry, resolved against the base URL as the WebView does
        // (RFC 3986 merge: the base up to its last slash, then the link).
        String base = loaded.baseUrl.substring(0, loaded.baseUrl.lastIndexOf('/') + 1);
        entry.overrideUrl(base + "bruch_kuerzen.html#bruchrechnung.xml");
        Intent page = shadowOf(entry).getNextStartedActivity();
        assertEquals(ThemaSeitenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("bruch_kuerzen.html", page.getStringExtra("file"));
    }
}
