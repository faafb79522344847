/*
 * Applies the dark or light action-bar app style, based on the theme preference that ThemeActivity
 * loads.
 */
package de.elvinex.wiki.activities.theme;

import de.elvinex.wiki.R;

public abstract class AppThemeActivity extends ThemeActivity {

    @Override
    protected void setDark() {
        if (isDark())
            setTheme(R.style.AppTheme_Dark);
        else
            setTheme(R.style.AppTheme);
    }

}
