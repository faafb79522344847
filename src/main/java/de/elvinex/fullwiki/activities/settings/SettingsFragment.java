/*
 * Builds the settings screen from R.xml.settings and wires its entries only after the shop state
 * is known. onCreate loads the preferences, reads the default SharedPreferences and the current
 * subject from the intent, then calls checkShop. checkShop connects a ShopChecker, stores the
 * result in products, and runs setUpSettings on the UI thread if the activity is still alive.
 * displayOfflineSettings dereferences products, so setUpSettings must not run before it is set,
 * which checkShop guarantees. The fields sp, products and versionable are shared by all the setup
 * methods and their click listeners.
 */
package de.elvinex.fullwiki.activities.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.shop.LicenseUpdater;
import de.elvinex.fullwiki.shop.ProductCheckerEasy;
import de.elvinex.fullwiki.shop.ShopChecker;
import de.elvinex.fullwiki.utils.RateHelper;
import de.elvinex.wiki.activities.ActivityLocationFactory;
import de.elvinex.wiki.activities.information.InfoSiteCreator;
import de.elvinex.wiki.download.OfflineDownloader;
import de.elvinex.wiki.items.location.FachItem;
import de.elvinex.wiki.items.location.StateItem;
import de.elvinex.wiki.utilities.App;
import de.elvinex.wiki.versioncontrol.ManualVersionControlTaskListener;
import de.elvinex.wiki.versioncontrol.VersionControlTask;
import de.elvinex.wiki.versioncontrol.Versionable;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Default shared preferences holding the string values "theme" and "offline_type". Assigned in
     * onCreate before any summary is built.
     */
    private SharedPreferences sp;

    /**
     * Null until the ShopChecker connects. It is kept afterwards, so later checkShop calls skip
     * reconnecting.
     */
    private ProductCheckerEasy products;
    /**
     * Subject from the intent extras. It supplies the version path for manual update checks and is
     * the offline download target; it stays null when there is no state.
     */
    private FachItem versionable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final StateItem state = ActivityLocationFactory.getStateItem(getActivity().getIntent().getExtras());
        if (state != null) {
            versionable = state.currentFach;
        }

        checkShop();
    }

    /**
     * Connects at most once while products is null. Later calls rebuild the entries synchronously
     * from the stored checker.
     */
    public void checkShop() {
        if (products == null) {
            ShopChecker shopper = new ShopChecker(getActivity());
            shopper.connect((c) -> {
                products = c;

                // The connection can finish after the user has left the screen. Without this
                // check, getActivity() could be null and setUpSettings would fail.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(this::setUpSettings);
                }

            });
        } else {
            setUpSettings();
        }
    }

    private void setUpSettings() {
        // Repeats the guard for the synchronous path from checkShop.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        setThemePreference();
        displayOfflineSettings();
        setInfo();
        setRating();
    }

    /**
     * The theme is stored as the string "true" or "false" with a default of "false", so an unset
     * value shows the day summary. The listener recreates the activity to apply the new theme;
     * returning true saves the value, and the summary is rebuilt when the fragment is created
     * again.
     */
    private void setThemePreference() {
        Preference themeSetting = findPreference("theme");
        String val = sp.getString("theme", "false");
        if (val.equals("true")) {
            themeSetting.setSummary(R.string.settings_general_theme_night);
        } else {
            themeSetting.setSummary(R.string.settings_general_theme_day);
        }
        themeSetting
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        getActivity().recreate();
                        return true;
                    }
                });
    }

    private void setRating() {
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("category_general");
        Preference rateSetting = findPreference("rate");

        RateHelper rateHelper = new RateHelper(getActivity());
        // The checker is handed over before isHappyUser is asked.
        rateHelper.setProducts(products);

        // The rate entry is removed entirely for users who are not happy. Otherwise a click opens
        // the app through App.openCurrentApp and calls stopAsking.
        if (!rateHelper.isHappyUser()) {
            generalCategory.removePreference(rateSetting);
        } else {
            rateSetting
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            App.openCurrentApp(getActivity());
                            rateHelper.stopAsking();
                            return true;
                        }
                    });
        }
    }

    private void setInfo() {
        Preference contactSetting = findPreference("contact");
        contactSetting
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Both nulls are passed straight to App.openEmail.
                        App.openEmail(getActivity(), null, null);
                        return true;
                    }
                });

        Preference licenseSetting = findPreference("license");
        licenseSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Builds a dialog with a single text field and only a positive button; it is
                // dismissed with back or an outside tap because it is cancelable. The raw text is
                // passed to LicenseUpdater, and the callback shows a toast for success or failure.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                builder.setTitle(R.string.redeem_license)
                        .setMessage(R.string.redeem_license_description)
                        .setCancelable(true)
                        .setPositiveButton(de.elvinex.wiki.R.string.option_redeem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new LicenseUpdater(getActivity()).redeemLicense(input.getText().toString(), success -> {
                                    if (success) {
                                        Toast.makeText(getActivity(), R.string.redeem_license_activated, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.redeem_license_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).show();

                return true;
            }
        });


        Preference versionSetting = findPreference("version");
        final String version = App.getVersion(getActivity());
        // For a null or empty version, the summary keeps whatever the XML defines.
        if (version != null && !version.isEmpty()) {
            versionSetting.setSummary(version);
        }
        versionSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A manual update check runs only when the subject has a non-empty version path.
                // Otherwise the click does nothing, but still returns true as handled.
                if (versionable != null && versionable.getVersionPath() != null
                        && !versionable.getVersionPath().isEmpty()) {
                    final String versionPath = versionable.getVersionPath();
                    // Wraps the path read at click time in a minimal Versionable, which
                    // VersionControlTask accepts.
                    final Versionable versionAbleObj = new Versionable() {
                        @Override
                        public String getVersionPath() {
                            return versionPath;
                        }
                    };

                    VersionControlTask.startVersionControl(getActivity(), versionAbleObj, new ManualVersionControlTaskListener() {
                        @Override
                        public void onError() {
                            // stopLoading is empty here, so the call only keeps the listener's
                            // order. The dialog is skipped if the fragment has lost its activity.
                            stopLoading();

                            if (getActivity() != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.error)
                                        .setMessage(R.string.error_updatecheck)
                                        .setCancelable(true)
                                        .setPositiveButton(de.elvinex.wiki.R.string.option_ok, null)
                                        .show();
                            }
                        }

                        @Override
                        public void stopLoading() {
                        }
                    });
                }

                return true;
            }
        });


        // One InfoSiteCreator is shared by both the imprint and privacy listeners.
        final InfoSiteCreator siteCreator = new InfoSiteCreator();


        Preference impressSetting = findPreference("imprint");
        impressSetting
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        siteCreator.openImprint(getActivity());
                        return true;
                    }
                });

        Preference privacySetting = findPreference("privacy");
        privacySetting
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        siteCreator.openPrivacy(getActivity());
                        return true;
                    }
                });

    }

    /**
     * Removes the whole offline category unless products reports offline mode. Otherwise the
     * offline entry shows the stored offline_type (default "auto") and the update button is wired.
     */
    private void displayOfflineSettings() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");

        Preference category = findPreference("category_offline");
        // If the XML lacks either entry, there is nothing to change.
        if (category == null || preferenceScreen == null) {
            return;
        }

        // if no offline version is running, remove offline settings
        if (!products.isOfflineModus()) {
            preferenceScreen.removePreference(category);
        } else {
            final Preference p = findPreference("offline_type");
            if (p == null) {
                return;
            }

            setOfflineSummary(p, sp.getString("offline_type", "auto"));

            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary is updated from the new value before it is stored, because the
                    // preference is written only after this returns true.
                    setOfflineSummary(p, newValue.toString());
                    return true;
                }
            });

            // add click handler to button
            Preference button = findPreference("offline_update");
            if (button == null) {
                return;
            }

            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes versionable as the download target even when it is null.
                    OfflineDownloader.checkNetworkAndStart(getActivity(), versionable);
                    return true;
                }
            });
        }
    }

    /**
     * Maps the stored value to a summary. "never" and "always" get their own texts; any other
     * value, including the default "auto", shows the status text.
     */
    private void setOfflineSummary(Preference p, String offlineType) {
        switch (offlineType) {
            case "never":
                p.setSummary(R.string.settings_offline_load_never);
                break;
            case "always":
                p.setSummary(R.string.settings_offline_load_ever);
                break;
            default:
                p.setSummary(R.string.settings_offline_load_status);
        }
    }

}
