/*
 * Keeps a TabLayout and a list of page fragments in step for a ViewPager. Each createTab call
 * appends one tab and its fragment at the same index, so getItem(i) returns the page for tab i.
 * One overload takes a title resource and a ready fragment; the other wraps a TabItem in a
 * ProductsFragment. After each addition the pager is notified, and the tab strip is hidden while
 * only one tab exists.
 */
package de.elvinex.fullwiki.activities.help;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import de.elvinex.fullwiki.fragments.help.ProductsFragment;
import de.elvinex.fullwiki.parser.items.TabItem;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index-aligned with the tabs in tabLayout. It only grows, which keeps the two aligned.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;

    TabPagerAdapter(FragmentManager fragmentManager, TabLayout tabLayout) {
        super(fragmentManager);
        this.tabLayout = tabLayout;
    }

    void createTab(int title, Fragment fragment) {
        final TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(title);
        tabLayout.addTab(tab);

        addFragment(fragment);

        checkTabs();
    }

    void createTab(TabItem item) {
        final TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(item.title);
        tabLayout.addTab(tab);

        addFragment(ProductsFragment.newInstance(item));

        checkTabs();
    }

    /**
     * Example: with only the FAQ tab the count is 1 and the strip is hidden; adding a second tab
     * makes it visible again.
     */
    private void checkTabs() {
        if (tabLayout.getTabCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Without this notification the ViewPager would keep the old getCount and never show the
        // new page.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
