/*
 * Runs a ParseControl's parse off the main thread as an AsyncTask and shows an optional progress
 * bar while it runs. On success it hands the parser to the listener, and otherwise it calls
 * onError. The bar is held weakly, so a bar that has already been collected is skipped.
 */
package de.elvinex.wiki.parser.reader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import de.elvinex.wiki.parser.xml.ParseControl;
import de.elvinex.wiki.utilities.seiten.Cancelable;

import java.lang.ref.WeakReference;

public class ParserLoadTask<T> extends AsyncTask<Void, Void, Boolean> implements Cancelable {
    private ParseControl<? extends T> parseControl;
    private ReaderLoadListener<T> listener;
    private WeakReference<ProgressBar> progressBar;

    public ParserLoadTask(ProgressBar progressBar, ParseControl<? extends T> parseControl, ReaderLoadListener<T> listener) {
        this.progressBar = new WeakReference<>(progressBar);
        this.parseControl = parseControl;
        this.listener = listener;
    }

    /**
     * Without a progress bar the field stays null, which is why every access checks it first.
     */
    public ParserLoadTask(ParseControl<? extends T> parseControl, ReaderLoadListener<T> listener) {
        this.parseControl = parseControl;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(progressBar != null && progressBar.get() != null)
            progressBar.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if(parseControl == null)
            return false;

        return parseControl.parse();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(progressBar != null && progressBar.get() != null)
            progressBar.get().setVisibility(View.GONE);

        if(listener == null)
            return;

        // onLoadComplete runs only when parse returned true and a parser exists; otherwise onError
        // runs, including when no ParseControl was given.
        if(success && parseControl != null && parseControl.getParser() != null) {
            listener.onLoadComplete(parseControl.getParser());
        } else {
            listener.onError();
        }
    }

    /**
     * After a cancel, AsyncTask calls this instead of onPostExecute, so the listener hears
     * nothing; disconnect closes the shown parsers' HTTP connection if one was opened.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(parseControl != null && parseControl.getParser() != null)
            parseControl.getParser().disconnect();
    }
}
