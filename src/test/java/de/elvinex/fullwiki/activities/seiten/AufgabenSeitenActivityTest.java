/*
 * Opens the task pages screen for the "Bruchrechnung" topic the way the app does, through
 * ActivityLocationFactory.openWithLocation from a plain Activity, and then builds the screen from
 * the captured intent. After the tabs and the level title have loaded, it checks that there are
 * three tabs and that the level reads "Brüche erkennen". It also checks that tab 1 shows the
 * locked icon and that selecting tab 1 leaves tab 0 selected and raises an alert.
 */
package de.elvinex.fullwiki.activities.seiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.R;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class AufgabenSeitenActivityTest {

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
    public void startedWithALocationShowsTheTaskTabsWithTheLaterOnesLocked() {
        // This empty activity only serves as the sender whose started intent is captured.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLocationFactory.openWithLocation(from, AufgabenSeitenActivity.class,
                new LocationItem(App.getMathFach(from), LocationState.ONLINE, new ThemenItem("Bruchrechnung", "bruchrechnung.xml", "")));
        AufgabenSeitenActivity activity = Robolectric.buildActivity(AufgabenSeitenActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The tabs and the level title are awaited separately, because a tab count alone does not
        // show that the level text has been filled in.
        ContentSetup.waitFor(() -> tabs.getTabCount() > 0);
        ContentSetup.waitFor(() -> ((TextView) activity.findViewById(R.id.level)).getText().length() > 0);

        assertEquals(3, tabs.getTabCount());
        assertEquals("Brüche erkennen", ((TextView) activity.findViewById(R.id.level)).getText().toString());
        assertEquals(R.drawable.ic_type_locked_white, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // Selecting the locked tab must snap back to tab 0 and show an alert dialog.
        tabs.getTabAt(1).select();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
