/*
 * Shows an explicit list of files as tabs; the list arrives in the intent from
 * SeitenFactory.openAufgabeSeitenActivity. The superclass onCreate reads the location and the
 * first file, and this class then reads the file list and subtitle before building the tabs.
 */
package de.elvinex.wiki.activities.seiten;

import android.os.Bundle;
import android.view.Menu;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;

import java.util.ArrayList;
import java.util.List;

public class AufgabeSeitenActivity extends SeitenActivity {

    private List<WikiNodeFileItem> wikiFiles;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            this.finish();
            return;
        }
        // The list must be read before initializeTabHost, because getFiles supplies the tabs.
        this.wikiFiles = extras.getParcelableArrayList(SeitenFactory.EXTRA_FILELIST);
        final String firstTitle = extras.getString(SeitenFactory.EXTRA_FIRSTTITLE);
        // Without a passed title, the subtitle falls back to the generic tasks string.
        if (firstTitle != null) {
            this.toolbar.setSubtitle(firstTitle);
        } else {
            this.toolbar.setSubtitle(R.string.action_tasks);
        }
        this.initializeTabHost();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_error, menu);
        return true;
    }

    @Override
    protected List<WikiNodeFileItem> getFiles() {
        // A missing list becomes an empty one, so initializeTabHost builds zero tabs instead of
        // finishing.
        return this.wikiFiles == null ? new ArrayList<>() : this.wikiFiles;
    }
}
