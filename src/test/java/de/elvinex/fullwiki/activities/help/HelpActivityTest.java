/*
 * Checks the help screen, opened in German from the tab screen's menu and in English directly. The
 * German run expects four tabs and walks the FAQ list, the apps list and the books page, asserting
 * which link each tap opens. page() reaches a tab's fragment view through the pager adapter, and
 * opened() reads the data of the next started activity. The English run expects one hidden tab
 * once the product file has loaded.
 */
package de.elvinex.fullwiki.activities.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import contentserver.ContentServer;
import de.elvinex.fullwiki.R;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class HelpActivityTest {

    private ContentServer server;
    /**
     * Assigned by each test, because page() and opened() read it.
     */
    private HelpActivity help;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void helpFromTheMenuShowsFaqAppsAndTheProductTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_help);
        help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = help.findViewById(R.id.tab_layout);
        // The tabs are added once the content has loaded, so the test waits for all four.
        ContentSetup.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("Hilfe Apps Bücher Zubehör", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());

        // FAQ: a question expands (counted as a help click) and collapses again (not counted).
        ListView faq = page(0).findViewById(R.id.list_faq);
        // The row view is built straight from the adapter. The first click shows the answer and
        // counts one help click, and the second hides it without counting, so the stored counter
        // ends at 1.
        View question = faq.getAdapter().getView(1, null, faq);
        View answer = question.findViewById(R.id.faq_item_description);
        question.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        question.performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(1, help.getSharedPreferences("saved", Context.MODE_PRIVATE).getInt("tracking_help_clicks", 0));
        // Team: header after the five questions, then the members; credits last, opening their links.
        View member = faq.getAdapter().getView(7, null, faq);
        assertEquals("Anna Beispiel", text(member, R.id.faq_item_title));
        // Clicking a member row expands its description, like a question.
        member.performClick();
        assertEquals(View.VISIBLE, member.findViewById(R.id.faq_item_description).getVisibility());
        // The last row is the credits entry, and its click opens the credits link.
        faq.getAdapter().getView(faq.getCount() - 1, null, faq).performClick();
        assertEquals("https://www.wiki-app.example/credits", opened());

        ListView apps = page(1).findViewById(R.id.list_faq);
        // The first row of the apps tab opens that app's market listing.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertEquals("market://details?id=de.elvinex.example.grammatik", opened());

        tabs.getTabAt(2).select();
        // Selecting tab 2 lets its page be laid out, and the wait on a non-zero height makes sure
        // its children exist before they are read.
        ContentSetup.waitFor(() -> page(2).getHeight() > 0);
        // The page's first child holds the rows: child 0 is the banner, and children 1 and 2 are
        // level sections, the first of which lists two products in a RecyclerView.
        ViewGroup books = (ViewGroup) ((ViewGroup) page(2)).getChildAt(0);
        View banner = books.getChildAt(0);
        assertEquals("Mathe-Wiki Premium", text(banner, R.id.banner_title));
        banner.performClick();
        assertEquals("https://www.wiki-app.example/premium", opened());
        assertEquals("Mittelstufe", text(books.getChildAt(1), R.id.aufgabentitle));
        RecyclerView products = books.getChildAt(1).findViewById(R.id.recycler_view_list);
        assertEquals(2, products.getChildCount());
        assertEquals("Bruchrechnung verstehen", text(products.getChildAt(0), R.id.textView));
        products.getChildAt(0).performClick();
        assertEquals("https://www.wiki-app.example/buecher/bruchrechnung", opened());
        assertEquals("Oberstufe", text(books.getChildAt(2), R.id.aufgabentitle));
    }

    @Test
    @Config(qualifiers = "en")
    public void anotherLanguageGetsOnlyTheFaqTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra(ActivityLocationFactory.EXTRA_STATE_ITEM,
                new StateItem(App.getMathFach(RuntimeEnvironment.getApplication()), LocationState.ONLINE));
        help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The product file is loaded all the same; a marker queued behind it tells when it answered.
        AtomicBoolean loaded = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so the marker only
        // runs after the work queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        ContentSetup.waitFor(loaded::get);
        ContentSetup.waitFor(() -> true);
        TabLayout tabs = help.findViewById(R.id.tab_layout);
        // Only the FAQ tab remains, and with a single tab the tab bar is hidden.
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.GONE, tabs.getVisibility());
    }

    private View page(int i) {
        // Casts the pager's adapter to TabPagerAdapter and returns the view of the fragment at
        // index i.
        return ((TabPagerAdapter) ((ViewPager) help.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
    }

    private String opened() {
        // Throws if the last tap started no activity, so each call checks that a link was actually
        // opened.
        return shadowOf(help).getNextStartedActivity().getDataString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
