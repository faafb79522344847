/*
 * Supplies the wiki's navigation targets, sending topic lists to this package's own
 * ThemaListActivity and task pages to the shared WebViewActivity.
 */
package de.elvinex.fullwiki;

import android.app.Activity;

import de.elvinex.fullwiki.activities.seiten.ThemaListActivity;
import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.activities.seiten.WebViewActivity;

public class FullWikiApp extends WikiApp {

    @Override
    public Class<? extends Activity> getThemaListActivity() {
        return ThemaListActivity.class;
    }

    @Override
    public Class<? extends Activity> getAufgabenSeitenActivity() {
        return WebViewActivity.class;
    }

}
