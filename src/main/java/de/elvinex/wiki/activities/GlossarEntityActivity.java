/*
 * Shows one glossary entry in a web view and lists the articles linked to it below. onCreate takes
 * the state item and either HTML passed in directly or an entry id. With an id, it starts an
 * app-level load, and onLoadComplete looks the entry up in the reader. Both routes render through
 * createWebView(String), which stores the HTML in data before the interface method createWebView()
 * loads it with the topic path as base URL. The static currentGlossarItem, shared with
 * ActivityLocationFactory, feeds the article list and the error-report mail.
 */
package de.elvinex.wiki.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.elvinex.wiki.R;
import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.activities.seiten.SeitenFactory;
import de.elvinex.wiki.activities.theme.AppThemeActivity;
import de.elvinex.wiki.adapter.list.ThemenAdapter;
import de.elvinex.wiki.items.list.GlossarArticleItem;
import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.parser.links.LinkManager;
import de.elvinex.wiki.parser.reader.GlossaryReader;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.seiten.Cancelable;
import de.elvinex.wiki.utilities.webview.WebViewCreator;
import de.elvinex.wiki.utilities.webview.WebViewHelper;

public class GlossarEntityActivity extends AppThemeActivity implements WebViewCreator, ReaderLoadListener<GlossaryReader> {
    /**
     * This field is static, so it outlives this activity and holds whichever entry was opened or
     * loaded last; onLoadComplete replaces it.
     */
    public static GlossarItem currentGlossarItem;

    private String data;
    private StateItem li;
    private Cancelable task;
    private String path;
    /**
     * The value -1 means that no id is known, and it matches the default that getInt uses in
     * onCreate.
     */
    private Integer id = -1;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_glossarentity);

        this.progressBar = this.findViewById(R.id.progress);

        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.li = extras.getParcelable(ActivityLocationFactory.EXTRA_STATE_ITEM);
            if (this.li == null) {
                this.finish();
                return;
            }
            // The topic path ends with a slash, so it acts as base URL and relative links in the
            // entry resolve inside the topic directory, as LinkManager expects.
            this.path = this.li.getCurrentThemenPath(this);
            // For offline content the path is a local file path, so it is prefixed to form a file
            // URL that the web view can use as base URL.
            if (this.li.currentState == LocationState.OFFLINE) {
                this.path = "file://" + this.path;
            }
            final String data = extras.getString(ActivityLocationFactory.EXTRA_GLOSSARY_DATA);

            this.id = extras.getInt(ActivityLocationFactory.EXTRA_GLOSSARY_ID, -1);

            // Direct HTML takes precedence over an id. With neither, finish() is called, but the
            // method carries on, so the list and action bar steps below still run.
            if (data != null) {
                this.createWebView(data);
            } else if (this.id != -1) {
                this.readContentById(this.id);
            } else {
                this.finish();
            }

            // At this point the static field holds the item passed by the opener. In the id-only
            // path, onLoadComplete builds the list again from the loaded entry.
            final GlossarItem item = GlossarEntityActivity.currentGlossarItem;
            if (item != null) {
                if (item.articles != null) {
                    this.createListView(item.articles);
                }
            }
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            this.finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_error, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.action_fehler) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.action_fehler)
                    .setMessage(R.string.action_fehler_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    })
                    .setPositiveButton(R.string.option_write, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Without a stored item, the mail is built from a new GlossarItem that
                            // carries only the current id.
                            if (GlossarEntityActivity.currentGlossarItem != null) {
                                App.openEmail(GlossarEntityActivity.this, GlossarEntityActivity.currentGlossarItem);
                            } else {
                                App.openEmail(GlossarEntityActivity.this, new GlossarItem(GlossarEntityActivity.this.id, null, null));
                            }
                        }
                    }).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The id must be stored before loading, because onLoadComplete reads this.id to find the
     * entry. The returned task is kept so that onDestroy can cancel it.
     */
    protected void readContentById(final int id) {
        this.id = id;
        this.task = ((WikiApp) this.getApplication()).loadGlossaryContent(this.progressBar, this, this.li);
    }

    @Override
    public void createWebView() {
        final WebView webview = this.findViewById(R.id.webview);
        final WebViewHelper helper = new WebViewHelper(this, this);
        helper.setUpWebView(webview, this.progressBar);
        // The stored HTML is passed through WebViewHelper.formatWithKaTex before loading, and data
        // must already be set by createWebView(String).
        final String formattedData = WebViewHelper.formatWithKaTex(this.data);
        webview.loadDataWithBaseURL(this.path, formattedData, "text/html", "UTF-8", null);
    }

    @Override
    public void overrideUrl(final String url) {
        // LinkManager resolves the clicked URL against the state item; when it returns false, the
        // user sees the link-error toast.
        final LinkManager tl = new LinkManager(this.li, this);
        if (!tl.openLink(url)) {
            this.onError();
        }
    }

    @Override
    public void onLoadComplete(final GlossaryReader reader) {
        // When the id is unknown to the reader, nothing is rendered and the static item keeps its
        // old value.
        final GlossarItem item = reader.getEntryById(this.id);
        if (item == null) {
            return;
        } else {
            GlossarEntityActivity.currentGlossarItem = item;
            this.createWebView(item.getHTMLString());
            if (item.articles != null) {
                this.createListView(item.articles);
            }
        }
    }

    @Override
    public void onError() {
        Toast.makeText(this, R.string.error_link, Toast.LENGTH_SHORT).show();
    }

    private void createWebView(final String data) {
        this.data = data;
        this.createWebView();
    }

    private void createListView(final GlossarArticleItem[] articles) {
        // no articles -> no list
        if (articles == null || articles.length == 0) {
            return;
        }
        // The heading above the list is revealed only when there is at least one article.
        this.findViewById(R.id.article_tv).setVisibility(View.VISIBLE);
        final ListView listview = (ListView) this.findViewById(R.id.article_list);

        final ThemenAdapter adapter = new ThemenAdapter(this, articles, this.li);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes the same array that was given to the adapter. Each article
                // opens in the topic pages screen with the subject and state of li; when htmlfile
                // is null it starts at the default page, otherwise at that file.
                final GlossarArticleItem item = articles[position];
                final LocationItem sl = new LocationItem(GlossarEntityActivity.this.li.currentFach, GlossarEntityActivity.this.li.currentState, item);
                if (item.htmlfile == null) {
                    SeitenFactory.openThemaSeiteActivity(GlossarEntityActivity.this, sl);
                } else {
                    SeitenFactory.openThemaSeiteActivity(GlossarEntityActivity.this, sl, item.htmlfile);
                }
            }


        });
        this.setDynamicHeight(listview);
    }

    /**
     * The list gets a fixed height of count × (item_list dimension + 2 dp), all in pixels. For
     * example, with 3 rows, an item_list of 96 px and a density of 2 (so 2 dp is 4 px), the height
     * is 3 × 100 = 300 px.
     */
    private void setDynamicHeight(final ListView listView) {
        final int border = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
        final int itemHeight = (int) (this.getResources().getDimension(R.dimen.item_list)) + border;
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = itemHeight * listView.getCount();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is null when the content came in directly as HTML, because only readContentById
        // starts a load.
        if (this.task != null) {
            this.task.cancel(true);
        }
    }
}
