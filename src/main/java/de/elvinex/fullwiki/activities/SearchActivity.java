/*
 * Runs an online full-text search over the current subject and lists the hits, opening the chosen
 * topic list, topic page or glossary entry. Typing three or more characters starts a SearchTask,
 * which cancels any earlier one. The task reads the server's text reply, splits it into title,
 * file and icon entries, and builds SearchItems. Each non-XML entry is linked to the nearest
 * preceding XML entry, which acts as its parent. A glossary switch filters the adapter, and
 * showedItems mirrors the rows actually shown so that click positions resolve correctly.
 * Navigation waits for an interstitial ad once the shop connection has created the builder; before
 * that it happens at once.
 */
package de.elvinex.fullwiki.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.shop.ShopListener;
import de.elvinex.fullwiki.utils.InterstitialBuilder;
import de.elvinex.fullwiki.utils.InterstitialListener;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.seiten.SeitenFactory;
import de.elvinex.wiki.activities.theme.AppThemeNoActionbarActivity;
import de.elvinex.wiki.adapter.list.SearchItemAdapter;
import de.elvinex.wiki.items.list.SearchItem;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SearchActivity extends AppThemeNoActionbarActivity {

    private InterstitialBuilder interstitialBuilder;
    private ProductCheckerEasy productChecker;

    /**
     * Every parsed hit in server order; showedItems holds the adapter's currently visible subset.
     */
    SearchItem[] themenItems;
    SearchItem[] showedItems;
    /**
     * Maps a non-XML file name to the XML item that preceded it in the results, filled in
     * onPostExecute.
     */
    HashMap<String, SearchItem> parents = new HashMap<>();
    StateItem current;
    /**
     * The most recently started search, kept so that a newer query or onDestroy can cancel it.
     */
    SearchTask task;


    boolean showGlossaryItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        current = ActivityLocationFactory.getStateItem(getIntent().getExtras());
        // Without a state item from the intent extras the screen cannot build search URLs, so it
        // closes before any view setup.
        if (current == null) {
            finish();
            return;
        }

        SwitchCompat glossaryswitch = findViewById(R.id.switch_glossary);

        // Takes the switch's starting state; the listener below refilters an existing adapter and
        // refreshes showedItems so click positions keep matching the visible rows.
        showGlossaryItems = glossaryswitch.isChecked();
        glossaryswitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showGlossaryItems = isChecked;
            ListView lv = findViewById(R.id.searchresult);

            if (lv != null && lv.getAdapter() != null) {
                SearchItemAdapter sia = (SearchItemAdapter) lv.getAdapter();
                sia.setShowGlossary(showGlossaryItems);
                showedItems = sia.getCurrentItems();
            }
        });
        checkNetwork();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (isDark()) {
            View switcher = findViewById(R.id.switch_layout);
            switcher.setBackgroundColor(getResources().getColor(R.color.dark_light));
        }
        // The interstitial builder is only created after the shop answers, on the UI thread, with
        // the ad-free flag known by then.
        loadChecker((productChecker) -> setInterstitialBuilder());
    }

    private void loadChecker(ShopListener listener) {
        new ShopChecker(this).connect(new ShopListener() {
            @Override
            public void onShopConnected(ProductCheckerEasy productChecker) {
                SearchActivity.this.productChecker = productChecker;
                // Keeps an existing builder's ad-free flag in step with a later shop answer; on
                // the first answer the builder is still null here.
                if (interstitialBuilder != null) {
                    interstitialBuilder.setWerbungOff(SearchActivity.this.productChecker.isWerbungOff());
                }
                if (listener != null) {
                    runOnUiThread(() -> listener.onShopConnected(productChecker));
                }
            }
        });
    }

    private boolean isWerbungOff(){
        // Counts ads as off while no shop answer has arrived.
        return productChecker==null || productChecker.isWerbungOff();
    }

    private void setInterstitialBuilder() {
        String interstitialId = WikiTabActivity.getInterstitialId(this);
        interstitialBuilder = new InterstitialBuilder(this, interstitialId, isWerbungOff());
    }




    private void checkNetwork() {
        // The dialog cannot be dismissed; cancel closes the screen, and retry runs this check
        // again, which raises a new dialog if still offline.
        if (!App.isNetworkAvailable(this)) {
            new AlertDialog.Builder(SearchActivity.this)
                    .setTitle(R.string.error_verbindungsfehler)
                    .setMessage(R.string.error_internet)
                    .setCancelable(false)
                    .setNegativeButton(R.string.option_cancel, (dialog, which) -> finish())
                    .setPositiveButton(R.string.option_versuchen, (dialog, which) -> checkNetwork())
                    .show();
            TextView tv = findViewById(R.id.errormsg);
            tv.setText(R.string.error_verbindung);
        }
    }

    private void search(String searchv) {
        TextView tv = findViewById(R.id.errormsg);

        // Queries need at least three characters; shorter input shows the hint and clears the
        // list.
        if (searchv.length() >= 3) {

            search(searchv, tv);
        } else {
            tv.setText(R.string.error_search);
            tv.setVisibility(View.VISIBLE);
            ListView lv = findViewById(R.id.searchresult);
            lv.setAdapter(null);
        }
    }

    private void search(String searchv, TextView tv) {
        Log.d("SearchActivity", searchv);
        // cancel(true) on an AsyncTask suppresses its onPostExecute, so an older query's results
        // cannot overwrite a newer one.
        if (task != null) {
            task.cancel(true);
        }
        task = new SearchTask(searchv, tv);
        task.execute();
    }

    private void openThemaListActivity(ThemenItem ti) {
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdClosed() {
                LocationItem locationItem = new LocationItem(current, ti);
                SeitenFactory.openThemaListActivity(SearchActivity.this, locationItem);
            }
        };
        // Without a builder, navigation happens immediately; otherwise it runs from the ad-closed
        // callback.
        if (interstitialBuilder == null) {
            listener.onAdClosed();
        } else {
            interstitialBuilder.show(listener, SearchActivity.this);
        }

    }

    private void openThemaSeiteActivity(ThemenItem ti, String xmlFile) {
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdClosed() {
                LocationItem locationItem = new LocationItem(current, ti);
                SeitenFactory.openThemaSeiteActivity(SearchActivity.this, locationItem, xmlFile);
            }
        };
        if (interstitialBuilder == null) {
            listener.onAdClosed();
        } else {
            interstitialBuilder.show(listener, SearchActivity.this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }
        // Lets the search field take the full toolbar width and stay expanded instead of
        // collapsing to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(true);
        searchView.requestFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchv) {
                if (searchv == null) {
                    return false;
                }
                ListView lv = findViewById(R.id.searchresult);

                // A query of three or more characters was already searched by onQueryTextChange;
                // submit only searches again for short input, to show the hint, or when no result
                // list exists yet.
                if (searchv.length() < 3 || lv.getAdapter() == null) {
                    search(searchv);
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchv) {
                if (searchv == null) {
                    return false;
                }

                if (searchv.length() >= 3) {
                    search(searchv);
                }
                return true;
            }
        });


        return true;
    }


    private class SearchTask extends AsyncTask<Void, Void, Boolean> {
        String searchv;
        TextView tv;
        ArrayList<String> titel = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        ListView lv;

        ProgressBar progressBar;

        SearchTask(String searchv, TextView tv) {
            this.searchv = searchv;
            this.tv = tv;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the background work, clearing the old message and
            // showing the spinner that onPostExecute hides.
            lv = findViewById(R.id.searchresult);
            tv.setText("");
            progressBar = findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The query is URL-encoded as UTF-8 and appended to the subject's search path;
                // connect and read each time out after 1500 ms, and any IOException yields false.
                URL u = new URL(current.currentFach.getOnlineSearchPath() + URLEncoder.encode(searchv, "UTF-8"));

                URLConnection connection = u.openConnection();
                connection.setReadTimeout(1500);
                connection.setConnectTimeout(1500);

                InputStream stream = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder readerBuffer = new StringBuilder();

                String read;
                while ((read = reader.readLine()) != null) {
                    readerBuffer.append(read);
                }

                // Results are separated by "<br />", each as title%%%file[%%%icon]
                String[] ergebnisse = readerBuffer.toString().split(Pattern.quote("<br />"));
                // For example, the reply "Intro%%%a.xml%%%i1<br />Term%%%12" gives titles Intro
                // and Term, files a.xml and 12, and icons i1 and an empty string.
                for (int i = 0; i < ergebnisse.length; i++) {
                    if (!ergebnisse[i].equals("")) {
                        String[] result = ergebnisse[i].split(Pattern.quote("%%%"));
                        if (result.length >= 2) {
                            titel.add(result[0]);
                            files.add(result[1]);
                            if (result.length >= 3) {
                                icons.add(result[2]);
                            } else {
                                icons.add("");
                            }
                        } else if (i == 0) {
                            // If the first entry has no separator, parsing stops and nothing is
                            // listed; malformed entries after it are only skipped.
                            break;
                        }
                    }
                }

                stream.close();
                reader.close();
            } catch (IOException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Returns early while the activity is finishing, so no views or dialogs are touched.
            if (isFinishing()){
                return;
            }
            progressBar.setVisibility(View.GONE);
            if (result) {
                if (titel.isEmpty()) {
                    lv.setAdapter(null);
                    tv.setText(R.string.error_searchresult);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);

                    // Carries the latest XML item forward, so each following non-XML file is
                    // mapped to it; with a.xml then 12, parents gets 12 mapped to the a.xml item.
                    SearchItem themenItem = null;
                    themenItems = new SearchItem[titel.size()];
                    for (int i = 0; i < titel.size(); i++) {
                        if (files.get(i).endsWith(".xml")) {
                            themenItem = new SearchItem(titel.get(i), files.get(i), icons.get(i), current.currentFach);
                            themenItems[i] = themenItem;
                        } else {
                            themenItems[i] = new SearchItem(titel.get(i), files.get(i), icons.get(i), current.currentFach);
                            parents.put(files.get(i), themenItem);
                        }
                    }
                    SearchItemAdapter adapter = new SearchItemAdapter(SearchActivity.this, themenItems, showGlossaryItems, parents, current);
                    // The adapter may hide glossary rows, so clicks must index its current items
                    // rather than themenItems.
                    showedItems = adapter.getCurrentItems();
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String file = showedItems[position].xmlFile;
                            // Clicking the glossary list entry itself does nothing.
                            if (file.equals(current.currentFach.getGlossaryList())) {
                                return;
                            }
                            if (file.endsWith(".xml")) {
                                SearchItem ti = showedItems[position];
                                openThemaListActivity(ti);
                            } else {
                                ThemenItem tp = parents.get(file);
                                // Children of the glossary list carry a numeric glossary id as
                                // their file; a non-numeric file shows a link error instead.
                                if (tp.xmlFile.equals(current.currentFach.getGlossaryList())) {
                                    try {
                                        int glossaryId = Integer.parseInt(file);
                                        ActivityLocationFactory.openGlossaryEntity(SearchActivity.this, current, null, glossaryId, null);
                                    } catch (Exception e) {
                                        Toast.makeText(SearchActivity.this, R.string.error_link, Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Any other child opens its parent topic at that page file.
                                    openThemaSeiteActivity(tp, file);
                                }
                            }
                        }
                    });
                }
            } else {
                // On a connection failure the dialog offers to repeat the same query with the same
                // message view, or to close the screen.
                new AlertDialog.Builder(SearchActivity.this)
                        .setTitle(R.string.error_verbindungsfehler)
                        .setMessage(R.string.error_verbindung)
                        .setCancelable(false)
                        .setNegativeButton(R.string.option_cancel, (dialog, which) -> finish())
                        .setPositiveButton(R.string.option_versuchen, (dialog, which) -> search(searchv, tv))
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending search from updating this destroyed screen, and the
        // interstitial builder is disconnected and dropped.
        if (task != null) {
            task.cancel(true);
        }
        if (interstitialBuilder != null) {
            interstitialBuilder.disconnectInterstitial();
            interstitialBuilder = null;
        }
    }
}
