/*
 * Shows a help screen with swipeable tabs. There is always a FAQ tab, an apps tab only when the
 * language is German, and product tabs added later from an asynchronous load. onCreate reads the
 * StateItem from the intent extras, builds the first tabs through TabPagerAdapter, and then, if a
 * subject (currentFach) exists, starts ProductControlTask, whose listener passes the parsed
 * TabItems to addTabs. The ViewPager and TabLayout are linked both ways so that swipes and tab
 * taps stay in sync. showOurApps uses the shared state field both for the first tabs and for the
 * later product tabs.
 */
package de.elvinex.fullwiki.activities.help;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.fragments.help.AppsFragment;
import de.elvinex.fullwiki.fragments.help.HelpFragment;
import de.elvinex.fullwiki.parser.JSON_ProductParser;
import de.elvinex.fullwiki.parser.ProductControlTask;
import de.elvinex.fullwiki.parser.items.TabItem;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeNoActionbarActivity;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.parser.reader.ReaderLoadListener;

import java.util.List;
import java.util.Locale;

public class HelpActivity extends AppThemeNoActionbarActivity {

    /**
     * Shared between initializeTabs and the asynchronous addTabs callback. It is created before
     * parseProducts starts, so the callback never sees it null.
     */
    private TabPagerAdapter pagerAdapter;
    private StateItem state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_tabs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // enable back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // May be null when the extras carry no location. Every later use checks for null before
        // touching currentFach.
        state = ActivityLocationFactory.getStateItem(getIntent().getExtras());
        // Tabs are built before products are requested, so pagerAdapter exists by the time
        // onLoadComplete adds product tabs after the FAQ and apps tabs.
        initializeTabs();

        if (state != null && state.currentFach != null) {
            parseProducts(state.currentFach);
        }
    }

    /**
     * Uses the langcode of the subject's current language item when a subject is known, and
     * otherwise the device locale. Example: with no state and a device language of "en", this
     * returns false and only the FAQ tab is created.
     */
    private boolean showOurApps() {
        if (state != null && state.currentFach != null) {
            return state.currentFach.getCurrentLanguageItem().langcode.equals("de");
        } else {
            // show our apps only in language = Deutsch
            return Locale.getDefault().getLanguage().equals("de");
        }
    }

    private void initializeTabs() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout);

        pagerAdapter.createTab(R.string.help_page_faq, new HelpFragment());
        if (showOurApps()) {
            pagerAdapter.createTab(R.string.help_apps_title, new AppsFragment());
        }

        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager updates the selected tab; the tab listener below handles the opposite
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    /**
     * Loads the product file named by getAmazonFile in the background. On success each parsed
     * TabItem becomes an extra tab. Errors are ignored, so the screen keeps only its first tabs.
     */
    private void parseProducts(FachItem fachItem) {
        final String amazonFile = fachItem.getAmazonFile();

        new ProductControlTask(amazonFile, new ReaderLoadListener<JSON_ProductParser>() {
            @Override
            public void onLoadComplete(JSON_ProductParser jParser) {
                addTabs(jParser.getTabItems());
            }

            @Override
            public void onError() {
                // do nothing
            }

        }).execute();
    }

    /**
     * adds Tabs for different product categories
     * defined in latest amazon file,
     * only when showOurApps is true
     */
    private void addTabs(final List<TabItem> productTabs) {
        // showOurApps is checked again so that product tabs follow the same language rule as the
        // apps tab. A null or empty list adds nothing.
        if (productTabs != null && !productTabs.isEmpty() && showOurApps()) {
            for (TabItem tabItem : productTabs) {
                pagerAdapter.createTab(tabItem);
            }
        }
    }


}
