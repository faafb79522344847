/*
 * Shows a list of partner apps built from parallel resource arrays and opens the app the user
 * taps. getAppItems pairs titles, package paths, descriptions and icons by index into AppItem
 * objects, and onCreateView hands them to an AppAdapter. The click listener reads the same array
 * by the clicked position, so list order and array order must match.
 */
package de.elvinex.fullwiki.fragments.help;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.utils.help.AppAdapter;
import de.elvinex.fullwiki.utils.help.AppItem;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.utilities.App;

public class AppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_help_faq, container, false);

        ListView listView = rootView.findViewById(R.id.list_faq);
        AppItem[] apps = getAppItems();
        listView.setAdapter(new AppAdapter(getContext(), apps));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can arrive after the fragment has detached, when getContext returns
                // null; the tap is then ignored.
                if (getContext() != null) {
                    App.openApp(getContext(), apps[position].getAppPath());
                }
            }
        });

        return rootView;
    }

    private AppItem[] getAppItems() {
        // Create arrays of values to iterate through
        String[] title = getResources().getStringArray(R.array.help_apps_parner);
        String[] path = getResources().getStringArray(R.array.help_apps_partner_packages);
        String[] description = getResources().getStringArray(R.array.help_apps_descriptions);
        // The path and description arrays, and both icon arrays, need at least as many entries as
        // titles, because the loop runs over title.length and indexes each of them by i.
        TypedArray icon = getResources().obtainTypedArray(R.array.help_apps_icons);

        // Get icons for dark mode
        if (getActivity() instanceof Themable && ((Themable) getActivity()).isDark()) {
            // The light-theme TypedArray is recycled before the variable is reassigned, since once
            // the variable points elsewhere that array could no longer be released.
            icon.recycle();
            icon = getResources().obtainTypedArray(R.array.help_apps_icons_darkmode);
        }

        // Combine values in array of apps using AppItem
        AppItem[] apps = new AppItem[title.length];
        for (int i = 0; i < title.length; i++) {
            // An index with no resource gives -1 as the icon id.
            apps[i] = new AppItem(title[i], path[i], icon.getResourceId(i, -1), description[i]);
        }

        icon.recycle();

        return apps;
    }

}
