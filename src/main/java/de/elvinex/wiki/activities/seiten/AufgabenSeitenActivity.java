/*
 * Abstract base activity that shows one task group as tabs. onCreate reads the group index from
 * the intent, and loadXML asks WikiApp to load all task groups with this activity as the listener.
 * onAufgabenLoadComplete copies each node of the chosen group into parallel lists, stores the shop
 * name, and calls afterParsing, which subclasses implement and which leads to initializeTabHost.
 * When isUnlocked is false, every tab except the first is shown locked and cannot be opened. The
 * pending load is cancelled in onDestroy.
 */
package de.elvinex.wiki.activities.seiten;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import de.elvinex.wiki.R;
import de.elvinex.wiki.WikiApp;
import de.elvinex.wiki.adapter.pager.AufgabenSeitenTabAdapter;
import de.elvinex.wiki.adapter.pager.NoSwipeViewPager;
import de.elvinex.wiki.items.wiki.WikiAufgabenGroupItem;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;
import de.elvinex.wiki.items.wiki.WikiNodeItem;
import de.elvinex.wiki.utilities.seiten.AufgabenLoadListener;
import de.elvinex.wiki.utilities.seiten.Cancelable;
import de.elvinex.wiki.utilities.seiten.IconManager;
import de.elvinex.wiki.utilities.seiten.PremiumChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class AufgabenSeitenActivity extends SeitenActivity implements PremiumChecker,AufgabenLoadListener {


    protected String shopid;

    /**
     * Stays 0 when the intent has no extras, which selects the first group.
     */
    private int obergroup;

    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    Cancelable taskAufgaben;

    /**
     * links, titles and icons are parallel: index i describes the same node in all three, and they
     * stay null until loading completes.
     */
    private Integer[] icons;
    private ArrayList<String> titles;
    protected ArrayList<String> links;

    @Override
    protected void initializeTabHost() {

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        for (int i = 0; i < links.size(); i++) {
            TabLayout.Tab tab =  tabLayout.newTab();

            // Tab 0 is never locked, so a locked page always has a free tab to fall back to.
            if (i != 0 && !isUnlocked(shopid))
                tab.setIcon(IconManager.getWhiteLockedIcon());
            else
                tab.setIcon(IconManager.getWhiteIcon(icons[i]));
            tabLayout.addTab(tab);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        NoSwipeViewPager viewPager = (NoSwipeViewPager) findViewById(R.id.pager);

        final AufgabenSeitenTabAdapter adapter = new AufgabenSeitenTabAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(),links,titles,pfad);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Disabling paging stops the user from swiping onto locked pages, so tab selection is the
        // only way to change page.
        if (!isUnlocked(shopid))
            viewPager.setPagingDisabled(true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // For example, tapping tab 2 while locked selects tab 0 again and shows
                // premiumError instead of changing the page.
                if (tab.getPosition() != 0 && !isUnlocked(shopid)) {
                    TabLayout.Tab tabFirst = tabLayout.getTabAt(0);
                    if (tabFirst != null)
                        tabFirst.select();
                    premiumError();
                }
                else
                    viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    protected void loadXML() {

        taskAufgaben = ((WikiApp)getApplication()).loadAufgaben(this,this);

    }

    @Override
    public void onAufgabenLoadComplete(WikiAufgabenGroupItem[] obergruppen, String shopname) {
        // obergroup must be a valid index into obergruppen, or this throws.
        List<WikiNodeItem> nodes = obergruppen[obergroup].getNodes();
        links = new ArrayList<>();
        titles = new ArrayList<>();
        icons = new Integer[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            links.add(nodes.get(i).getFilename());
            titles.add(nodes.get(i).getTitle());
            icons[i] = nodes.get(i).getIcon();
        }
        shopid = shopname;
        afterParsing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setSubtitle(R.string.action_tasks);

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            obergroup = extras.getInt(SeitenFactory.EXTRA_TASKGROUP);
        }
        // Skips loading when the superclass has already started finishing the activity.
        if (!isFinishing())
            loadXML();
    }

    @Override
    protected List<WikiNodeFileItem> getFiles() {
        List<WikiNodeFileItem> files = new ArrayList<>();
        // Returns an empty list until loading has filled links.
        for (int i = 0; links != null && i < links.size(); i++) {
            files.add(new WikiNodeFileItem(titles.get(i), links.get(i), icons[i]));
        }
        return files;
    }

    @Override
    public void onError() {
        Toast.makeText(this, R.string.error_verbindung, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_aufgaben, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) requests interruption of a load that is still running.
        if (taskAufgaben != null)
            taskAufgaben.cancel(true);
    }

}
