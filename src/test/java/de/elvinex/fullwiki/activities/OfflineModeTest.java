/*
 * Drives the tab screen under Robolectric in German, against a content server that is started
 * before each test and stopped after it. The tests check the offline switch: with premium owned,
 * it downloads content into the external "MATH" folder and restarts from those files. They also
 * check that a failed download is reported, that the switch springs back without the product, and
 * that the stored "offline_type" decides the switch at start. The helpers start() and topics()
 * block until the activity's asynchronous loads have answered, so each assertion reads a filled
 * screen.
 */
package de.elvinex.fullwiki.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.mathewiki.OwnedPremium;
import de.elvinex.mathewiki.R;

/** Job 9: the offline switch on the tab screen and the offline download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class OfflineModeTest {

    /**
     * A new server is started for each test. aFailedDownloadIsReportedAsAConnectionError stops it
     * early, and stopServer then calls stop a second time.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentSetup.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity and runs it through setup, then waits until activity.products is
     * non-null. A null intent lets Robolectric use its default launch intent, while a captured
     * intent replays the restart that the screen requested.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ContentSetup.waitFor(() -> activity.products != null);
        return activity;
    }

    /**
     * The list gets its adapter only after the topics have loaded; before that, getAdapter() is
     * null and getCount() would throw.
     */
    private static ListView topics(MainActivity activity) {
        ListView list = activity.findViewById(R.id.ober_list);
        ContentSetup.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void offlineModeDownloadsTheContentAndListsTheTopicsFromIt() {
        MainActivity activity = start(null);
        // Records the online topic count so that the list built later from the downloaded files
        // can be compared with it.
        int onlineTopics = topics(activity).getAdapter().getCount();

        Switch offline = activity.findViewById(R.id.switch_button);
        // With OwnedPremium in place, the click keeps the switch on and stores "offline_status" as
        // true.
        offline.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("offline_status", false));
        // No files yet: the tab offers the download.
        assertEquals("Keine Offline-Daten", ((TextView) activity.findViewById(R.id.errortitle)).getText().toString());
        Button download = activity.findViewById(R.id.load_button);
        assertEquals("Herunterladen", download.getText().toString());

        // The download runs off the main thread: a ProgressDialog shows at once, and the finished
        // download is detected by its completion toast, by which time the dialog must be gone.
        download.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        ContentSetup.waitFor(() -> "Download abgeschlossen".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(progress.isShowing());
        assertTrue(new File(activity.getExternalFilesDir("MATH"), "de/gruppenliste.xml").isFile());

        // The tab screen restarts and reads the downloaded files.
        assertTrue(activity.isFinishing());
        // The old screen finishes itself, and its next started intent is replayed as a fresh
        // activity that must come up with the switch on and the same number of topics, read from
        // disk.
        MainActivity restarted = start(shadowOf(activity).getNextStartedActivity());
        assertTrue(((Switch) restarted.findViewById(R.id.switch_button)).isChecked());
        ListView offlineTopics = topics(restarted);
        assertEquals(onlineTopics, offlineTopics.getAdapter().getCount());
        assertEquals(View.GONE, restarted.findViewById(R.id.layout_error_connection).getVisibility());
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void aFailedDownloadIsReportedAsAConnectionError() {
        // Waits for the online topics first, so that the switch is toggled on a fully loaded
        // screen.
        MainActivity activity = start(null);
        topics(activity);
        activity.findViewById(R.id.switch_button).performClick();
        // With the server stopped, the download cannot fetch anything: the test waits for the
        // connection-error toast and checks that no group list was written.
        server.stop();
        activity.findViewById(R.id.load_button).performClick();
        String error = activity.getString(R.string.error_verbindung);
        ContentSetup.waitFor(() -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(activity.getExternalFilesDir("MATH"), "de/gruppenliste.xml").exists());
    }

    @Test
    public void withoutTheProductTheSwitchSpringsBackAndOffersTheShop() {
        // Without the product even "always" keeps the tab screen online.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("offline_type", "always").commit();
        // No OwnedPremium shadow is configured here, so the product counts as not owned.
        MainActivity activity = start(null);
        Switch offline = activity.findViewById(R.id.switch_button);
        assertFalse(offline.isChecked());

        // The click tries to turn the switch on, but it stays off and an alert with
        // error_offlinemodus appears; its positive button must start ShopActivity.
        offline.performClick();
        assertFalse(offline.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_offlinemodus), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentSetup.waitFor(() -> true);
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void offlineTypeAlwaysNeverAndAutoDecideTheSwitchAtStart() {
        // The same preferences are rewritten between three starts, and each start reads them anew.
        // "never" keeps the switch off even though offline_status is true, "auto" follows
        // offline_status true, and "always" turns it on although offline_status is false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("offline_status", true).putString("offline_type", "never").commit();
        assertFalse(((Switch) start(null).findViewById(R.id.switch_button)).isChecked());
        prefs.edit().putString("offline_type", "auto").commit();
        assertTrue(((Switch) start(null).findViewById(R.id.switch_button)).isChecked());
        prefs.edit().putBoolean("offline_status", false).putString("offline_type", "always").commit();
        assertTrue(((Switch) start(null).findViewById(R.id.switch_button)).isChecked());
    }
}
