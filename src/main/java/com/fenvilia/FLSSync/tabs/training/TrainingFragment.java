package com.fenvilia.FLSSync.tabs.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;

/**
 * Hosts the physical (workout list) and mental (calendar) training pages in a ViewPager with a
 * linked TabLayout, and reports the chosen tab to the host TabActivity.
 */
public class TrainingFragment extends Fragment {
    public ViewPager viewPager;
    private TrainingPagerAdapter mAdapter;
    private TabLayout tabLayout;

    public TrainingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training, container, false);

        // Locate the viewpager in fragment_training.xml
        viewPager = (ViewPager) v.findViewById(R.id.pagerTraining);
        // Set the ViewPagerAdapter into ViewPager. Like StatisticsFragment, the pages go into the
        // activity's FragmentManager; the pager id keeps their tags apart from the statistics pages.
        mAdapter = new TrainingPagerAdapter(getFragmentManager(), getContext());
        viewPager.setAdapter(mAdapter);
        // The limit of 3 is more than the two pages, so once both pages are created neither is
        // destroyed by swiping.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout_training);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // This keeps the tab indicator in step with swipes; the listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setSelectedTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setSelectedTab(tab);
            }
        });

        // TabActivity.selectPhysicalMental runs before this pager exists on the first start, so
        // the page asked for by the launching intent (e.g. "mental" after the mental guide) is
        // applied here.
        if (TabActivity.selectedTab != null && TabActivity.selectedTab.equals("mental"))
            viewPager.setCurrentItem(1);
        else
            viewPager.setCurrentItem(0);

        return v;
    }

    /**
     * Stores a key for the tab on the host activity: position 0 gives "physical", 1 gives
     * "mental", any other position gives an empty string.
     */
    protected void setSelectedTab(TabLayout.Tab tab) {
        String s = "";
        if (tab.getPosition() == 0) {
            s = "physical";
        } else if (tab.getPosition() == 1) {
            s = "mental";
        }

        // The selected tab is static on TabActivity, so it is read by selectPhysicalMental.
        TabActivity.selectedTab = s;
    }
}
