/*
 * Abstract tabbed main screen for one wiki subject, whose subject item each subclass supplies
 * through getFachItem. onCreate sets up the toolbar, restores the offline switch and starts
 * version control, but the tabs, ads, offline switch and shop button are built only once
 * onShopConnected receives products and runs afterShop on the UI thread. Because onResume
 * reconnects to the shop every time, afterShop can run again when a different full product set
 * arrives. The offline switch decides the ONLINE or OFFLINE state that getState hands to every
 * activity opened from here. Toggling it updates the "offline_status" preference and informs the
 * tab fragments.
 */
package de.elvinex.fullwiki.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.activities.help.HelpActivity;
import de.elvinex.fullwiki.activities.settings.SettingsActivity;
import de.elvinex.fullwiki.fragments.PagerAdapter;
import de.elvinex.fullwiki.fragments.WikiFragment;
import de.elvinex.fullwiki.fragments.WikiThemenListFragment;
import de.elvinex.fullwiki.shop.ProductChecker;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.shop.ShopListener;
import de.elvinex.fullwiki.utils.RateHelper;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.theme.AppThemeNoActionbarActivity;
import de.elvinex.wiki.download.Reloadable;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.Statable;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.versioncontrol.VersionControlTask;

public abstract class WikiTabActivity extends AppThemeNoActionbarActivity implements Reloadable, Statable, ShopListener {

    /**
     * Kept so that initializeTabHost, which runs later once the shop has answered, can restore the
     * selected tab; it stays null on a fresh start.
     */
    private Bundle savedInstanceState;

    public AdView mAdView = null;
    /**
     * Null until the first onShopConnected call, which is why most methods below check it first.
     */
    public ProductCheckerEasy products;

    private TabLayout tabLayout;
    private PagerAdapter pagerAdapter;
    private Switch mSwitch;

    /**
     * Static, so callers only need a Context to read the ad unit id from resources.
     */
    public static String getInterstitialId(Context context) {
        return context.getString(R.string.interstitial_id);
    }

    public static String getThemenInterstitialId(Context context) {
        return context.getString(R.string.interstitial2_id);
    }

    /**
     * Each open method passes the given state to the target activity, so it receives both the
     * subject and the online or offline mode.
     */
    public static void openShop(Context context, StateItem state) {
        ActivityLocationFactory.openWithStateItem(context, ShopActivity.class, state);
    }

    public static void openHelp(Context context, StateItem state) {
        ActivityLocationFactory.openWithStateItem(context, HelpActivity.class, state);
    }

    public static void openSettings(Context context, StateItem state) {
        ActivityLocationFactory.openWithStateItem(context, SettingsActivity.class, state);
    }

    public static void openSearch(Context context, StateItem stateItem) {
        ActivityLocationFactory.openWithStateItem(context, SearchActivity.class, stateItem);
    }

    /**
     * Baut die Oberfläche der Seite auf und startet die Versionskontrolle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSwitch = findViewById(R.id.switch_button);

        // Restores the switch from the "offline" key written in onSaveInstanceState before the
        // shop answers, so getState reports the previous mode straight away.
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
            final boolean offline = savedInstanceState.getBoolean("offline");
            mSwitch.setChecked(offline);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.drawable.logo);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }

        // getFachItem is already called during onCreate, so a subclass must be able to return its
        // item before tabs or products exist.
        VersionControlTask.startVersionControl(this, getFachItem());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields can still be null if the state is saved before the shop connected; the "tab"
        // key is then absent and the restore in initializeTabHost falls back to -1 and selects
        // nothing.
        if (mSwitch != null) {
            outState.putBoolean("offline", mSwitch.isChecked());
        }
        if (tabLayout != null) {
            outState.putInt("tab", tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Handler onResume:
     * <p>
     * Prüft Werbung, Premium und Bewertung und verbindet sich erneut mit dem Shop
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume products is normally still null, so the ad and premium checks only
        // take effect on later resumes.
        if (products != null && products.isWerbungOff()) {
            if (mAdView != null) {
               mAdView.destroy();
            }
        }
        if (products != null && products.isPremium()) {
            findViewById(R.id.shop_button).setVisibility(View.GONE);
        }
        RateHelper rateHelper = new RateHelper(this);
        // products may be null here; it is handed over as is.
        rateHelper.setProducts(products);
        if (rateHelper.isRating()) {
            createRateBanner(rateHelper);
        }
        // Tracking is counted after the isRating check, so this visit counts only towards later
        // decisions.
        rateHelper.countTracking();

        // A new ShopChecker is made on every resume, and its answer comes back through
        // onShopConnected.
        final ShopChecker shopChecker = new ShopChecker(this);
        shopChecker.connect(this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_help) {
            openHelp(this, getState());
            return true;
        }

        if (id == R.id.action_search) {
            openSearch(this, getState());
            return true;
        }

        if (id == R.id.action_settings) {
            openSettings(this, getState());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: the topic list fragment of the current tab steps back
        // itself, otherwise a tab other than the first jumps to tab 0, and only then is closing
        // offered. For example, on tab 2 with a list whose onBack returns false, tab 0 is
        // selected; a second back on tab 0 shows the dialog. Before the tabs exist it goes
        // straight to the dialog.
        if (pagerAdapter != null && tabLayout != null) {
            final Fragment fragment = pagerAdapter
                    .getFragment(tabLayout.getSelectedTabPosition());
            if (fragment instanceof WikiThemenListFragment) {
                final boolean backOk = ((WikiThemenListFragment) fragment)
                        .onBack();
                if (backOk) {
                    return;
                }
            }
            if (tabLayout.getSelectedTabPosition() != 0) {
                final TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                if (tabAt != null) {
                    tabAt.select();
                    return;
                }
            }
        }

        // Cancelling or choosing the negative button leaves the activity open; only the positive
        // button finishes it.
        new AlertDialog.Builder(this).setTitle(R.string.close_app_title)
                .setMessage(R.string.close_app).setCancelable(true)
                .setPositiveButton(R.string.close_app_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                WikiTabActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.option_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                            }
                        }).show();
    }

    private void createRateBanner(final RateHelper rateHelper) {
        // The banner is inflated with attachToRoot false and then added to the container
        // explicitly, so each call adds one more banner view to it.
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.custom_banner);
        layout.setVisibility(View.VISIBLE);
        final View bannerView = LayoutInflater.from(this).inflate(R.layout.item_product_banner, layout, false);
        layout.addView(bannerView);
        final ImageButton button = findViewById(R.id.banner_close);
        // Moves the close button to the front of its parent so the banner just added does not
        // cover it.
        button.bringToFront();

        // The light theme uses a gold3 fill with a dark border; the dark theme switches to a gold
        // fill with a white border of the same stroke width.
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.gold3));
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.stroke);
        if (isDark()) {
            gradientDrawable.setColor(getResources().getColor(R.color.gold));
            gradientDrawable.setStroke(strokeWidth, getResources().getColor(R.color.white));
        } else {
            gradientDrawable.setStroke(strokeWidth, getResources().getColor(R.color.dark));
        }
        bannerView.setBackground(gradientDrawable);

        final ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        // Converts 90 dp to pixels for the current screen, for example 180 px at density 2.0.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        bannerView.requestLayout();

        final TextView title = bannerView.findViewById(R.id.banner_title);
        title.setText(R.string.rate_title);
        final TextView description = bannerView.findViewById(R.id.banner_description);
        description.setText(R.string.rate_text);

        final ImageView image = bannerView.findViewById(R.id.banner_image);
        image.setImageResource(R.drawable.ic_rate);
        // Padding is given in raw pixels, not dp.
        image.setPadding(10, 10, 10, 10);

        // The close button asks later or never: both hide the banner container, later calls
        // remindLater and never calls stopAsking. Cancelling the dialog leaves the banner in
        // place.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WikiTabActivity.this).setTitle(de.elvinex.wiki.R.string.rate_confirm_title).setMessage(de.elvinex.wiki.R.string.rate_confirm_text)
                        .setNeutralButton(de.elvinex.wiki.R.string.rate_button_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                layout.setVisibility(View.GONE);
                                rateHelper.remindLater();
                            }
                        }).setNegativeButton(de.elvinex.wiki.R.string.rate_button_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        layout.setVisibility(View.GONE);
                        rateHelper.stopAsking();
                    }
                })
                        .setCancelable(true).show();
            }
        });

        // Tapping the banner itself calls App.openCurrentApp and then hides the banner and stops
        // asking, just like the never choice.
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.openCurrentApp(WikiTabActivity.this);
                layout.setVisibility(View.GONE);
                rateHelper.stopAsking();
            }
        });


    }

    @Override
    public StateItem getState() {
        final FachItem fachItem = getFachItem();
        // A checked switch means OFFLINE, otherwise ONLINE. mSwitch is assigned in onCreate, so
        // this relies on onCreate having run.
        if (mSwitch.isChecked()) {
            return new StateItem(fachItem, LocationState.OFFLINE);
        } else {
            return new StateItem(fachItem, LocationState.ONLINE);
        }
    }

    @Override
    public void reload() {
        // getClass restarts the concrete subclass; the old instance is finished first and the new
        // one starts with an empty extras bundle.
        final Intent intent = new Intent(this, getClass());
        final Bundle b = new Bundle();
        intent.putExtras(b);
        finish();
        startActivity(intent);
    }

    protected abstract FachItem getFachItem();

    @Override
    public void onShopConnected(ProductCheckerEasy products) {
        // Accepts the first answer, or a later one whose gadgets differ and that is a full
        // ProductChecker. Any other answer is ignored, so repeated connects from onResume do not
        // rebuild the screen.
        if (this.products == null || (!this.products.equalGadgets(products) && products instanceof ProductChecker)) {
            this.products = products;
            // afterShop touches views, so it goes through runOnUiThread, which runs it at once
            // when already on the UI thread.
            runOnUiThread(this::afterShop);
        }
    }

    private void afterShop() {
        // The switch is set first because setOfflineNotification reads it at the end. Its listener
        // uses tabLayout and pagerAdapter, which initializeTabHost creates next.
        setSwitch(checkPrefs());

        initializeTabHost();
        initializeAds();
        if (products.isPremium()) {
            // Rebuilds the options menu once premium is known.
            supportInvalidateOptionsMenu();
        }
        initializeShopButton();
        setOfflineNotification();

    }

    private void initializeShopButton() {
        FloatingActionButton shopButton = findViewById(R.id.shop_button);
        // The shop button is shown with a click handler unless premium is owned, in which case it
        // is hidden.
        if (products == null || !products.isPremium()) {
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openShop(WikiTabActivity.this, getState());
                }
            });
            shopButton.show();
        } else {
            shopButton.hide();
        }
    }

    private boolean checkPrefs() {
        if (products != null) {
            // Returns true only if the offline mode product is owned and the setting resolves to
            // offline. For example "always" gives true, "never" gives false and hides the refresh
            // button, and "auto" or any other value uses the stored offline_status, defaulting to
            // false. Without the offline product it returns false and leaves the refresh button
            // untouched.
            if (products.isOfflineModus()) {
                // Einstellungen und Offlinemodus abfragen
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                final String offlinetype = preferences.getString("offline_type", "auto");
                final boolean offlinType;
                switch (offlinetype) {
                    case "always":
                        offlinType = true;
                        break;
                    case "never":
                        offlinType = false;
                        break;
                    default:
                        offlinType = preferences.getBoolean("offline_status",
                                false);
                        break;
                }

                if (offlinType && products.isOfflineModus()) {
                    return true;
                } else {
                    findViewById(R.id.refresh).setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    private void initializeTabHost() {
        // Tabs erzeugen
        tabLayout = findViewById(R.id.tab_layout);
        // Existing tabs are removed first because afterShop can run more than once.
        tabLayout.removeAllTabs();

        // One tab per group name, in list order; the adapter gets the same count, so tab index and
        // page index match.
        for (final String tabname : getFachItem().getGrouplistNames()) {
            tabLayout.addTab(tabLayout.newTab().setText(tabname));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount(), getFachItem());
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive rather than only the neighbours; for example 4 tabs give a limit
        // of 3. With a single tab the value 0 is raised to ViewPager's minimum of 1.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount() - 1);
        // Paging and tab selection are linked both ways: swiping selects the tab, and selecting a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                // Wenn der Tab zum zweiten Mal ausgewählt wurde, geht er einen Schritt zurück
                final Fragment fragment = pagerAdapter.getFragment(tab.getPosition());
                if (fragment instanceof WikiThemenListFragment) {
                    ((WikiThemenListFragment) fragment).onBack();
                }
            }
        });

        // Restores the tab saved in onSaveInstanceState. The -1 default and the bounds check skip
        // a missing or stale index, for example 5 when there are now 3 tabs.
        if (savedInstanceState != null) {
            final int tab = savedInstanceState.getInt("tab", -1);
            if (tab >= 0 && tab < tabLayout.getTabCount()) {
                final TabLayout.Tab tabAt = tabLayout.getTabAt(tab);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        }

    }

    private void setSwitch(final boolean checkPrefs) {
        // Looked up again here; the initial state is set before the new listener is attached.
        mSwitch = findViewById(R.id.switch_button);
        mSwitch.setChecked(checkPrefs);
        mSwitch.setEnabled(true);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                // With the offline product, the choice is stored under offline_status, which
                // checkPrefs reads in "auto" mode. Switching off checks the network, and switching
                // on lets each WikiFragment check its offline data; the notification bar then
                // follows the new state.
                if (products.isOfflineModus()) {
                    final SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("offline_status", isChecked);
                    editor.apply();
                    if (!isChecked) {
                        checkNetwork();
                    } else {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            final Fragment fragment = pagerAdapter.getFragment(i);
                            if (fragment instanceof WikiFragment) {
                                ((WikiFragment) fragment).checkOffline();
                            }
                        }
                    }
                    setOfflineNotification();
                } else {
                    // Without the offline product the switch is pushed back to off, a premium
                    // error is counted and the user is offered the shop. This is skipped while the
                    // activity is finishing, because it would show a dialog.
                    if (isFinishing()) { // Not safe to ask for Premium access
                        return;
                    }
                    new RateHelper(WikiTabActivity.this).increasePremiumError();
                    mSwitch.setChecked(false);
                    new AlertDialog.Builder(WikiTabActivity.this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.error_offlinemodus)
                            .setCancelable(true)
                            .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.option_shop, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openShop(WikiTabActivity.this, getState());
                                }
                            })
                            .show();
                }
            }
        };
        mSwitch.setOnCheckedChangeListener(listener);
    }

    private void setOfflineNotification() {
        final LinearLayout layout = findViewById(R.id.offline_notification);
        // The offline bar is visible exactly while the switch is checked; the dark theme only
        // changes its background.
        if (mSwitch != null && mSwitch.isChecked()) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        if (isDark()) {
            layout.setBackgroundColor(getResources().getColor(R.color.dark_light));
        }
    }

    private void initializeAds() {
        // Ads are initialised unless ad removal is owned or known.
        if (products == null || !products.isWerbungOff()) {
            MobileAds.initialize(getApplicationContext());
        }
    }

    @Override
    public void checkNetwork() {
        // Returns early while finishing because the method may show a dialog.
        if (isFinishing())
            return;
        findViewById(R.id.refresh).setVisibility(View.GONE);
        // Without a network a retry dialog is shown that calls this method again, and every
        // WikiFragment is told there is an internet error; with a network they are told to connect
        // instead. tabLayout and pagerAdapter are used without null checks, so this expects
        // initializeTabHost to have run.
        if (!App.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_verbindungsfehler)
                    .setMessage(R.string.error_internet)
                    .setCancelable(true)
                    .setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.option_versuchen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkNetwork();
                        }
                    })
                    .show();
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment instanceof WikiFragment) {
                    ((WikiFragment) fragment).setInternetError();
                }
            }
        } else {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment instanceof WikiFragment) {
                    ((WikiFragment) fragment).connecting();
                }
            }
        }
    }

}
