/*
 * Supplies one page fragment per wiki node to a view pager, each given the node's file name, the
 * shared base path and the node's title. The page count comes from the constructor rather than
 * from the list, so getItem reads nodes by position and needs at least that many entries.
 */
package de.elvinex.wiki.adapter.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.elvinex.wiki.fragments.tabs.ThemaSeiteFragment;
import de.elvinex.wiki.items.wiki.WikiNodeFileItem;

import java.util.List;

public class SeitenTabAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private List<WikiNodeFileItem> nodes;
    private String pfad;

    public SeitenTabAdapter(FragmentManager fm, int NumOfTabs, List<WikiNodeFileItem> nodes, String path) {
        // With this behavior only the page on screen is resumed, and neighbouring pages stay
        // started.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
        this.nodes = nodes;
        this.pfad = path;
    }

    @Override
    public Fragment getItem(int position) {
        ThemaSeiteFragment sf = new ThemaSeiteFragment();
        WikiNodeFileItem item = nodes.get(position);
        sf.setSeite(item.getFilename(), pfad, item.getTitle());
        return sf;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
