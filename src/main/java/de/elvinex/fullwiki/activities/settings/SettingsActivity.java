package de.elvinex.fullwiki.activities.settings;

import android.os.Bundle;

import de.elvinex.wiki.activities.theme.AppThemeActivity;

/**
 * Hosts the SettingsFragment; the fragment reads the StateItem from this activity's intent.
 */
public class SettingsActivity extends AppThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation (e.g. a theme change) the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
