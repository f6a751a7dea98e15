/*
 * Shows a set of tabs, each described by a TabSpec taken from the arguments bundle, as pages of a
 * ViewPager with a SlidingTabLayout strip above it. setArguments fills the tab list, onCreateView
 * inflates the layout, and onViewCreated wires the pager to the inner adapter and connects the
 * strip to the pager. The adapter maps each position to its TabSpec's title and fragment. The
 * selected index lives in selectedTab, which setSelectedTab, the page listener and the view setup
 * all share, so a selection can be made before the view exists.
 */
package com.ixderex.dashboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ui.TabSpec;
import com.ixderex.dashboard.view.SlidingTabLayout;

import java.util.ArrayList;

/**
 * Fragment that provides tabbed box, and it's content behaviour
 */
public class TabsFragment extends Fragment {

    /**
     * Replaced as a whole by setArguments; the adapter, colorizer and getTabCount all read this
     * list by position.
     */
    private ArrayList<TabSpec> tabs = new ArrayList<>();
    /**
     * Kept apart from the pager so a choice made before onViewCreated is applied once the views
     * exist.
     */
    private int selectedTab = 0;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    public int getTabCount() {
        return this.tabs.size();
    }

    public int getSelectedTab() {
        return this.selectedTab;
    }

    /**
     * Gets the appropriate fragment for a tab
     * @param index
     */
    public Fragment getTabFragment(int index) {
        // Requires onViewCreated to have run, since viewPager is null before that; getItem
        // delegates to the TabSpec at that index.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        return adapter.getItem(index);
    }

    /**
     * Sets which tab to show by default
     * @param index
     */
    public void setSelectedTab(int index) {
        // Example: setSelectedTab(2) before the view exists only stores 2, and onViewCreated later
        // moves the pager and strip to tab 2; afterwards both are updated at once.
        this.selectedTab = index;
        if (viewPager != null) {
            viewPager.setCurrentItem(this.selectedTab);
        }
        if (tabLayout != null) {
            tabLayout.selectTabAt(this.selectedTab);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(selectedTab);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Keeps selectedTab in step with swipes and taps, so getSelectedTab reports the page
            // the user is on.
            @Override
            public void onPageSelected(int position) {
                // Remember the page the user moved to
                selectedTab = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The value returned by the tab's getId is used as the indicator color for that
                // position.
                return tabs.get(position).getId();
            }
        });
        tabLayout.selectTabAt(selectedTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            // A null bundle leaves the current tab list unchanged.
            this.tabs = args.getParcelableArrayList("tabs");
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).getFragment(position);
        }

    }
}
