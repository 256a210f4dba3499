/*
 * Supplies the venture pager with three pages in fixed order, Fasting, Workout and Meditation,
 * each a new VentureFragment told its type through the "ventureType" argument, plus matching page
 * titles. getCount keeps the pager to indexes 0 to 2.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvilia.FLSSync.R;

public class VenturePagerAdapter extends FragmentPagerAdapter {

    Context context;
    boolean isAdmin = false;


    public VenturePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        SharedPreferences savedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        isAdmin = savedPreferences.getBoolean("isAdmin",false);
    }

    /**
     * Passes the enum constant's name, which VentureFragment turns back with valueOf. Page order
     * is set here, not by the enum, whose declaration lists Meditation before Workout.
     */
    @Override
    public Fragment getItem(int fragmentIndex) {
        Bundle bundle;
        Fragment fragment;
        switch(fragmentIndex) {
            case 0:
                bundle = new Bundle();
                bundle.putString("ventureType", VentureType.Fasting.name());
                fragment = new VentureFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                bundle = new Bundle();
                bundle.putString("ventureType", VentureType.Workout.name());
                fragment = new VentureFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 2:
                bundle = new Bundle();
                bundle.putString("ventureType", VentureType.Meditation.name());
                fragment = new VentureFragment();
                fragment.setArguments(bundle);
                return fragment;
            default:break;
        }
        // Reached only for an index outside 0 to 2, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Titles follow the same index order as getItem.
     */
    @Override
    public String getPageTitle(int position) {
        switch(position) {
            case 0:
                return context.getString(R.string.fastingVenture);
            case 1:
                return context.getString(R.string.workoutVenture);
            case 2:
                return context.getString(R.string.meditationVenture);
            default:break;
        }
        return null;
    }
}
