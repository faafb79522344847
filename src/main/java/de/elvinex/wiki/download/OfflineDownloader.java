/*
 * Background task that downloads and unpacks the content zip of one or more subjects into their
 * offline directories while a cancellable progress dialog is shown. Creating an instance starts it
 * at once; checkNetworkAndStart first checks connectivity and offers a retry dialog when there is
 * none. On completion an automatic update stores the current time in the default shared
 * preferences if every subject succeeded, while a manual download shows a toast; afterwards a
 * context that implements Reloadable is reloaded. Cancelling shows a toast and deletes each
 * subject's offline path.
 */
package de.elvinex.wiki.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.utilities.App;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Lädt ein Fach als offline version herunter
 */
public class OfflineDownloader extends AsyncTask<String, Void, Boolean> {
    private ProgressDialog mProgressDialog;
    /**
     * Held weakly so the task does not keep the activity alive; each callback checks for null and
     * stops.
     */
    private WeakReference<Context> context;
    /**
     * Also passed to DownloadTask as its date check, so automatic updates skip files that are not
     * newer on the server while manual downloads always fetch them.
     */
    private Boolean autoupdate;
    private FachItem[] fachItems;

    /**
     *
     * @param context Context
     * @param item Fach
     */
    public static void checkNetworkAndStart(final Context context, final FachItem item){
        if(context == null || item == null)
            return;

        if(!App.isNetworkAvailable(context)){
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error_verbindungsfehler)
                    .setMessage(R.string.error_internet)
                    .setCancelable(true)
                    .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retrying runs the check again, so the dialog reappears for as long as no
                    // network is available.
                    checkNetworkAndStart(context, item);
                }
            }).show();
        }else{
            //Skip Dialog
            new OfflineDownloader(context, item, false);
        }
    }

    /**
     *
     * @param context Context
     * @param item Themenbereich
     * @param autoupdate Automatisch aktualisiert?
     */
    public OfflineDownloader(Context context,FachItem item, Boolean autoupdate) {
        init(context, new FachItem[]{item}, autoupdate);
    }

    /**
     *
     * @param context Context
     * @param items FachItems
     * @param autoupdate Automatisch aktualisiert?
     */
    public OfflineDownloader(Context context, FachItem[] items, Boolean autoupdate) {
        init(context, items , autoupdate);
    }

    private void init(Context context, FachItem[] items, Boolean autoupdate) {
        this.context = new WeakReference<>(context);
        this.autoupdate = autoupdate;
        this.fachItems = items;
        // Starting the task here means every constructor call begins a download; AsyncTask
        // requires execute to be called on the main thread.
        execute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Context c = context.get();
        if(c == null){
            // Without a context no dialog can be shown, so the task is cancelled before it does
            // any work.
            this.cancel(true);
            return;
        }

        mProgressDialog = new ProgressDialog(c);
        mProgressDialog.setMessage(c.getString(R.string.download_themen));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the task, so onCancelled runs instead of
                // onPostExecute.
                cancel(true);
            }
        });
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        Context c = context.get();
        if(c == null)
            return false;

        // False once a subject's download failed; an up-to-date file counts as done.
        boolean done = true;
        // Every subject is tried even after a failure; with three subjects where the second fails,
        // the result is false but the first and third are still downloaded.
        for(FachItem fach: fachItems){
            if(!downloadAll(fach, fach.getGlobalOfflinePath(c)))
                done = false;
        }
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Context c = context.get();
        if(c == null)
            return;

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The timestamp is stored only for successful automatic updates; manual downloads get a
        // toast instead.
        if(autoupdate){
            //Neues Datum abspeichern
            if(result) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
                editor.putLong("time_offline_update", System.currentTimeMillis());
                editor.apply();
            }
        }else{
            // Success or a connection error is reported only for manual downloads.
            Toast.makeText(context.get(), result ? R.string.download_success : R.string.error_verbindung, Toast.LENGTH_SHORT).show();
        }

        //Neu laden und Knoten aktualisieren
        if(context.get() instanceof Reloadable){
            ((Reloadable)context.get()).reload();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        Context c = context.get();
        if(c == null)
            return;

        Toast.makeText(context.get(), R.string.download_abort, Toast.LENGTH_SHORT).show();

        //lösche alles
        for(FachItem fach: fachItems){
            // Runs for every subject given, whether or not its download had started.
            new File(fach.getOfflinePath(c)).delete();
        }
    }

    //Download eines Fachs
    private boolean downloadAll(FachItem item, String offlinePath){
        DownloadTask dTask = new DownloadTask(offlinePath, autoupdate);
        // The zip is saved as content.zip under the subject's path, extracted there and then
        // deleted by DownloadTask.
        String message = dTask.execute(item.getOfflineZipPath(), "/content.zip");
        // A null message means a completed download, and an up-to-date file also counts as
        // success.
        return message == null || message.equals(DownloadTask.UP_TO_DATE);
    }

}
