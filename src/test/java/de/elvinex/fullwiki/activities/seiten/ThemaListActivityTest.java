/*
 * Robolectric tests for the topic screen: each test opens ThemaListActivity with the intent that
 * SeitenFactory builds, waits until its lists have adapters, then reads rows and taps them. Each
 * tap is checked by the intent it starts or the dialog it shows. Billing varies by shadow: with
 * none, only the first task is free; OwnedPremium unlocks all tasks; OwnedTopic reports one
 * purchased product id. A content server is started before and stopped after each test, and one
 * test stops and restarts it on the same port to exercise the retry dialog.
 */
package de.elvinex.fullwiki.activities.seiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Collections;

import contentserver.ContentServer;
import de.elvinex.fullwiki.activities.ShopActivity;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.OwnedPremium;
import de.elvinex.mathewiki.R;
import de.elvinex.wiki.activities.seiten.AufgabeSeitenActivity;
import de.elvinex.wiki.activities.seiten.SeitenFactory;
import de.elvinex.wiki.activities.seiten.ThemaSeitenActivity;
import de.elvinex.wiki.activities.seiten.WebViewActivity;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class ThemaListActivityTest {

    /** Billing answers that only the sample topic's own shop id (bruchrechnung.xml: topic_bruch) is owned. */
    @Implements(BillingClient.class)
    public static class OwnedTopic {
        /**
         * The listener is called at once, on the caller's thread, with OK and one purchase. The
         * params are ignored, so every purchase query the app makes gets this same single
         * purchase.
         */
        @Implementation
        protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) throws Exception {
            // The JSON is the purchase data that Purchase parses, so its product list holds
            // topic_bruch. The second argument is the signature, left empty. The constructor can
            // throw a JSONException, which is why the method declares throws Exception.
            Purchase purchase = new Purchase("{\"productIds\":[\"topic_bruch\"],\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "");
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(purchase));
        }
    }

    private ContentServer server;
    /**
     * Set by open(); every helper below reads from this instance.
     */
    private ThemaListActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the topic screen the way the topic list does, through SeitenFactory and the app's class. */
    private void open(String xml) {
        // A plain activity acts as the caller, so the intent SeitenFactory starts is recorded by
        // its shadow and is not actually launched.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SeitenFactory.openThemaListActivity(from, new LocationItem(App.getMathFach(from), LocationState.ONLINE, new ThemenItem("Thema", xml, "")));
        // The recorded intent carries the LocationItem extras; building ThemaListActivity with it
        // runs setup() on exactly what the topic list would send.
        activity = Robolectric.buildActivity(ThemaListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private ListView list(int list) {
        ListView listView = activity.findViewById(list);
        // Content loads asynchronously and the adapter is set only when it arrives, so the wait
        // polls until the adapter is no longer null.
        ContentSetup.waitFor(() -> listView.getAdapter() != null);
        return listView;
    }

    private View row(ListView list, int pos) {
        // A null convertView makes the adapter inflate a fresh row on each call, so no earlier
        // row's state leaks into an assertion.
        return list.getAdapter().getView(pos, null, list);
    }

    private Intent tap(ListView list, int pos) {
        // performItemClick runs the list's item-click listener with id 0. A null result means the
        // tap started no activity.
        list.performItemClick(row(list, pos), pos, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean locked(ListView list, int pos) {
        ImageView lock = row(list, pos).findViewById(R.id.locked_icon);
        // True only when the lock icon was created from ic_action_lock_closed; any other drawable
        // counts as unlocked.
        return shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_lock_closed;
    }

    @Test
    public void topicShowsSubtopicsAndTaskGroupsFirstTaskFreeLaterOnesLeadToTheShop() {
        open("bruchrechnung.xml");
        ListView tasks = list(R.id.aufgaben);
        ListView subtopics = list(R.id.unterthemen);
        assertEquals(3, subtopics.getAdapter().getCount());
        assertEquals("Was ist ein Bruch?", ((TextView) row(subtopics, 0).findViewById(R.id.title)).getText().toString());
        // A row reused from a page without subtitle shows the next page's subtitle again.
        View reused = subtopics.getAdapter().getView(0, row(subtopics, 1), subtopics);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.description).getVisibility());

        assertEquals("Übungen", ((TextView) activity.findViewById(R.id.aufgabentitle)).getText().toString());
        assertEquals(3, tasks.getAdapter().getCount());
        assertEquals("3 Aufgaben", ((TextView) row(tasks, 0).findViewById(R.id.description)).getText().toString());
        // The second group gets its own list below the first.
        LinearLayout content = activity.findViewById(R.id.content);
        // Index 2 depends on the order of children in the content layout; the cast fails if
        // anything else is inserted before the second group.
        ThemaListActivity.ChildView second = (ThemaListActivity.ChildView) content.getChildAt(2);
        assertEquals("Vertiefung", second.titleView.getText().toString());
        assertFalse(locked(second.lv, 0));

        // Without a billing shadow, only position 0 of the first group is free. Positions 1 and 2
        // show the closed lock.
        assertFalse(locked(tasks, 0));
        assertTrue(locked(tasks, 1));
        assertTrue(locked(tasks, 2));

        Intent task = tap(tasks, 0);
        assertEquals(WebViewActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("bruch_aufgaben.xml", task.getStringExtra("file"));

        // A locked row starts nothing and opens the premium dialog instead.
        assertNull(tap(tasks, 1));
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_aufgaben), shadowOf(premium).getMessage().toString());
        premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call only gives work queued by the button click a
        // chance to run before the started activity is read.
        ContentSetup.waitFor(() -> true);
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void withPremiumLaterTasksAreOpenAndANodeWithSeveralFilesOpensOneTabEach() {
        open("bruchrechnung.xml");
        ListView tasks = list(R.id.aufgaben);
        assertFalse(locked(tasks, 1));

        // Position 2 is a task node with several files, so it opens AufgabeSeitenActivity rather
        // than WebViewActivity.
        Intent several = tap(tasks, 2);
        assertEquals(AufgabeSeitenActivity.class.getName(), several.getComponent().getClassName());
        AufgabeSeitenActivity pages = Robolectric.buildActivity(AufgabeSeitenActivity.class, several).setup().get();
        TabLayout tabs = pages.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Teil A", tabs.getTabAt(0).getText().toString());
        assertEquals("Teil B", tabs.getTabAt(1).getText().toString());
        // The first tab's file is loaded at once, from the server's base URL under de/themen/.
        assertEquals(server.getBaseUrl() + "de/themen/bruch_blatt_a.html",
                shadowOf((android.webkit.WebView) pages.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = OwnedTopic.class)
    public void owningTheTopicsShopIdOpensItsLaterTasks() {
        open("bruchrechnung.xml");
        ListView tasks = list(R.id.aufgaben);
        // Owning the topic's own product id unlocks position 1 without premium.
        assertFalse(locked(tasks, 1));
        assertEquals("bruch_kuerzen_uebung.html", tap(tasks, 1).getStringExtra("file"));
    }

    @Test
    public void subtopicOpensItsPagesAtOnceSinceNoAdLoads() {
        open("bruchrechnung.xml");
        ListView subtopics = list(R.id.unterthemen);
        // The tap goes through the interstitial (ads are on without premium); none loads.
        Intent pages = tap(subtopics, 1);
        assertEquals(ThemaSeitenActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals("bruch_kuerzen.html", pages.getStringExtra("file"));
    }

    @Test
    public void quizRowOpensTheWebsiteAndATopicWithoutTasksHidesTheTaskList() {
        open("funktionen.xml");
        ListView subtopics = list(R.id.unterthemen);
        // funktionen.xml has no tasks, so the wait is for the task layout to be hidden rather than
        // for an adapter.
        ContentSetup.waitFor(() -> activity.findViewById(R.id.aufgabenlayout).getVisibility() == View.GONE);
        assertEquals(3, subtopics.getAdapter().getCount());
        // Of the three rows, the last one here is the quiz row; tapping it opens an external
        // ACTION_VIEW intent for its URL.
        assertEquals("Quiz zum Thema spielen", ((TextView) row(subtopics, 2).findViewById(R.id.title)).getText().toString());
        Intent quiz = tap(subtopics, 2);
        assertEquals(Intent.ACTION_VIEW, quiz.getAction());
        assertEquals("https://quiz.wiki-app.example/funktionen", quiz.getDataString());
    }

    @Test
    public void serverDownShowsTheRetryDialogAndRetryLoadsTheTopic() throws Exception {
        // The port is kept so the restarted server answers at the same address the activity
        // already uses.
        int port = server.getPort();
        server.stop();
        open("bruchrechnung.xml");
        ContentSetup.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_verbindung), shadowOf(retry).getMessage().toString());

        // Restarted on the saved port with the sample content; a server on another port would not
        // be reached by the retry.
        server = ContentServer.start(Paths.get("stubs/content"), port);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry reloads the topic, and list() waits for both adapters again.
        assertEquals(3, list(R.id.aufgaben).getAdapter().getCount());
        assertEquals(3, list(R.id.unterthemen).getAdapter().getCount());
        // After a failed first load and a successful retry, the activity is still open.
        assertFalse(activity.isFinishing());
    }
}
