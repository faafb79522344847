/*
 * Tests the app's version check. version.json files written to temporary folders are handed to
 * VersionControlTask as file URLs, or served through ContentServer when MainActivity starts. The
 * task runs on AsyncTask threads, and the test reads the AlertDialog it leaves behind. A @Before
 * hook routes every AsyncTask through a counting executor, so awaitTasks can wait for background
 * work and then run what it posted to the main looper. check() compares the latest dialog before
 * and after a run to tell whether a new one opened. The cases cover startup, the default
 * listener's forced and postponable dialogs, and the manual listener.
 */
package de.elvinex.wiki.versioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import contentserver.ContentServer;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.wiki.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class VersionControlTaskTest {

    /**
     * One day in milliseconds, 86,400,000. Being long, it keeps days * DAY in inDays and 3 * DAY
     * below in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts tasks submitted but not yet finished. It is shared between the test thread and the
     * pool threads, hence atomic.
     */
    private final AtomicInteger running = new AtomicInteger();
    private Activity activity;

    /** Background tasks run on their own threads as usual, but the test knows when they are done. */
    @Before
    public void countBackgroundTasks() {
        java.util.concurrent.Executor pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Counted on submission, before the pool picks the task up, so awaitTasks cannot see
            // zero in the gap between submit and start.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    r.run();
                } finally {
                    // Decremented in finally so that a task that throws still lets awaitTasks
                    // return.
                    running.decrementAndGet();
                }
            });
        });
    }

    private void awaitTasks() {
        // Background work must finish first. Idling the main looper afterwards runs the results
        // the tasks posted there, which is where the dialogs are shown.
        ContentSetup.waitFor(() -> running.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app is versionCode 10. */
    private File versionJson(File dir, int current, int min, String expiresOn10) throws Exception {
        // With expiresOn10 null, oldVersions is an empty array. Otherwise it holds one entry for
        // versionCode 10 with that expiry date.
        String old = expiresOn10 == null ? "" : "{\"versionCode\": 10, \"expiresOn\": \"" + expiresOn10 + "\"}";
        File f = new File(dir, "version.json");
        Files.write(f.toPath(), ("{\"ios\": {\"currentVersion\": 99}, \"android\": {\"currentVersion\": " + current
                + ", \"minVersion\": " + min + ", \"oldVersions\": [" + old + "]}}").getBytes("UTF-8"));
        return f;
    }

    /** Runs the check on a version.json and returns the dialog it opened, or null. */
    private AlertDialog check(int current, int min, String expiresOn10, VersionControlTaskListener listener) throws Exception {
        // A fresh folder per call gives each check its own file. Its file: URI is what the URL
        // supplier returns.
        String url = versionJson(tmp.newFolder(), current, min, expiresOn10).toURI().toString();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        VersionControlTask.startVersionControl(activity, () -> url, listener);
        awaitTasks();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compared by identity, since an unchanged latest dialog means this run opened none.
        return dialog == before ? null : dialog;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String inDays(int days) {
        // A yyyy-MM-dd date shifted by whole days from now. For example, inDays(-2) is two days
        // ago and inDays(10) is ten days ahead.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * DAY));
    }

    @Test
    public void startShowsNothingWithTheStandInsVersionAndTheUnclosableDialogBelowMinVersion() throws Exception {
        // With the server's default content, a fresh MainActivity must open no dialog.
        ContentServer server = ContentSetup.startServer();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            awaitTasks();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop();
        }

        File root = tmp.newFolder();
        // current 12 and min 11 put the app's 10 below the minimum, so startup must show the
        // forced dialog.
        versionJson(root, 12, 11, null);
        ContentServer old = ContentSetup.startServer(root.toPath());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitTasks();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.error_oldversion), message(dialog));
            assertFalse(shadowOf(dialog).isCancelable());
            // Pressing the positive button opens the store page but leaves the dialog showing.
            // Together with isCancelable being false, the user cannot get past it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            assertEquals("market://details?id=de.elvinex.mathewiki", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            old.stop();
        }
    }

    @Test
    public void defaultListenerForcesExpiredVersionsAndRemembersLaterForThreeDays() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        String forced = activity.getString(R.string.error_oldversion);
        // A current version equal to the app's 10 shows nothing.
        assertNull(check(10, 5, null, new DefaultVersionControlTaskListener()));
        // A newer version with min 5 and no oldVersions entry for 10 shows nothing either.
        assertNull(check(12, 5, null, new DefaultVersionControlTaskListener()));
        // The entry for 10 expired two days ago, which forces the dialog.
        assertEquals(forced, message(check(12, 5, inDays(-2), new DefaultVersionControlTaskListener())));
        // min 11 alone forces the dialog, even though the expiry is thirty days away.
        assertEquals(forced, message(check(12, 11, inDays(30), new DefaultVersionControlTaskListener())));

        AlertDialog soon = check(12, 5, inDays(10), new DefaultVersionControlTaskListener());
        // An expiry set 10 days from now is shown as 9 in place of %% in the message.
        assertEquals(activity.getString(R.string.update_oldversion).replace("%%", "9"), message(soon));
        // Choosing "later" dismisses the dialog. The next check shows that this also silences the
        // same dialog.
        soon.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(soon.isShowing());
        // The same data right after "later" opens nothing.
        assertNull(check(12, 5, inDays(10), new DefaultVersionControlTaskListener()));

        // Moves time_update_dialog in the "saved" preferences back 3 days and one minute
        // (259,260,000 ms). That is just past the pause, so the next check shows the dialog again.
        activity.getSharedPreferences("saved", 0).edit()
                .putLong("time_update_dialog", System.currentTimeMillis() - 3 * DAY - 60_000).commit();
        assertTrue(check(12, 5, inDays(10), new DefaultVersionControlTaskListener()).isShowing());
    }

    @Test
    public void manualListenerAnswersEveryCheck() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // An array so that the anonymous listener can set the flag from its callback.
        boolean[] failed = new boolean[1];
        ManualVersionControlTaskListener manual = new ManualVersionControlTaskListener() {
            @Override
            public void stopLoading() {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        };
        // Turning off the automatic search leaves the manual check working.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("update_app_search", false).commit();
        // Even with the automatic search switched off, a check against the same version gets a
        // no-update message, where the default listener showed nothing.
        assertEquals(activity.getString(R.string.update_noupdate), message(check(10, 5, null, manual)));
        // A newer version without an expiry for 10 gets the new-version message.
        assertEquals(activity.getString(R.string.update_newversion), message(check(12, 5, null, manual)));
        // An earlier "later" does not silence a manual check.
        activity.getSharedPreferences("saved", 0).edit().putLong("time_update_dialog", System.currentTimeMillis()).commit();
        // The "later" time stored just now would silence the default listener, but the manual
        // check still shows the days left.
        assertEquals(activity.getString(R.string.update_oldversion).replace("%%", "9"), message(check(12, 5, inDays(10), manual)));

        // A file that does not exist makes the fetch fail, and that failure must reach onError.
        VersionControlTask.startVersionControl(activity, () -> new File(tmp.getRoot(), "missing.json").toURI().toString(), manual);
        awaitTasks();
        assertTrue(failed[0]);
    }
}
