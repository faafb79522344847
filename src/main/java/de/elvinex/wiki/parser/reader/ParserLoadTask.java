package de.elvinex.wiki.parser.reader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import de.elvinex.wiki.parser.xml.ParseControl;
import de.elvinex.wiki.utilities.seiten.Cancelable;

import java.lang.ref.WeakReference;

public class ParserLoadTask<T> extends AsyncTask<Void, Void, Boolean> implements Cancelable {
    private ParseControl<? extends T> conn;
    private ReaderLoadListener<T> listener;
    private WeakReference<ProgressBar> progressBar;

    public ParserLoadTask(ProgressBar progressBar, ParseControl<? extends T> conn, ReaderLoadListener<T> listener) {
        this.progressBar = new WeakReference<>(progressBar);
        this.conn = conn;
        this.listener = listener;
    }

    public ParserLoadTask(ParseControl<? extends T> conn, ReaderLoadListener<T> listener) {
        this.conn = conn;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(progressBar != null && progressBar.get() != null)
            progressBar.get().setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if(conn == null)
            return false;

        return conn.parse();
    }

    @Override
    protected void onPostExecute(Boolean vars) {
        if(progressBar != null && progressBar.get() != null)
            progressBar.get().setVisibility(View.GONE);

        if(listener == null)
            return;

        if(vars && conn != null && conn.getParser() != null) {
            listener.onLoadComplete(conn.getParser());
        } else {
            listener.onError();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(conn != null && conn.getParser() != null)
            conn.getParser().disconnect();
    }
}
