/*
 * Base activity that reads the "theme" preference and lets a subclass apply the matching style
 * before the window is built. When the preference changed while the activity was in the
 * background, the activity rebuilds itself. It also closes the screen on the action-bar home
 * button. Its setColor method tints the action bar and status bar from a FachItem's colors.
 */
package de.elvinex.wiki.activities.theme;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import de.elvinex.wiki.items.location.FachItem;

public abstract class ThemeActivity extends AppCompatActivity implements Themable {

    private String darkTheme;

    protected abstract void setDark();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadDark has to run first, because setDark calls isDark, which reads the string that
        // loadDark stores.
        loadDark();
        // The style has to be set before super.onCreate so that the window and views are built
        // with it.
        setDark();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isDark() {
        // The preference is stored as a string, and only the exact text "true" counts as dark.
        // darkTheme stays null until onCreate has called loadDark.
        return darkTheme.equals("true");
    }

    private boolean loadDark() {
        darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme","false");
        return darkTheme.equals("true");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The left operand still holds the value read at creation when loadDark overwrites it, so
        // a changed setting triggers recreate, which runs onCreate again.
        if (isDark() != loadDark())
            recreate();
    }

    /**
     * A null fach keeps the theme's default colors. Both color fields are resource ids resolved
     * through getResources.
     */
    protected void setColor(FachItem fach) {
        if (fach == null) {
            return;
        }

        int color_main = fach.color_main;
        int color_main_dark = fach.color_main_dark;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color_main)));
        }

        // setStatusBarColor exists only from API 21, and the flag makes the window draw the system
        // bar background so the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color_main_dark));
        }
    }
}
