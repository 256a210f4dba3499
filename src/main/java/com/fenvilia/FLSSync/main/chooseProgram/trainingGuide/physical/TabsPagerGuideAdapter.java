package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvilia.FLSSync.R;

/**
 * Guide copy of the main tabs: the workout list guide at position 0, an empty statistics page at 1
 * and the user guide at 2. TabGuideFragment casts the pages at 0 and 2, so the order is fixed.
 */
public class TabsPagerGuideAdapter extends FragmentPagerAdapter {

    Context context;

    public TabsPagerGuideAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a fragment depending on the position
        switch (position) {
            case 0:
                return WorkoutListGuideFragment.newInstance();
            case 1:
                return new EmptyFragment();
            case 2:
                return UserGuideFragment.newInstance();
        }
        // Positions outside 0..2 return null; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public String getPageTitle(int position) {
        // Same tab texts as the main screen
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
