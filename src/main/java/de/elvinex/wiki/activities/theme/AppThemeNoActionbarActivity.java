/*
 * Applies the dark or light app style without an action bar, based on the theme preference that
 * ThemeActivity loads.
 */
package de.elvinex.wiki.activities.theme;

import de.elvinex.wiki.R;

public abstract class AppThemeNoActionbarActivity extends ThemeActivity {

    @Override
    protected void setDark() {
        if (isDark())
            setTheme(R.style.AppTheme_NoActionBar_Dark);
        else
            setTheme(R.style.AppTheme_NoActionBar);
    }

}
