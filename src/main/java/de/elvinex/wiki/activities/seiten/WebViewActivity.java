/*
 * Shows a single page of a topic inside one fragment. onCreate reads the location and the first
 * file name and title from the intent extras, finishes when there is no current topic, and on a
 * fresh start adds a fragment chosen by the file name's ending. The menu can go up, open the
 * topic's pages activity in place of this one, or start an error-report email about the current
 * file. getState returns the location.
 */
package de.elvinex.wiki.activities.seiten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeActivity;
import de.elvinex.wiki.fragments.tabs.AufgabeSeiteFragment;
import de.elvinex.wiki.fragments.tabs.SeiteFragment;
import de.elvinex.wiki.fragments.tabs.ThemaSeiteFragment;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.Statable;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

public class WebViewActivity extends AppThemeActivity implements Statable {

    /**
     * Read from the extras in onCreate; the activity finishes unless it and its current topic are
     * non-null.
     */
    public LocationItem location;
    protected ThemenItem themenItem;
    private String filename;
    private String pfad;
    private String nodeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holder_fragment);

        Bundle extras = getIntent().getExtras();
        
        location = ActivityLocationFactory.getLocation(extras);

        if (location == null || location.currentThemenItem == null) {
            finish();
            return;
        }

        setColor(location.currentFach);
        themenItem = location.currentThemenItem;

        pfad = location.getCurrentThemenPath(this);

        if (themenItem.titel != null && !themenItem.titel.isEmpty()) {
            setTitle(themenItem.titel);
        }

        // createFragment calls endsWith on this name, so the extras must include the first file.
        filename = extras.getString(SeitenFactory.EXTRA_FIRSTFILE);
        nodeTitle = extras.getString(SeitenFactory.EXTRA_FIRSTTITLE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The subtitle is only set when a title was passed along.
            if (nodeTitle != null) {
                getSupportActionBar().setSubtitle(nodeTitle);
            }
        }

        // On recreation the fragment manager restores the tagged fragment, so it is only added on
        // a fresh start to avoid placing a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createFragment(), "site_fragment")
                    .commit();
        }

    }

    /**
     * A name ending in "xml", such as "a.xml", gets an AufgabeSeiteFragment, and any other name,
     * such as "a.html", gets a ThemaSeiteFragment. Both are given the file, the topic path and the
     * title.
     */
    private SeiteFragment createFragment() {
        SeiteFragment fragment;
        if (filename.endsWith("xml")) {
            fragment = new AufgabeSeiteFragment();
        } else {
            fragment = new ThemaSeiteFragment();
        }

        fragment.setSeite(filename, pfad, nodeTitle);

        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The handled ids end at return true; any other item is passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_content) {
            // Opens the topic's pages and finishes this activity, so the single page does not
            // remain below them in the back stack.
            SeitenFactory.openThemaSeiteActivity(this, location);
            finish();
        } else if (id == R.id.action_fehler) {
            // Asks for confirmation first: cancel only closes the dialog, while write opens an
            // email carrying the topic and the current file name.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.action_fehler)
                    .setMessage(R.string.action_fehler_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setPositiveButton(R.string.option_write, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            App.openEmail(WebViewActivity.this, themenItem, filename);
                        }
                    }).show();
        } else {

            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aufgaben, menu);
        return true;
    }

    /**
     * Hands out the location as this activity's state.
     */
    @Override
    public StateItem getState() {
        return location;
    }
}
