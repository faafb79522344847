/*
 * Pager adapter that creates one fragment per task tab. The tab count is fixed at construction,
 * and each position picks its link and title from the parallel lists. The link's ending selects
 * the fragment type, and both types receive the link, pfad and title through setSeite.
 */
package de.elvinex.wiki.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.elvinex.wiki.fragments.tabs.AufgabeSeiteFragment;
import de.elvinex.wiki.fragments.tabs.ThemaSeiteFragment;

import java.util.ArrayList;

public class AufgabenSeitenTabAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> links = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private int mNumOfTabs;
    private String pfad;

    public AufgabenSeitenTabAdapter(FragmentManager fm, int NumOfTabs, ArrayList<String> links, ArrayList<String> titles, String pfad) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.links = links;
        this.pfad = pfad;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count must not exceed the size of links or titles, or getItem throws for the extra
        // positions.
        return mNumOfTabs;
    }




    @Override
    public Fragment getItem(int position) {

        // For example, "a.xml" opens an AufgabeSeiteFragment and "a.html" opens a
        // ThemaSeiteFragment; any other ending also falls through to ThemaSeiteFragment.
        if (links.get(position).endsWith("xml"))
        {
            AufgabeSeiteFragment aufgabenFragment = new AufgabeSeiteFragment();
            aufgabenFragment.setSeite(links.get(position),pfad,titles.get(position));
            return aufgabenFragment;
        }
        else
        {
            ThemaSeiteFragment seitenFragment = new ThemaSeiteFragment();
            seitenFragment.setSeite(links.get(position),pfad,titles.get(position));
            return seitenFragment;
        }
    }
}
