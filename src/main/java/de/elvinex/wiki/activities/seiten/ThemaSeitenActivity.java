/*
 * Shows the pages of the current topic as numbered tabs, built from the subtopic list that the
 * application loads. onCreate sets the toolbar subtitle and starts the load. When it completes,
 * the nodes are stored, the inherited tab host is set up, and firstseite is opened if present.
 * getFiles joins the files of every node in order. A failed load shows a dialog offering retry or
 * leaving.
 */
package de.elvinex.wiki.activities.seiten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import de.elvinex.wiki.R;
import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;
import de.elvinex.wiki.items.wiki.WikiNodeItem;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.seiten.Cancelable;
import de.elvinex.wiki.utilities.seiten.UnterthemenLoadListener;

import java.util.ArrayList;
import java.util.List;

public class ThemaSeitenActivity extends SeitenActivity implements UnterthemenLoadListener {

    private List<WikiNodeItem> wikiNodes;
    Cancelable taskUnterthemen;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setSubtitle(R.string.action_content);

        loadXML();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_error, menu);
        return true;
    }

    @Override
    public void onUnterthemenLoadComplete(List<WikiNodeItem> nodes, boolean hasAufgaben, String quizUrl) {
        // Stored before the tab host is set up, so that from here on getFiles returns the pages
        // instead of starting another load.
        wikiNodes = nodes;
        initializeTabHost();

        if (firstseite != null) {
            setSeite(firstseite);
        }

    }

    /**
     * Tabs are labelled by their 1-based number: position 0 becomes "1".
     */
    protected String getTabName(int position) {
        return "" + (position + 1);
    }

    protected void loadXML() {
        WikiApp app = (WikiApp) getApplication();
        taskUnterthemen = app.loadUnterthemen(this, this);
    }

    /**
     * Cancels a load still running once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (taskUnterthemen != null) {
            taskUnterthemen.cancel(true);
        }
    }

    /**
     * Nodes keep their order, and so do the files within each node. Nodes with 2 and 3 files give
     * a list of 5 entries.
     */
    @Override
    protected List<WikiNodeFileItem> getFiles() {
        if (wikiNodes == null) {
            // While no nodes have arrived, each call starts a load and returns an empty list; the
            // real pages come after onUnterthemenLoadComplete.
            loadXML();
            return new ArrayList<WikiNodeFileItem>();
        }

        List<WikiNodeFileItem> files = new ArrayList<WikiNodeFileItem>();
        for (int i = 0; i < wikiNodes.size(); i++) {
            WikiNodeItem node = wikiNodes.get(i);
            files.addAll(node.getFiles());
        }
        return files;
    }

    /**
     * Does nothing while finishing. Cancelling and the cancel button both finish the activity, and
     * retry calls loadXML.
     */
    private void showAlert(int message) {
        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.error_verbindungsfehler)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadXML();
                    }
                })
                .show();
    }

    @Override
    public void onError() {
        // The message shown depends on whether a network connection is available.
        if (!App.isNetworkAvailable(this)) {
            showAlert(R.string.error_internet);
        } else {
            showAlert(R.string.error_verbindung);
        }
    }
}
