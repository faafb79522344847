/*
 * Shows one topic as two lists, its subtopics (plus an optional quiz row) and one or more groups
 * of tasks, filled by two asynchronous loads from the application object. onCreate reads the
 * location from the intent extras, finishes when there is no current topic, and calls
 * loadThemaXML, which shows the progress bar and starts both loads. onUnterthemenLoadComplete
 * builds the subtopic list. onAufgabenLoadComplete stores the task groups and shop id and calls
 * afterParsing, while afterCheck builds the task lists from those stored fields. A failed load
 * calls onError, which uses isError to keep to one retry dialog, and onDestroy cancels both loads.
 */
package de.elvinex.wiki.activities.seiten;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeActivity;
import de.elvinex.wiki.adapter.list.GroupListAdapter;
import de.elvinex.wiki.items.list.GroupListItem;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.wiki.WikiAufgabenGroupItem;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;
import de.elvinex.wiki.items.wiki.WikiNodeItem;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.seiten.AufgabenLoadListener;
import de.elvinex.wiki.utilities.seiten.Cancelable;
import de.elvinex.wiki.utilities.seiten.PremiumChecker;
import de.elvinex.wiki.utilities.seiten.UnterthemenLoadListener;

import java.util.List;

public abstract class ThemaListActivity extends AppThemeActivity implements PremiumChecker, AufgabenLoadListener, UnterthemenLoadListener {

    /**
     * Taken from the intent extras in onCreate; the activity finishes unless it and its current
     * topic are non-null, so later code relies on both.
     */
    protected LocationItem location;
    /**
     * Path of the current topic, resolved once in onCreate from the location.
     */
    String pfad;
    /**
     * Assigned in loadThemaXML, not in onCreate; the load callbacks and onError dereference it, so
     * they rely on loadThemaXML having run first.
     */
    ProgressBar progressBar;
    /**
     * Set when an error dialog is shown, so a second failing load (both loads report through
     * onError) does not stack another dialog; it is cleared only in onUnterthemenLoadComplete.
     */
    private boolean isError = false;
    /**
     * Task groups from the last task load, stored by onAufgabenLoadComplete and read by
     * afterCheck, which builds one list per entry.
     */
    protected WikiAufgabenGroupItem[] aufgabenItems;
    /**
     * Shop id from the task load, passed to isUnlocked to decide which tasks are locked.
     */
    protected String shopid;

    /**
     * Handles of the running loads, kept only so onDestroy can cancel them.
     */
    Cancelable taskUnterthemen;
    Cancelable taskAufgaben;

    /**
     * Holds the title and list for every task group after the first; it inflates
     * item_aufgabenlayout into itself and exposes the two views.
     */
    public class ChildView extends LinearLayout {

        public TextView titleView;
        public ListView lv;

        public ChildView(Context context) {
            super(context);
            // Inflating with this as root attaches the layout's views under this LinearLayout, so
            // the findViewById calls below search this view's own children.
            View.inflate(context, R.layout.item_aufgabenlayout, this);
            titleView = (TextView) findViewById(R.id.aufgabentitle2);
            lv = (ListView) findViewById(R.id.aufgaben2);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Intent auslesen
        Bundle extras = getIntent().getExtras();
        location = ActivityLocationFactory.getLocation(extras);

        // Finishing and returning before setContentView means no other view setup runs for an
        // unusable location.
        if (location == null || location.currentThemenItem == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_thema_list);
        // Must come after setContentView, because setColor looks up the subtopic title in the
        // content view.
        setColor(location.currentFach);

        //Titel des Themas übernehmen
        setTitle(location.currentThemenItem.titel);

        //Zeige Aufwärts-Navifation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Pfad des Themas bestimmen
        pfad = location.getCurrentThemenPath(this);


        //Lade Themen XML
        loadThemaXML();
    }

    /**
     * Tints the background of the subtopic title with the subject's light main color; it returns
     * early when the current layout has no such view.
     */
    @Override
    protected void setColor(FachItem fach) {
        super.setColor(fach);

        int color_main_light = fach.color_main_light;

        TextView unterthementitle = (TextView) findViewById(R.id.unterthementitle);
        if (unterthementitle == null) {
            return;
        }

        // The cast requires the title's background to be a GradientDrawable; the color is set on
        // that drawable instance.
        GradientDrawable shape = (GradientDrawable) unterthementitle.getBackground();

        // color_main_light is a color resource id, so it is resolved through the resources before
        // being applied.
        shape.setColor(getResources().getColor(color_main_light));
    }


    @Override
    public LocationItem getLocation() {
        return location;
    }

    @Override
    public void onAufgabenLoadComplete(WikiAufgabenGroupItem[] nodes, String shopid) {
        // Both fields are stored even for an empty result, so afterCheck later sees the same empty
        // state and hides the task area.
        this.shopid = shopid;
        this.aufgabenItems = nodes;

        if (nodes == null || nodes.length == 0) {
            findViewById(R.id.aufgabenlayout).setVisibility(View.GONE);
            return;
        }
        // The progress bar is shown again because the task lists are only built in afterCheck,
        // which hides it once they are done.
        progressBar.setVisibility(View.VISIBLE);
        afterParsing();
    }

    /**
     * Rechecks for empty groups itself instead of relying on the earlier check. Group 0 fills the
     * views already in the layout, and each further group gets a new ChildView.
     */
    public void afterCheck() {
        if (aufgabenItems == null || aufgabenItems.length == 0) {
            findViewById(R.id.aufgabenlayout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.aufgabenlayout).setVisibility(View.VISIBLE);

        for (int i = 0; i < aufgabenItems.length; i++) {
            WikiAufgabenGroupItem nodeItem = aufgabenItems[i];
            setUpAufgabenGroupList(i, shopid, nodeItem);
        }
        progressBar.setVisibility(View.GONE);
    }

    protected void openAufgabenActivity(String filename, String name) {
        SeitenFactory.openAufgabeActivity(this, location, filename, name);
    }

    protected void openAufgabenSeiteActivity(List<WikiNodeFileItem> nodes, String nodeName) {
        SeitenFactory.openAufgabeSeitenActivity(this, location, nodes, nodeName);
    }

    protected void openThemenActivity() {
        SeitenFactory.openThemaSeiteActivity(this, location);
    }

    protected void openThemenActivity(String name) {
        SeitenFactory.openThemaSeiteActivity(this, location, name);
    }

    /**
     * Builds the list of one task group. A row is locked unless the premium check passes; clicking
     * a locked row calls premiumError, and clicking an open row opens the task.
     */
    private void setUpAufgabenGroupList(int pos, String shopId, WikiAufgabenGroupItem item) {
        final List<WikiNodeItem> taskNodes = item.getNodes();
        TextView titleView = null;
        ListView listView = null;
        ChildView child = null;

        if (pos == 0) {
            titleView = (TextView) findViewById(R.id.aufgabentitle);
            listView = (ListView) findViewById(R.id.aufgaben);
        } else {
            child = new ChildView(ThemaListActivity.this);

            titleView = child.titleView;
            listView = child.lv;
        }

        // This local array shadows the field of the same name; the click listener reads it to know
        // whether the clicked row is locked.
        final GroupListItem[] aufgabenItems = new GroupListItem[taskNodes.size()];

        for (int i = 0; i < taskNodes.size(); i++) {
            WikiNodeItem node = taskNodes.get(i);
            //Die erste Aufgabe ist immer frei, alle weiteren nur freigeschaltet
            boolean locked = false;
            // Only the first task of a group is always free. With three tasks and isUnlocked
            // false, the rows come out unlocked, locked, locked, and any exception from the check
            // also counts as locked.
            if (i != 0) {
                try {
                    locked = !isUnlocked(shopId);
                } catch (Exception e) {
                    locked = true;
                }
            }
            aufgabenItems[i] = new GroupListItem(node, locked, true);
        }

        GroupListAdapter adapter = new GroupListAdapter(this, aufgabenItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!aufgabenItems[position].locked) {
                    WikiNodeItem node = taskNodes.get(position);
                    // A task with more than one file opens the multi-page activity, which is given
                    // all its files and its filename as the name; otherwise the single task opens
                    // with its filename and title.
                    if (node.getFiles().size() > 1) {
                        //Mehrere Seiten
                        openAufgabenSeiteActivity(node.getFiles(), node.getFilename());
                    } else {
                        openAufgabenActivity(node.getFilename(), node.getTitle());
                    }
                } else {
                    premiumError();
                }
            }
        });

        // Runs after setAdapter, since the height is computed from the adapter's row count.
        setDynamicHeight(listView);

        // An empty group name keeps the title text already set in the layout.
        if (!item.getObername().equals("")) {
            titleView.setText(item.getObername());
        }
        // Only groups after the first add their ChildView to the content layout; group 0 uses
        // views that are already there.
        if (child != null) {
            LinearLayout aufgabenlayout = (LinearLayout) findViewById(R.id.content);
            aufgabenlayout.addView(child);
        }
    }


    @Override
    public void onUnterthemenLoadComplete(final List<WikiNodeItem> nodes, boolean hasAufgaben, final String quizUrl) {
        // The quiz row is only added when there are subtopics. With 4 subtopics and a quiz URL,
        // count is 5 and the quiz sits at index 4; with no subtopics the array stays empty and the
        // learning area is hidden.
        int count = nodes.size();
        //Wenn es Unterthemen gibt und wir ein QUiz haben, dann füge das Quiz zum Listenadapter mit hinzu
        if (nodes.size() > 0 && quizUrl != null && !quizUrl.isEmpty()) {
            count++;
        }

        final GroupListItem[] unterthemenItems = new GroupListItem[count];

        if (nodes.size() > 0) {

            for (int i = 0; i < nodes.size(); i++) {
                unterthemenItems[i] = new GroupListItem(nodes.get(i), false, false);
            }

            //Füge das Quiz der Liste hinzu
            if (quizUrl != null && !quizUrl.isEmpty()) {
                String title = getString(R.string.quiz_play_topic);
                // The quiz row is built from the quiz title and the sponsor text and takes the
                // last slot in the array.
                GroupListItem quizButton = new GroupListItem(title, getString(R.string.lakschool_sponsored), false, 999, false);
                unterthemenItems[count - 1] = quizButton;
            }

        } else {
            findViewById(R.id.learnlayout).setVisibility(View.GONE);
        }

        ListView listView = (ListView) findViewById(R.id.unterthemen);

        GroupListAdapter unterthemenAdapter = new GroupListAdapter(ThemaListActivity.this, unterthemenItems);
        listView.setAdapter(unterthemenAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions below the subtopic count are subtopics; the only row beyond them is
                // the quiz, so any other position opens the quiz URL in a browser.
                if (position < nodes.size()) {
                    WikiNodeItem node = nodes.get(position);
                    openThemenActivity(node.getFilename());
                } else {
                    App.openWebsite(ThemaListActivity.this, quizUrl);
                }
            }
        });

        setDynamicHeight(listView);

        progressBar.setVisibility(View.GONE);
        // Clearing the flag lets a later failure show the error dialog again.
        isError = false;

    }

    /**
     * Sets the list height to a fixed 62 dp per row times the row count, so every row is laid out
     * at once. For example, at a density of 2.0, 62 dp is 124 px, and 5 rows give 620 px.
     */
    public void setDynamicHeight(ListView mListView) {
        int dps = 62;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = px * mListView.getCount();
        mListView.setLayoutParams(params);
        mListView.requestLayout();

    }

    @Override
    public void onError() {
        // Ignored while the activity is finishing or while an earlier error dialog is still
        // active.
        if (isFinishing() || isError) {
            return;
        }
        isError = true;

        // The message depends on whether a network is available. In both dialogs, cancelling or
        // pressing cancel finishes the activity, and retry calls loadThemaXML.
        if (!App.isNetworkAvailable(ThemaListActivity.this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_verbindungsfehler)
                    .setMessage(R.string.error_internet)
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
                            // Retry restarts both loads, including one that may already have
                            // succeeded.
                            loadThemaXML();
                        }
                    })
                    .show();
        } else
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_verbindungsfehler)
                    .setMessage(R.string.error_verbindung)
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
                            loadThemaXML();
                        }
                    })
                    .show();

        // Runs right after show(), so the progress bar is hidden while the dialog is up.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Looks up the progress bar here because it is the first code to need it, then starts both
     * loads with this activity as context and listener; each retry replaces the stored handles.
     */
    private void loadThemaXML() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        WikiApp app = (WikiApp) getApplication();

        taskUnterthemen = app.loadUnterthemen(this, this);
        taskAufgaben = app.loadAufgaben(this, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks matter because onCreate can finish before loadThemaXML has run, leaving
        // both handles unset.
        if (taskUnterthemen != null) {
            taskUnterthemen.cancel(true);
        }

        if (taskAufgaben != null) {
            taskAufgaben.cancel(true);
        }
    }
}
