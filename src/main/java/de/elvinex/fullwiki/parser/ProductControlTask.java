package de.elvinex.fullwiki.parser;

import android.os.AsyncTask;

import de.elvinex.wiki.parser.reader.ReaderLoadListener;

import java.io.IOException;

/**
 * Loads the product file in the background and hands the parser to the listener, or reports an
 * error when it cannot be read.
 */
public class ProductControlTask extends AsyncTask<Void, Void, JSON_ProductParser> {

    private final String url;
    private final ReaderLoadListener<JSON_ProductParser> listener;

    public ProductControlTask(String url, ReaderLoadListener<JSON_ProductParser> listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected JSON_ProductParser doInBackground(Void... voids) {
        try {
            return new JSON_ProductParser(url);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSON_ProductParser parser) {
        if (parser != null) {
            listener.onLoadComplete(parser);
        } else {
            listener.onError();
        }
    }
}
