/*
 * Base screen for browsing a topic's pages as tabs over a ViewPager. onCreate reads the location
 * from the intent, colours the bars by subject and sets the title, loading it from the topic's XML
 * file when it is empty. It also remembers a requested first file. Subclasses supply the pages
 * through getFiles and call initializeTabHost themselves. A tab index equals a list index
 * throughout: the tabs, pager pages, setSeite, getSeite and the saved state all map position n to
 * getFiles().get(n).
 */
package de.elvinex.wiki.activities.seiten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeNoActionbarActivity;
import de.elvinex.wiki.adapter.pager.SeitenTabAdapter;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.LocationItem;
import de.elvinex.wiki.items.location.Statable;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;
import de.elvinex.wiki.parser.links.TitleByXML;
import de.elvinex.wiki.parser.links.TitleListener;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.utilities.seiten.IconManager;

import java.util.List;

public abstract class SeitenActivity extends AppThemeNoActionbarActivity implements Statable {
    public LocationItem location;
    protected ThemenItem themenItem;
    protected String firstseite;
    protected String pfad;
    public TabLayout tabLayout;
    public Toolbar toolbar;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_thema);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);

        final Bundle extras = this.getIntent().getExtras();

        this.location = ActivityLocationFactory.getLocation(extras);
        // Without a location or topic there is nothing to show. Note that finish() ends only this
        // method; subclass code after super.onCreate still runs.
        if (this.location == null || this.location.currentThemenItem == null) {
            this.finish();
            return;
        }

        this.setColor(this.location.currentFach);
        this.themenItem = this.location.currentThemenItem;
        this.pfad = this.location.getCurrentThemenPath(this);

        if (this.themenItem.titel == null || this.themenItem.titel.equals("")) {
            // no title known yet -> load it from the xml file
            new TitleByXML(this.themenItem.xmlFile, this.location, this, new TitleListener() {

                @Override
                public void onTitleLoaded(final String title) {
                    if (title != null) {
                        SeitenActivity.this.setTitle(title);
                        SeitenActivity.this.themenItem.titel = title;
                    }
                }
            }).execute();
        } else {
            this.setTitle(this.themenItem.titel);
        }

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (this.firstseite == null) {
            // The first file comes from the intent extras and is null when the opener gave none.
            this.firstseite = SeitenFactory.getFirstFile(extras);
        }
    }

    @Override
    public void setColor(final FachItem fachItem) {
        super.setColor(fachItem);
        // The tab bar is looked up here because setColor runs from onCreate before
        // initializeTabHost; the null check covers a layout without a tab bar.
        this.tabLayout = this.findViewById(R.id.tab_layout);
        if (this.tabLayout != null) {
            this.tabLayout.setBackgroundColor(this.getResources().getColor(fachItem.color_main));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // The selected tab's filename is saved under EXTRA_FIRSTFILE only for a valid position.
        // For example, position 2 with 3 files saves the third filename, while -1 (no selection)
        // saves nothing.
        final int pos = this.tabLayout.getSelectedTabPosition();
        if (this.getFiles() != null && this.tabLayout != null && (pos >= 0) && (this.getFiles().size() > pos)) {
            final String seite = this.getFiles().get(pos).getFilename();
            savedInstanceState.putString(SeitenFactory.EXTRA_FIRSTFILE, seite);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_content) {
            // Opens the topic pages screen at its default page and closes this one.
            SeitenFactory.openThemaSeiteActivity(this, this.location);
            this.finish();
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
                            // The mail carries the topic item and the current page filename, which
                            // getSeite can return as null.
                            App.openEmail(SeitenActivity.this, SeitenActivity.this.themenItem, SeitenActivity.this.getSeite());
                        }
                    }).show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void initializeTabHost() {
        final List<WikiNodeFileItem> files = this.getFiles();
        if (files == null) {
            this.finish();
            return;
        }

        this.tabLayout = this.findViewById(R.id.tab_layout);
        TabLayout.Tab tab;

        // One tab is created per file, in list order, so tab n and pager page n refer to the same
        // file.
        for (int n = 0; n < files.size(); n++) {
            tab = this.tabLayout.newTab();
            final String title = this.getTabName(n);
            if (title != null && !title.isEmpty()) {
                tab.setText(title);
            }
            final Integer resIcon = this.getTabIcon(n);
            if (resIcon != null) {
                tab.setIcon(resIcon);
            }
            this.tabLayout.addTab(tab);
        }
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = this.findViewById(R.id.pager);
        // The adapter gets the tab count, the same file list and the topic path pfad. Swiping the
        // pager moves the tab indicator through TabLayoutOnPageChangeListener, and selecting a tab
        // moves the pager, so the two stay in step.
        final SeitenTabAdapter pagerAdapter = new SeitenTabAdapter(this.getSupportFragmentManager(), this.tabLayout.getTabCount(), files, this.pfad);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Past the end of the list, a 1-based number is returned; for example, n = 4 gives "5".
     * initializeTabHost passes only indices inside the list.
     */
    protected String getTabName(final int n) {
        if (n < this.getFiles().size()) {
            return this.getFiles().get(n).getTitle();
        } else {
            return "" + (n + 1);
        }
    }

    /**
     * Icons are shown only when there are at most 7 files and the icon id is non-zero. With 8
     * files, no tab gets an icon.
     */
    protected Integer getTabIcon(final int n) {
        final List<WikiNodeFileItem> files = this.getFiles();
        if (n < files.size()) {
            final int icon = files.get(n).getIcon();
            if (files.size() <= 7 && icon != 0) {
                return IconManager.getWhiteIcon(icon);
            }
        }
        return null;
    }

    @Override
    public StateItem getState() {
        return this.getLocation();
    }

    public LocationItem getLocation() {
        return this.location;
    }

    /**
     * Selects the tab whose file matches filename and returns true only when the file is found and
     * its tab exists. filename must not be null, because equals is called on it.
     */
    public boolean setSeite(final String filename) {
        final List<WikiNodeFileItem> files = this.getFiles();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.size(); i++) {
            final WikiNodeFileItem item = files.get(i);
            if (filename.equals(item.getFilename())) {
                final TabLayout.Tab tab = this.tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the file of the selected tab, or null when there are no files, no tab is selected or
     * the position lies past the list.
     */
    public String getSeite() {
        final List<WikiNodeFileItem> files = this.getFiles();
        if (files == null) {
            return null;
        }
        final int pos = this.tabLayout.getSelectedTabPosition();
        if (pos >= 0 && pos < files.size()) {
            return files.get(pos).getFilename();
        }
        return null;
    }

    /**
     * Subclasses return the pages shown as tabs; initializeTabHost finishes the activity on null.
     */
    protected abstract List<WikiNodeFileItem> getFiles();

    @Override
    public abstract boolean onCreateOptionsMenu(final Menu menu);
}
