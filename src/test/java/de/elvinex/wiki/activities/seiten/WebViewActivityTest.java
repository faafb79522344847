/*
 * Tests WebViewActivity for a single task of a topic. An XML file holds several tasks, each with
 * an optional choice spinner and solution text, and the arrows page through them. An HTML file is
 * shown in a WebView. The first test pages through the served bruch_aufgaben.xml and judges
 * answers. The second serves its own XML from a temporary folder. The third checks the retry
 * dialogs of both kinds of task when loading fails.
 */
package de.elvinex.wiki.activities.seiten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.R;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.utilities.App;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class WebViewActivityTest {

    /**
     * The temporary folder holds the custom content tree for the second test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentServer server;
    private WebViewActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens a single task the way the topic screen does. */
    private void open(String file, String title) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The task file and title are passed along with the topic location. The activity is then
        // built from the started intent.
        SeitenFactory.openAufgabeActivity(from, new LocationItem(App.getMathFach(from), LocationState.ONLINE, new ThemenItem("Bruchrechnung", "bruchrechnung.xml", "")), file, title);
        activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selects a choice by its spinner position, presses the solve button and returns the verdict
     * text.
     */
    private String solve(int answer) {
        ((Spinner) activity.findViewById(R.id.lsg)).setSelection(answer);
        activity.findViewById(R.id.loesen).performClick();
        return text(R.id.richtig);
    }

    @Test
    public void xmlTaskStepsThroughItsTasksAndJudgesTheAnswerAndHtmlTaskShowsItsPage() {
        open("bruch_aufgaben.xml", "Brüche erkennen");
        // The page number is filled only once the tasks have been loaded and parsed.
        ContentSetup.waitFor(() -> text(R.id.seitennummer).length() > 0);
        assertEquals("Brüche erkennen", text(R.id.level));
        assertEquals("Aufgabenstellung: Wähle jeweils die richtige Antwort.", text(R.id.as));
        assertEquals("1/3", text(R.id.seitennummer));
        assertEquals("Welcher Bruch ist gleich 1/2?", text(R.id.task));
        // On task 1 of 3 there is no earlier task, so the left arrow is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pfeil_l).getVisibility());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.lsg)).getAdapter().getCount());

        // Position 1 is the right answer. Solving also shows the solution text.
        assertEquals("Richtig!", solve(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.description).getVisibility());
        assertEquals("Kürzt man 3/6 mit 3, erhält man 1/2.", text(R.id.description));

        activity.findViewById(R.id.pfeil_r).performClick();
        assertEquals("2/3", text(R.id.seitennummer));
        // Paging to the next task hides the verdict of the previous one.
        assertEquals(View.GONE, activity.findViewById(R.id.richtig).getVisibility());
        // A wrong answer can be followed by another try on the same task.
        assertEquals("Leider falsch.", solve(0));
        assertEquals("Richtig!", solve(2));

        activity.findViewById(R.id.pfeil_r).performClick();
        assertEquals("3/3", text(R.id.seitennummer));
        // On the last task the right arrow is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pfeil_r).getVisibility());
        activity.findViewById(R.id.pfeil_l).performClick();
        assertEquals("2/3", text(R.id.seitennummer));

        // An HTML task is loaded from de/themen/ on the server.
        open("bruch_alltag.html", "Brüche im Alltag");
        assertEquals(server.getBaseUrl() + "de/themen/bruch_alltag.html",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aTaskWithoutChoicesOrSolutionTextLeavesTheNextTaskItsOwn() throws Exception {
        File themen = new File(tmp.getRoot(), "de/themen");
        themen.mkdirs();
        // The first task has neither choices nor solution text. The second has two choices, where
        // richtig="true" marks position 1 as right, and a solution text.
        Files.write(new File(themen, "gemischt.xml").toPath(), ("<aufgaben><as>A</as>"
                + "<aufgabe><task>Erste</task></aufgabe>"
                + "<aufgabe><task>Zweite</task><spinner>1/2</spinner><spinner richtig=\"true\">3/4</spinner>"
                + "<description>Zweite Lösung</description></aufgabe></aufgaben>").getBytes("UTF-8"));
        server.stop();
        // startServer also stores the new server's URL as the content path, so the activity reads
        // from the temporary folder.
        server = ContentSetup.startServer(tmp.getRoot().toPath());
        open("gemischt.xml", "Gemischt");
        ContentSetup.waitFor(() -> text(R.id.seitennummer).length() > 0);
        // A task without choices hides the spinner.
        assertEquals(View.GONE, activity.findViewById(R.id.lsg).getVisibility());
        activity.findViewById(R.id.loesen).performClick();
        // Solving a task that has no solution text leaves the description empty.
        assertEquals("", text(R.id.description));

        activity.findViewById(R.id.pfeil_r).performClick();
        // The second task shows its own two choices and its own solution, so nothing of the first
        // task carries over.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.lsg)).getAdapter().getCount());
        assertEquals("Richtig!", solve(1));
        assertEquals("Zweite Lösung", text(R.id.description));
    }

    @Test
    public void serverDownShowsTheRetryDialogsOfXmlAndHtmlTasks() throws Exception {
        // The port is kept so that the restarted server matches the stored URL.
        int port = server.getPort();
        server.stop();
        open("bruch_aufgaben.xml", "Brüche erkennen");
        ContentSetup.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_verbindung), shadowOf(retry).getMessage().toString());
        // The server is restarted on the same port before the retry.
        server = ContentServer.start(Paths.get("stubs/content"), port);
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry reloads the XML and shows the first of its three tasks again.
        ContentSetup.waitFor(() -> text(R.id.seitennummer).equals("1/3"));

        // A page's WebView reports the failed load; retry loads the page again.
        open("bruch_alltag.html", "Brüche im Alltag");
        WebView page = activity.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The load error is reported through the page's WebViewClient, as the WebView would report
        // it.
        shadowOf(page).getWebViewClient().onReceivedError(page, -6, "refused", url);
        AlertDialog pageRetry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_verbindung), shadowOf(pageRetry).getMessage().toString());
        pageRetry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry loads the same URL again.
        ContentSetup.waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
    }
}
