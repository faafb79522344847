/*
 * Loads a list of wiki nodes, a flag and a quiz URL from an XML source in the background and
 * passes them to a listener on the main thread. The listener's location picks the path and file
 * name, and its state decides between the network and local storage. The results sit in fields
 * between doInBackground and onPostExecute.
 */
package de.elvinex.wiki.utilities.seiten;

import android.content.Context;
import android.os.AsyncTask;

import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.wiki.WikiNodeItem;
import de.elvinex.wiki.parser.xml.XML_ReadThema;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class UnterthemenLoadTask extends AsyncTask<Void, Void, Boolean> implements Cancelable {

    private WeakReference<Context> context;
    private WeakReference<UnterthemenLoadListener> listener;
    private XML_ReadThema readThema;

    private List<WikiNodeItem> nodes;
    /**
     * Stays false unless a load gets as far as copying the parser's value.
     */
    private boolean isAufgaben = false;
    private String quizUrl;

    public UnterthemenLoadTask(Context context, UnterthemenLoadListener listener) {
        this.context = new WeakReference<>(context);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        UnterthemenLoadListener listener = this.listener.get();
        // Weak references mean a gone listener or context yields false; onPostExecute then does
        // nothing if the listener is gone, and otherwise calls onError.
        if (listener == null) return false;

        Context context = this.context.get();
        if (context == null) return false;

        String path = listener.getLocation().getCurrentThemenPath(context);
        String file = listener.getLocation().currentThemenItem.xmlFile;

        readThema = new XML_ReadThema();

        if (listener.getLocation().currentState == LocationState.ONLINE) {
            if (!readThema.parseUrl(path + file)) return false;
        } else {
            File f = new File(path + file);
            readThema.parseFile(f);
        }

        nodes = readThema.getWikiNodes();
        isAufgaben = readThema.isAufgaben();
        quizUrl = readThema.getQuizUrl();

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        UnterthemenLoadListener listener = this.listener.get();
        if (listener == null) return;

        if (!success) {
            listener.onError();
        } else {
            listener.onUnterthemenLoadComplete(this.nodes, this.isAufgaben, this.quizUrl);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel; readThema is still null if
        // the task is cancelled before parsing began.
        super.onCancelled();
        if (readThema != null) readThema.disconnect();
    }
}
