package com.fenvilia.FLSSync.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.StatisticsFragment;
import com.fenvilia.FLSSync.tabs.training.TrainingFragment;
import com.fenvilia.FLSSync.tabs.user.UserFragment;

/**
 * Supplies the three main pages: training at position 0, statistics at 1 and user at 2.
 * TabActivity.selectPage and its tab listener rely on this order.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public TabsPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a fragment depending on the position
        switch (position) {
            case 0:
                return new TrainingFragment();
            case 1:
                return new StatisticsFragment();
            case 2:
                return new UserFragment();
        }
        // Positions outside 0..2 return null; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public String getPageTitle(int position) {
        // Returns the tab text depending on its position
        switch (position) {
            case 0:
                return context.getString(R.string.trainingTab);
            case 1:
                return context.getString(R.string.statisticsTab);
            case 2:
                return context.getString(R.string.userTab);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Returns the total number of tabs (= fragments)
        return 3;
    }
}
