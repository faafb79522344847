/*
 * Shows one group list of a subject as two-level navigation: first a list of main topics, then,
 * after a tap, the topics under that main topic sliding in from the right with a header. The list
 * name comes from the arguments set by newInstance and falls back to the subject's first group
 * list. Loading follows the base class: connecting parses the online list with an icon-caching
 * parser, createOfflineMode parses the local file, and both end in createOberthemenListe. Opening
 * a topic goes through an interstitial whose close callback starts the topic screen; onResume
 * refreshes the ad state and onDestroy releases it.
 */
package de.elvinex.fullwiki.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.WikiTabActivity;
import de.elvinex.fullwiki.utils.InterstitialBuilder;
import de.elvinex.fullwiki.utils.InterstitialListener;
import de.elvinex.wiki.activities.seiten.SeitenFactory;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.adapter.list.OberThemenAdapter;
import de.elvinex.wiki.adapter.list.ThemenAdapter;
import de.elvinex.wiki.items.list.OberThemenItem;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.parser.reader.ParserLoadTask;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;
import de.elvinex.wiki.parser.reader.WikiReader;
import de.elvinex.wiki.parser.xml.ParseControl;
import de.elvinex.wiki.parser.xml.XML_ReadWiki;
import de.elvinex.wiki.parser.xml.XML_ReadWiki_IconCache;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.SlideAnimationUtil;

import java.io.File;
import java.util.ArrayList;

public class WikiThemenListFragment extends WikiFragment {

    /**
     * Fragment arguments keep the list name when the pager re-creates the fragment, where a
     * constructor parameter would be lost.
     */
    public static WikiThemenListFragment newInstance(String list) {
        Bundle bundle = new Bundle();
        bundle.putString("list", list);
        WikiThemenListFragment f = new WikiThemenListFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    protected String getList() {
        return list;
    }

    /**
     * Set in onCreateView before super runs, because the base class calls getList while starting
     * the load.
     */
    private String list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (root == null) {
            // Inflated once and reused if the view is recreated.
            root = (ViewGroup) inflater.inflate(R.layout.fragment_wiki, null);
        }

        // The arguments take priority. Without them, the first group list of the current subject
        // is used, and if there is none, list stays null.
        if (getArguments() != null) {
            list = getArguments().getString("list");
        } else if (getState() != null && getState().currentFach != null && getState().currentFach.getGrouplists() != null && getState().currentFach.getGrouplists().length > 0) {
            list = getState().currentFach.getGrouplists()[0];
        }

        // Must come after root and list are set, because this call starts the load.
        super.onCreateView(inflater, container, savedInstanceState);

        // Built after super, once the host activity and its ad setting are available.
        setInterstitialBuilder();

        ImageButton backArrow = (ImageButton) root.findViewById(R.id.zurueck_pfeil);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        if (getActivity() instanceof Themable && ((Themable) getActivity()).isDark()) {
            // Inverts the arrow's colours in a dark theme.
            backArrow.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
        }

        return root;
    }

    /**
     * ColorMatrix's row-major 4x5 layout: each colour channel becomes 255 minus itself and alpha
     * is unchanged; for example, red 200 becomes -200 + 255 = 55.
     */
    private static final float[] NEGATIVE = {
            -1,
            0,
            0,
            0,
            255,
            0,
            -1,
            0,
            0,
            255,
            0,
            0,
            -1,
            0,
            255,
            0,
            0,
            0,
            1,
            0
    };

    private InterstitialBuilder interstitialBuilder;

    private void setInterstitialBuilder() {
        // Without a context the builder gets a null ad id.
        String id = null;
        if (getContext() != null) {
            id = WikiTabActivity.getInterstitialId(getContext());
        }

        // The ads-off flag is captured now; onResume updates it if ads are turned off later.
        this.interstitialBuilder = new InterstitialBuilder(getContext(), id, isWerbungOff());
    }

    /**
     * Returns true when it leaves the topic level: if the main-topic list is hidden, the topic
     * list and header slide out to the right and the main topics slide back in. Otherwise nothing
     * changes, and false lets the caller handle back.
     */
    public Boolean onBack() {

        ListView ober_liste = (ListView) root.findViewById(R.id.ober_list);
        ListView xml_liste = (ListView) root.findViewById(R.id.xml_list);
        if (ober_liste.getVisibility() == View.GONE) {
            SlideAnimationUtil.slideOutToRight(getActivity(), xml_liste);
            SlideAnimationUtil.slideInFromLeft(getActivity(), ober_liste);

            SlideAnimationUtil.slideOutToRight(getActivity(), root.findViewById(R.id.themenlist_header));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void createOfflineMode() {

        if (task != null) {
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        // Offline uses the plain parser on the local file, and failures lead to the offline error.
        File offline = new File(getListUrl());
        ParseControl<WikiReader> pc;
        WikiReader parser;

        parser = new XML_ReadWiki();
        pc = new ParseControl<WikiReader>(parser, offline);

        ParserLoadTask<WikiReader> loadTask = new ParserLoadTask<WikiReader>(progressBar, pc, new ReaderLoadListener<WikiReader>() {
            @Override
            public void onLoadComplete(WikiReader parser) {
                createOberthemenListe(parser);
            }

            @Override
            public void onError() {
                setOfflineError();
            }
        });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task = loadTask;
    }

    @Override
    public void connecting() {
        if (task != null) {
            task.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        // Online uses the icon-caching parser, which needs the context and state, and failures
        // lead to the connection error.
        XML_ReadWiki_IconCache wiki_IconCache = new XML_ReadWiki_IconCache(getContext(), getState());

        final ParseControl<WikiReader> pc = new ParseControl<WikiReader>(wiki_IconCache, getListUrl());
        ParserLoadTask<WikiReader> loadTask = new ParserLoadTask<WikiReader>(progressBar, pc, new ReaderLoadListener<WikiReader>() {

            @Override
            public void onLoadComplete(WikiReader parser) {
                createOberthemenListe(parser);
            }

            @Override
            public void onError() {
                setError();
            }
        });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task = loadTask;
    }

    @Override
    protected void clearViews() {
        // Both lists are emptied and the topic header is hidden before an error panel is shown.
        ListView xml_list = (ListView) root.findViewById(R.id.xml_list);
        xml_list.setAdapter(null);

        ListView ober_list = (ListView) root.findViewById(R.id.ober_list);
        ober_list.setAdapter(null);

        root.findViewById(R.id.themenlist_header).setVisibility(View.GONE);
    }

    private void createOberthemenListe(final WikiReader reader) {
        // A result that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }

        // A reload first returns to the main-topic level, then clears any error panel.
        onBack();
        hideEror();

        ArrayList<String> oberthemen = reader.getOberthemen();
        ArrayList<String> oberthemen_Icons = reader.getOberthemen_Icons();
        ArrayList<String> oberthemen_desc = reader.getOberthemen_desc();

        // The three reader lists are parallel: index i gives the title, icon and description of
        // the same main topic, so the icon and description lists must be at least as long as the
        // titles.
        final OberThemenItem[] oberThemenItems = new OberThemenItem[oberthemen.size()];
        if (oberthemen.size() > 0) {
            for (int i = 0; i < oberthemen.size(); i++) {
                oberThemenItems[i] = new OberThemenItem(oberthemen.get(i), oberthemen_Icons.get(i), oberthemen_desc.get(i));
            }
        }
        final ListView ober_list = (ListView) root.findViewById(R.id.ober_list);

        ober_list.setAdapter(new OberThemenAdapter(getActivity(), oberThemenItems, getState()));
        ober_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                             @Override
                                             public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                                                 // A tap builds the topic list for the chosen title
                                                 // and slides the main-topic list out to the left.
                                                 createThemenListe(oberThemenItems[i].titel, reader);
                                                 SlideAnimationUtil.slideOutToLeft(getActivity(), ober_list);
                                             }
                                         }
        );
    }

    /**
     * Collects the topics of one main topic from the reader's parallel lists, which share indexes,
     * and shows them.
     */
    private void createThemenListe(String oberthema, WikiReader reader) {

        ArrayList<String> themen = reader.getThemen();
        ArrayList<String> filename = reader.getFilename();
        ArrayList<String> iconlinks = reader.getIconlinks();
        ArrayList<String> neu = reader.getNeu();
        ArrayList<String> neue = reader.getNeue();

        // The reader's count for this main topic sizes the array, and the loop then fills it in
        // order.
        int anz = reader.getThemenAnzahl().get(oberthema);

        final ThemenItem[] themenItems = new ThemenItem[anz];
        // With a count of zero, no topic list is built or shown.
        if (anz > 0) {
            int zaehler_anzahl = 0;
            for (int i = 0; i < themen.size(); i++) {
                // A topic is kept when the reader's map sends its file name to this main topic.
                // For example, with file names a, b and c mapped to X, Y and X and a count of 2
                // for X, a lands at index 0 and c at index 1.
                if (reader.getMap().containsKey(filename.get(i))) {
                    if (reader.getMap().get(filename.get(i)).equals(oberthema)) {
                        // Badges appear only online: a file name in getNeu gets ic_action_new,
                        // otherwise one in getNeue gets ic_action_neue_aufgaben. When a name is in
                        // both, the first check wins.
                        if (neu.contains(filename.get(i)) && getState().currentState == LocationState.ONLINE) {
                            themenItems[zaehler_anzahl] = new ThemenItem(themen.get(i), filename.get(i), iconlinks.get(i), R.drawable.ic_action_new);
                        } else if (neue.contains(filename.get(i)) && getState().currentState == LocationState.ONLINE) {
                            themenItems[zaehler_anzahl] = new ThemenItem(themen.get(i), filename.get(i), iconlinks.get(i), R.drawable.ic_action_neue_aufgaben);
                        } else {
                            themenItems[zaehler_anzahl] = new ThemenItem(themen.get(i), filename.get(i), iconlinks.get(i));
                        }
                        zaehler_anzahl++;
                    }
                }
            }
            ListView xml_list = (ListView) root.findViewById(R.id.xml_list);
            xml_list.setAdapter(new ThemenAdapter(getContext(), themenItems, getState()));
            xml_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> a, View v, final int i, long id) {

                                                    // Offline topics can always be opened; online ones
                                                    // need a network at tap time.
                                                    if (getState().currentState == LocationState.OFFLINE || App.isNetworkAvailable(getActivity())) {

                                                        ThemenItem item = themenItems[i];

                                                        // Kept in a field so the ad-close callback, which
                                                        // runs later, opens this location.
                                                        linkedLoc = new LocationItem(getState(), item);
                                                        interstitialBuilder.show(new InterstitialListener() {
                                                            @Override
                                                            public void onAdClosed() {
                                                                // The fragment may be detached by the time the ad
                                                                // closes.
                                                                if (getActivity() != null && linkedLoc != null) {
                                                                    SeitenFactory.openThemaListActivity(getActivity(), linkedLoc);
                                                                }
                                                            }

                                                        }, getActivity());

                                                    } else {
                                                        // The dialog is shown only to an activity that is
                                                        // not finishing, and its OK button just dismisses
                                                        // it.
                                                        if (getActivity() != null && !getActivity().isFinishing()) {

                                                            new AlertDialog.Builder(getActivity()).setTitle(R.string.error_verbindungsfehler).setMessage(R.string.error_internet).setCancelable(true).setNegativeButton(R.string.option_ok,
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                        }
                                                                    }).show();
                                                        }
                                                    }
                                                }
                                            }
            );

            // The topic list and header slide in, and the headline shows the chosen main topic.
            SlideAnimationUtil.slideInFromRight(getActivity(), xml_list);
            SlideAnimationUtil.slideInFromRight(getActivity(), root.findViewById(R.id.themenlist_header));
            ((TextView) root.findViewById(R.id.headline)).setText(oberthema);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The running load is cancelled, and the interstitial is disconnected and dropped when the
        // fragment is destroyed.
        if (task != null) {
            task.cancel(true);
        }
        if (interstitialBuilder != null) {
            interstitialBuilder.disconnectInterstitial();
            interstitialBuilder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ads can only be switched off here, never back on, and only when the builder still has
        // them on.
        if (isWerbungOff() && interstitialBuilder != null && !interstitialBuilder.isWerbungOff()) {
            interstitialBuilder.setWerbungOff(true);
        }
    }
}
