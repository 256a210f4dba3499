/*
 * Supplies the two statistics pages to the ViewPager. Position 0 is the physical statistics
 * fragment and position 1 the mental one, and each page's tab title comes from a string resource.
 * At construction it also reads an isAdmin flag from the private "userData" preferences.
 */
package com.fenvilia.FLSSync.tabs.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalFragment;
import com.fenvilia.FLSSync.tabs.statistics.physical.StatsPhysicalFragment;

public class StatisticsPagerAdapter extends FragmentPagerAdapter {

    Context context;
    boolean isAdmin = false;

    public StatisticsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
        // isAdmin stays false when the preference is absent.
        SharedPreferences settings = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        this.isAdmin = settings.getBoolean("isAdmin", false);
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet. A
     * getCount of 2 keeps positions at 0 and 1, so the ViewPager does not reach the null fallback.
     */
    @Override
    public Fragment getItem(int position) {
        // Returns a fragment depending on the position
        switch (position) {
            case 0:
                return new StatsPhysicalFragment();
            case 1:
                return new StatsMentalFragment();

        }
        return null;
    }

    /**
     * Titles feed the TabLayout through setupWithViewPager and follow the same position order as
     * getItem.
     */
    @Override
    public String getPageTitle(int position) {
        // Returns the tab text depending on its position
        switch (position) {
            case 0:
                return context.getString(R.string.physicalStatsTab);
            case 1:
                return context.getString(R.string.mentalStatsTab);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Returns the total number of tabs (= fragments)
        return 2;
    }
}
