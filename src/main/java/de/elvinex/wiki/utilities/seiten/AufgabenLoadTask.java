/*
 * Loads a group list and a shop id from an XML source off the main thread and reports them to a
 * listener. doInBackground reads the listener's location to build the source path, then parses
 * either a URL or a local file and stores the results in fields. onPostExecute hands those results
 * to the listener or calls onError. Cancelling disconnects the parser.
 */
package de.elvinex.wiki.utilities.seiten;

import android.content.Context;
import android.os.AsyncTask;

import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.wiki.WikiAufgabenGroupItem;
import de.elvinex.wiki.parser.xml.XML_ReadAufgaben;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The inherited AsyncTask.cancel(boolean) satisfies Cancelable, so callers can cancel through that
 * interface.
 */
public class AufgabenLoadTask extends AsyncTask<Void, Void, Boolean> implements Cancelable {

    private WeakReference<Context> context;
    private WeakReference<AufgabenLoadListener> listener;
    private XML_ReadAufgaben readAufgaben;

    private WikiAufgabenGroupItem[] obergruppenItems;
    private String shopId;

    public AufgabenLoadTask(Context context, AufgabenLoadListener listener) {
        this.context = new WeakReference<>(context);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Context and listener are held weakly; if either has been collected, the load reports
        // failure instead of using it.
        AufgabenLoadListener listener = this.listener.get();
        if (listener == null) return false;

        Context context = this.context.get();
        if (context == null) return false;

        // Path and file name are joined with nothing between them, so the path must end with a
        // separator.
        String path = listener.getLocation().getCurrentThemenPath(context);
        String file = listener.getLocation().currentThemenItem.xmlFile;

        readAufgaben = new XML_ReadAufgaben();

        if (listener.getLocation().currentState == LocationState.ONLINE) {
            // In online state the parser reads over the network, and a false result ends the load
            // as a failure.
            if (!readAufgaben.parseUrl(path + file)) return false;
        } else {
            File f = new File(path + file);
            readAufgaben.parseFile(f);
        }

        obergruppenItems = readAufgaben.getObergruppen();
        shopId = readAufgaben.getShopID();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        AufgabenLoadListener listener = this.listener.get();
        if (listener == null) return;

        if (!success) {
            listener.onError();
        } else {
            listener.onAufgabenLoadComplete(obergruppenItems, shopId);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (readAufgaben != null) readAufgaben.disconnect();
    }
}
