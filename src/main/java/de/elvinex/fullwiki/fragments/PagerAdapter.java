/*
 * Supplies the pages of a subject's tab pager: one topic-list fragment per group list of the
 * subject, followed by the glossary page. It also records which fragment is live at each position
 * so callers can reach it through getFragment.
 */
package de.elvinex.fullwiki.fragments;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.elvinex.wiki.items.location.FachItem;

import java.util.HashMap;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    FachItem subject;
    private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

    public PagerAdapter(FragmentManager fm, int NumOfTabs, FachItem subject) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.subject = subject;
    }

    @Override
    public Fragment getItem(int position) {
        // With three group lists, positions 0 to 2 give topic lists for those lists and position 3
        // gives the glossary. Higher positions, or a missing subject or group list array, yield
        // null.
        String[] grouplists = subject != null ? subject.getGrouplists() : null;
        if (subject != null && grouplists != null) {
            if (position == grouplists.length){
                return new GlossarWikiFragment();
            }
            if (position < grouplists.length){
                return WikiThemenListFragment.newInstance(grouplists[position]);
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        // The count is the tab number passed to the constructor, not a value derived from the
        // subject.
        return mNumOfTabs;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Entries are added when the pager creates or restores a page and removed when it destroys
        // one, so getFragment returns null for positions that are not currently alive.
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        mPageReferenceMap.remove(position);
    }

    public Fragment getFragment(final int key) {
        return mPageReferenceMap.get(key);
    }
}
