/*
 * Hosts the statistics screen: it inflates a layout holding a ViewPager and a TabLayout, fills the
 * pager from StatisticsPagerAdapter and keeps tabs and pages in step in both directions. Each tab
 * tap or reselect writes a short name for that tab into the host TabActivity's selectedTab field.
 * A Flurry analytics session spans each start-to-stop period of the fragment.
 */
package com.fenvilia.FLSSync.tabs.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.tabs.TabLayout;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;

public class StatisticsFragment extends Fragment {
    ApplicationFLS application;
    public ViewPager viewPager;
    private StatisticsPagerAdapter mAdapter;
    private TabLayout tabLayout;
    String savedUserId;

    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * The Flurry session opened here is closed in onStop, so one session covers each period the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistics, container, false);

        application = (ApplicationFLS) getActivity().getApplication();

        // Locate the viewpager in fragment_statistics.xml
        viewPager = (ViewPager) v.findViewById(R.id.pagerStatistics);
        // Set the ViewPagerAdapter into ViewPager
        mAdapter = new StatisticsPagerAdapter(getFragmentManager(), getContext());
        viewPager.setAdapter(mAdapter);
        // There are only two pages, so a limit of 3 keeps both page fragments alive after the
        // first layout, and switching tabs does not destroy and recreate their views.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout_statistics);
        // setupWithViewPager takes the tab count and titles from the adapter's getCount and
        // getPageTitle, which gives two tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Swipes move the tab indicator through this listener; taps go the other way through the
        // listener set below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                application = (ApplicationFLS) getActivity().getApplication();
                viewPager.setCurrentItem(tab.getPosition());

                application = (ApplicationFLS) getActivity().getApplication();
                setSelectedTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting also records the tab name, so selectedTab is set even when the user
                // taps the tab already shown.
                setSelectedTab(tab);
            }
        });

        // Opens on the physical statistics page, position 0.
        viewPager.setCurrentItem(0);

        return v;
    }

    /**
     * Maps the tab position to the name stored in TabActivity.selectedTab: 0 gives "physical", 1
     * gives "mental" and any other position an empty string. The host activity must be a
     * TabActivity, or the cast throws ClassCastException.
     */
    protected void setSelectedTab(TabLayout.Tab tab) {
        String s = "";
        if(tab.getPosition() == 0){
            s = "physical";
        } else if (tab.getPosition() == 1){
            s = "mental";
        } else {
            s = "";
        }

        TabActivity activity = (TabActivity) getActivity();
        activity.selectedTab = s;
    }
}
