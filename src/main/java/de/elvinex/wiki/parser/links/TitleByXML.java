/*
 * Looks up the display title of an XML topic file on a background thread. It reads each grouplist
 * under the current Fach path, online by URL or offline from disk. The first non-empty title
 * paired with the matching file name wins, and the result, possibly null, goes to the listener on
 * the UI thread.
 */
package de.elvinex.wiki.parser.links;

import android.content.Context;
import android.os.AsyncTask;

import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.parser.xml.XML_ReadWiki;

import java.io.File;

public class TitleByXML extends AsyncTask<Void, Void, String> {

    private String currentPath;
    private String xmlfile;
    private LocationItem location;
    private TitleListener listener;

    public TitleByXML(String xmlFile, LocationItem location, Context ctx, TitleListener listener) {
        xmlfile = xmlFile;
        this.location = location;
        // Resolved once here on the calling thread, before doInBackground runs.
        currentPath = location.getCurrentPath(ctx);
        this.listener = listener;
    }
    @Override
    protected String doInBackground(Void... voids) {
        for (String grouplist : location.currentFach.getGrouplists()) {
            String title = searchTitle(currentPath + grouplist);
            if (title != null && !title.isEmpty()) return title;
        }
        return null;
    }

    private String searchTitle(String path) {
        XML_ReadWiki wiki = new XML_ReadWiki();
        if (location.currentState==LocationState.ONLINE) {
            wiki.parseUrl(path);
        } else {
            wiki.parseFile(new File(path));
        }
        // Relies on getFilename and getThemen being index-aligned lists, so position i in one
        // gives the title for position i in the other.
        for(int i=0; i <wiki.getFilename().size();i++) {
            if(wiki.getFilename().get(i).equals(xmlfile)){
                return wiki.getThemen().get(i);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        listener.onTitleLoaded(result);
    }
}
