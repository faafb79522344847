package de.elvinex.mathewiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * The "de" qualifier selects German resources, which the expected tab titles below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class MainActivityTest {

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
    public void startShowsTheSubjectTabsAfterTheShopAnswersUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // products stays null until the billing query has answered, so the checks below must wait
        // for it.
        ContentSetup.waitFor(() -> activity.products != null);

        assertFalse(activity.products.isPremium());
        assertFalse(activity.products.isOfflineModus());
        // Without premium, the shop button stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_button).getVisibility());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Three tabs, in this order: the two school levels and then the glossary.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mittelstufe", tabs.getTabAt(0).getText().toString());
        assertEquals("Oberstufe", tabs.getTabAt(1).getText().toString());
        assertEquals("Glossar", tabs.getTabAt(2).getText().toString());
    }
}
