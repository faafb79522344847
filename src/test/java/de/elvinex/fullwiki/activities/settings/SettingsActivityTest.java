/*
 * Robolectric tests for the settings screen, reached as a user reaches it: MainActivity's settings
 * menu item starts the intent used to build SettingsActivity. openSettings returns the preference
 * fragment once the version summary reads 1.0. Before each test a content server and a
 * LicenseServer are started, and the licence server's URL is written to the default preferences
 * under path_license, so redeeming goes to it. tap clicks a preference row found by key, and
 * nextStartedUri reads the data URI of the intent that the click started.
 */
package de.elvinex.fullwiki.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;
import contentserver.LicenseServer;
import de.elvinex.fullwiki.R;
import de.elvinex.mathewiki.ContentSetup;
import de.elvinex.mathewiki.MainActivity;
import de.elvinex.mathewiki.OwnedPremium;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class SettingsActivityTest {

    private ContentServer server;
    private LicenseServer licenseServer;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void startServers() throws Exception {
        server = ContentSetup.startServer();
        // Port 0 lets the system choose a free port; getBaseUrl then reports the port actually
        // used.
        licenseServer = LicenseServer.start(0);
        // commit() writes synchronously, so the URL is stored before the settings screen reads it.
        prefs().edit().putString("path_license", licenseServer.getBaseUrl()).commit();
    }

    @After
    public void stopServers() {
        server.stop();
        licenseServer.stop();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the settings from the tab screen's menu and waits until the shop has answered. */
    private PreferenceFragment openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragment fragment = fragment();
        // The summary is filled in later. String.valueOf turns a null summary into "null", so
        // polling never throws before the value arrives.
        ContentSetup.waitFor(() -> "1.0".equals(String.valueOf(fragment.findPreference("version").getSummary())));
        return fragment;
    }

    private PreferenceFragment fragment() {
        // Looked up through the controller each time, because recreating the activity replaces
        // both the activity and its fragment.
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference with this key, as a user does. */
    private void tap(String key) {
        ListView list = controller.get().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are Preference objects, category rows included. Calling equals
            // on the key argument avoids a NullPointerException when a row has no key.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        // The test fails with the missing key's name when no row carries it.
        throw new AssertionError("no row " + key);
    }

    private String nextStartedUri() {
        // If the tap started no activity, getNextStartedActivity is null and this line throws,
        // failing the test.
        return shadowOf(controller.get()).getNextStartedActivity().getDataString();
    }

    @Test
    public void settingsFromTheMenuRunEachEntryAgainstTheStandIns() {
        PreferenceFragment fragment = openSettings();
        // Without premium and without the usage counters, neither the rate entry nor the offline
        // category is present.
        assertNull(fragment.findPreference("rate"));
        assertNull(fragment.findPreference("category_offline"));

        tap("contact");
        assertTrue(nextStartedUri().startsWith("mailto:"));
        tap("imprint");
        assertEquals("https://www.wiki-app.example/impressum", nextStartedUri());
        tap("privacy");
        assertEquals("https://www.wiki-app.example/datenschutz", nextStartedUri());

        // The manual check against the stand-in's version.json: this version is the current one.
        tap("version");
        ContentSetup.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(controller.get().getString(de.elvinex.wiki.R.string.update_noupdate),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Redeeming an empty key: the licence stand-in refuses, nothing is stored.
        tap("license");
        AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
        // The key field is left empty before confirming.
        redeem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContentSetup.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(controller.get().getString(R.string.redeem_license_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("license_code"));

        // Night design: the screen is recreated with the dark theme.
        SettingsActivity day = controller.get();
        tap("theme");
        ContentSetup.waitFor(() -> true); // the choice dialog is drawn before it is tapped
        // Item 1 of the theme choice is the night design.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ContentSetup.waitFor(() -> controller.get() != day);
        // The night choice is stored as the string "true" under theme.
        assertEquals("true", prefs().getString("theme", null));
        TypedValue light = new TypedValue();
        controller.get().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolving to 0 means the recreated activity uses a dark theme.
        assertEquals(0, light.data);
        String night = day.getString(R.string.settings_general_theme_night);
        // fragment() is called on each poll, because the recreated screen has a new fragment whose
        // summary may be set later.
        ContentSetup.waitFor(() -> night.equals(String.valueOf(fragment().findPreference("theme").getSummary())));
    }

    @Test
    @Config(shadows = OwnedPremium.class)
    public void offlineProductAndHappyUserShowTheirEntries() {
        // Eight days in milliseconds is 8·24·3600·1000 = 691,200,000. The L suffix keeps the
        // product in long arithmetic.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        // Ten views with the first view eight days ago, stored in the "saved" preferences file
        // (mode 0, private), make the rate entry appear alongside premium.
        RuntimeEnvironment.getApplication().getSharedPreferences("saved", 0).edit()
                .putInt("tracking_seen_count", 10).putLong("tracking_seen_first", eightDaysAgo).commit();
        PreferenceFragment fragment = openSettings();
        assertNotNull(fragment.findPreference("category_offline"));
        tap("rate");
        // The rating link opens the store page for the app's package id.
        assertEquals("market://details?id=de.elvinex.mathewiki", nextStartedUri());
    }
}
