package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvilia.FLSSync.tabs.TabsPagerAdapter;

/**
 * Guide copy of the main tabs, with their tab texts: the workout list guide at position 0, an empty
 * statistics page at 1 and the user guide at 2. TabGuideFragment casts the pages at 0 and 2, so the
 * order is fixed.
 */
public class TabsPagerGuideAdapter extends TabsPagerAdapter {

    public TabsPagerGuideAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, context);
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
}
