/*
 * Shows a subject's glossary as a searchable list in a pager tab. The base class chooses an online
 * or offline load, then connecting or createOfflineMode parses the glossary on a background task.
 * On success setListView fills the list, hides the error panel and wires the search box, whose
 * text filters the adapter on each edit or on the search key. Tapping an entry opens it in its own
 * screen, following the entry's cross-reference first when it has one. The adapter field is shared
 * by the click and search handlers and is replaced on every successful load.
 */
package de.elvinex.fullwiki.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.GlossaryEntityActivity;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.adapter.list.GlossarAdapter;
import de.elvinex.wiki.items.list.GlossarItem;
import de.elvinex.wiki.parser.reader.GlossaryReader;
import de.elvinex.wiki.parser.reader.ParserLoadTask;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;
import de.elvinex.wiki.parser.xml.ParseControl;
import de.elvinex.wiki.parser.xml.XML_ReadGlossar;

import java.io.File;

public class GlossarWikiFragment extends WikiFragment {

    /**
     * Read by the click and search handlers; setSearch is only wired after this has been assigned.
     */
    GlossarAdapter adapter;

    /**
     * The glossary file name comes from the current subject in the activity's state, not from
     * fragment arguments.
     */
    @Override
    protected String getList() {
        return getState().currentFach.getGlossaryList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // root is kept when the view is recreated, so the layout is inflated only once per
        // fragment instance and then reused.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_wiki, null);
        }

        // The shared layout has a main-topic list that the glossary does not use, so it is hidden
        // before the base class starts loading.
        root.findViewById(R.id.ober_list).setVisibility(View.GONE);

        // Must run after root is set, because the base class looks up the progress bar in root and
        // starts the online or offline load.
        super.onCreateView(inflater, container, savedInstanceState);

        // In a dark theme the search icon is swapped for a white variant so it stays visible.
        if (getActivity() instanceof Themable && ((Themable)getActivity()).isDark()) {
            ((ImageView)root.findViewById(R.id.searchIcon)).setImageResource(R.drawable.ic_search_white);
        }

        return root;
    }

    @Override
    protected void createOfflineMode() {
        // Only one load runs at a time: a pending one is cancelled and its progress bar hidden
        // before a new task replaces it.
        if (task != null) {
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        // Offline, the list path is a local file that checkOffline has already found to exist.
        File offline = new File(getListUrl());
        ParseControl<GlossaryReader> pc;
        GlossaryReader parser = new XML_ReadGlossar();

        pc = new ParseControl<GlossaryReader>(parser, offline);

        // A parse failure here shows the offline error with its download button, not the
        // connection error.
        ParserLoadTask<GlossaryReader> loadTask = new ParserLoadTask<GlossaryReader>(progressBar, pc, new ReaderLoadListener<GlossaryReader>(){
            @Override
            public void onLoadComplete(GlossaryReader parser) {
                setListView(parser);
            }

            @Override
            public void onError() {
                setOfflineError();
            }
        });
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task = loadTask;
    }

    @Override
    public void connecting() {
        if (task != null) {
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        XML_ReadGlossar glossarParser = new XML_ReadGlossar();

        // Online, the parser gets the path string from getListUrl instead of a File.
        final ParseControl<GlossaryReader> pc = new ParseControl<GlossaryReader>(glossarParser, getListUrl());

        ParserLoadTask<GlossaryReader> loadTask = new ParserLoadTask<GlossaryReader>(progressBar, pc, new ReaderLoadListener<GlossaryReader>(){

            @Override
            public void onLoadComplete(GlossaryReader parser) {
                setListView(parser);
            }

            @Override
            public void onError() {
                // Online failures show the connection error, whose button retries through the
                // activity.
                setError();
            }
        });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task = loadTask;
    }

    @Override
    protected void clearViews() {
        // Called before an error panel is shown: dropping the adapter empties the list, and the
        // search bar stays hidden until a list loads again.
        ListView xml_list = (ListView) root.findViewById(R.id.xml_list);
        xml_list.setAdapter(null);
        root.findViewById(R.id.searchLayout).setVisibility(View.GONE);
    }

    private void setListView(final GlossaryReader reader) {
        // A null reader leaves the current views untouched.
        if (reader == null) {
            return;
        }

        ((EditText) root.findViewById(R.id.searchText)).getText().clear();
        ListView xml_list = (ListView) root.findViewById(R.id.xml_list);
        // A new adapter is built from the reader's entries on every load.
        adapter = new GlossarAdapter(getContext(), reader.getEntries());
        xml_list.setAdapter(adapter);
        xml_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                                                // The position indexes the adapter's current items.
                                                // An entry with a reference only points elsewhere,
                                                // so the entry with that id is opened instead; for
                                                // example, an entry whose reference is X opens X's
                                                // HTML, id and item.
                                                GlossarItem item = adapter.getItems()[i];
                                                if (item.reference != null) {//Wenn item nur referenz auf ein anderes item ist, dann wird das andere verwendet
                                                    item = reader.getEntryById(item.reference);
                                                }

                                                ActivityLocationFactory.openGlossaryEntity(getActivity(), GlossaryEntityActivity.class, getState(), item.getHTMLString(), item.id, item);
                                            }

                                        }
        );
        // Once entries are shown, the error panel is hidden and the search box is made visible and
        // wired.
        hideEror();
        setSearch();
    }

    private void setSearch() {
        root.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
        final EditText et = (EditText) root.findViewById(R.id.searchText);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; any other action returns false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    search(et.getText().toString());
                    return true;
                }
                return false;
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering already runs after every edit, so the search key only repeats the
                // current filter.
                search(et.getText().toString());
            }
        });
    }

    private void search(String txt) {
        // Android's Filter works asynchronously and updates the list when it finishes.
        adapter.getFilter().filter(txt);
    }
}
