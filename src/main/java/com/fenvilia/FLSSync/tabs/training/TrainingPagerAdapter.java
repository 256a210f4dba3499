package com.fenvilia.FLSSync.tabs.training;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutList;

/**
 * Supplies the two training pages, physical at position 0 and mental at 1; getItem, getPageTitle
 * and getCount must agree on this order and count.
 */
public class TrainingPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public TrainingPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a fragment depending on the position
        switch (position) {
            case 0:
                return WorkoutList.newInstance();
            case 1:
                return MentalTrainingFragment.newInstance();
        }
        // Positions outside 0 and 1 return null; getCount keeps the pager within that range.
        return null;
    }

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
