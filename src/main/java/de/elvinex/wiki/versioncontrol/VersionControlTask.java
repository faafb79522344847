package de.elvinex.wiki.versioncontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import de.elvinex.wiki.parser.JSON_VersionController;
import de.elvinex.wiki.utilities.App;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Holt und wertet die "Version-JSON" aus um zu prüfen, ob ein Update erforderlich ist
 */

public class VersionControlTask extends AsyncTask<Void, Void, Boolean> {
    private JSON_VersionController versionController;
    private WeakReference<Context> context;
    private final String versionPath;
    private VersionControlTaskListener listener;

    /**
     * Startet eine Versionprüfung durch einen Download und anschließende analyse der JSON mit dem Standart-Listener
     *
     * @param context    Ein g&uuml;ltiger {@link Context}
     * @param versionAbleLayout Objekt mit dem Versionspfad
     */
    public static void startVersionControl(Context context, Versionable versionAbleLayout) {
        startVersionControl(context, versionAbleLayout, new DefaultVersionControlTaskListener());
    }

    /**
     * Startet eine Versionprüfung durch einen Download und anschließende analyse der JSON und
     * informiert nach {@link de.elvinex.wiki.versioncontrol.VersionControlTask#onPostExecute(Boolean)} den übergebenen Listener
     *
     * @param context    Ein g&uuml;ltiger {@link Context}
     * @param versionAbleLayout Objekt mit dem Versionspfad
     * @param listener Listener der nach Erkenntnis der Versionkontrolle informiert wird
     */
    public static void startVersionControl(Context context, Versionable versionAbleLayout, VersionControlTaskListener listener) {

        // Defaults to true, so automatic checks run until the user disables them; a manual check
        // runs either way. Without network no task starts and no listener method is called.
        boolean auto_version_control = (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("update_app_search", true));

        if (App.isNetworkAvailable(context) && (auto_version_control || listener instanceof ManualVersionControlTaskListener)) {
            VersionControlTask task = new VersionControlTask(context, versionAbleLayout, listener);
            // The thread pool executor runs this beside other AsyncTasks instead of queuing behind
            // them on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private VersionControlTask(Context context, Versionable versionAbleLayout, VersionControlTaskListener listener) {
        // Held weakly so a pending download does not keep an Activity alive; onPostExecute treats
        // a cleared context as an error.
        this.context = new WeakReference<>(context);
        this.versionPath = versionAbleLayout.getVersionPath();
        this.listener = listener;
    }

    /**
     * Startet die Versionkontrolle im Hintergrund und prüft ob geladen werden konnte
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        System.out.println("VersionController: started");
        try {
            versionController = new JSON_VersionController(versionPath);
            return true;
        } catch (IOException e) {
            System.out.println("VersionController fehlgeschlagen");
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("VersionController hat einen Syntax-Fehler/falscher Aufbau");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Context context = this.context.get();
        // A cleared context or a failed load both go to onError, never to onFinish.
        if (context != null && result) {
            listener.onFinish(versionController, context);
        } else {
            listener.onError();
        }
    }
}
