/*
 * Shows a button that opens the body fat dialog once the parent statistics screen has a birth date
 * and a gender, passing weight, computed age, gender and user id as extras. When the dialog
 * returns, the body fat and weight are copied back into the parent fragment. A men's or women's
 * achievement level is then granted from the body fat value. State is shared through the parent's
 * views and fields and the static gender on StatsPhysicalFragment.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;

public class BodyPercentageFragment extends Fragment implements View.OnClickListener {

    public static BodyPercentageFragment newInstance() {
        return new BodyPercentageFragment();
    }

    ApplicationFLS application;

    String savedWeight;
    String savedBirthDay;
    String savedBirthMonth;
    String savedBirthYear;
    String savedGender;
    String savedUserId;

    Button openDialog;
    View rootView;
    StatsPhysicalFragment statsPhysicalFragment;
    Boolean contentVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application and the parent are both reached through getParentFragment, so this
        // fragment must be nested inside a StatsPhysicalFragment or the cast fails.
        application = (ApplicationFLS) getParentFragment().getActivity().getApplication();
        statsPhysicalFragment = (StatsPhysicalFragment) getParentFragment();

        rootView = inflater.inflate(R.layout.body_percentage_fragment, container, false);
        openDialog = (Button) rootView.findViewById(R.id.openBodyFatDialog);
        openDialog.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // The birth date is read again from the parent's fields on every click, so edits made
        // since the last click are used.
        Editable editableDay = ((StatsPhysicalFragment) getParentFragment()).userDayView.getText();
        savedBirthDay = (editableDay != null ? editableDay.toString() : "");
        Editable editableMonth = ((StatsPhysicalFragment) getParentFragment()).userMonthView.getText();
        savedBirthMonth = (editableMonth != null ? editableMonth.toString() : "");
        Editable editableYear = ((StatsPhysicalFragment) getParentFragment()).userYearView.getText();
        savedBirthYear = (editableYear != null ? editableYear.toString() : "");


        //body percentage can be only calculated if the birth date is specified because it is needed for calculation
        if (savedBirthDay == null || savedBirthDay.equals("") ||
                savedBirthMonth == null || savedBirthMonth.equals("") ||
                savedBirthYear == null || savedBirthYear.equals("")) {

            Toast.makeText(getContext(), "Please input birth date first.", Toast.LENGTH_LONG).show();
        } else if (StatsPhysicalFragment.gender == null) {
            Toast.makeText(getContext(), "Please select your gender first.", Toast.LENGTH_LONG).show();
        } else {

            // The weight may be empty; the dialog then leaves its weight field unfilled.
            Editable editableWeight = ((StatsPhysicalFragment) getParentFragment()).userWeightView.getText();
            savedWeight = (editableWeight != null ? editableWeight.toString() : "");
            savedGender = StatsPhysicalFragment.gender;
            savedUserId = ((StatsPhysicalFragment) getParentFragment()).savedUserId;

            Integer day = Integer.parseInt(savedBirthDay);
            Integer month = Integer.parseInt(savedBirthMonth);
            Integer year = Integer.parseInt(savedBirthYear);

            Calendar savedBirthCal = Calendar.getInstance();
            // Calendar months are zero-based, so a typed month of 3 is set as 2, which is March.
            savedBirthCal.set(year, month - 1, day);
            Integer age = Common.calculateAge(savedBirthCal);

            Intent myIntent = new Intent(getContext(), BodyPercentageDialog.class);
            myIntent.putExtra("savedWeight", savedWeight);
            myIntent.putExtra("savedAge", age);
            myIntent.putExtra("savedGender", savedGender);
            myIntent.putExtra("savedUserId", savedUserId);
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(myIntent, 1);
        }
    }

    //dialog will return to this fragment body fat percentage and weight
    //also if user obtained the required body percentage for achievement, it will be unlocked
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode==1) {
            if(resultCode==Activity.RESULT_OK) {
                String resultWeight = data.getStringExtra("weight");
                // getDoubleExtra yields 0.0 when the dialog sent no body fat value, and the check
                // below keeps that 0.0 from overwriting the parent's value.
                Double resultBodyFatPercentage = data.getDoubleExtra("bodyFat", 0.0);
                if (resultBodyFatPercentage > 0)
                    statsPhysicalFragment.latestBodyFat = resultBodyFatPercentage;
                // Runs on every RESULT_OK once a body fat value is known, so the achievement check
                // can use a body fat value set before this dialog was opened.
                if (statsPhysicalFragment.latestBodyFat != null)
                    checkIfAchievementUnlocked();
                // A null weight means no calculation got past the dialog's input checks; the
                // parent's weight field is then left as it was.
                if (resultWeight != null)
                    statsPhysicalFragment.userWeightView.setText(resultWeight);
            }
        }
    }


    /**
     * Lower body fat earns a higher level. For "M", values under 12, 15 and 18 give levels 3, 2
     * and 1; for any other gender, values under 15, 19 and 23 do. At or above the top limit,
     * nothing is set.
     */
    private void checkIfAchievementUnlocked() {
        Integer achievementLevel = 0;
        // intValue truncates rather than rounds, so 14.99 becomes 14 and earns level 2 for men.
        Integer bodyFatPercentage = statsPhysicalFragment.latestBodyFat.intValue();
        if (StatsPhysicalFragment.gender.equals("M")) {
            if (bodyFatPercentage < 12) {
                achievementLevel = 3;
            } else if (bodyFatPercentage < 15) {
                achievementLevel = 2;
            } else if (bodyFatPercentage < 18) {
                achievementLevel = 1;
            }

            if (achievementLevel > 0)
                application.setAchievement(AchievementType.BODY_FAT_MEN, achievementLevel, savedUserId);
        } else {
            if (bodyFatPercentage < 15) {
                achievementLevel = 3;
            } else if (bodyFatPercentage < 19) {
                achievementLevel = 2;
            } else if (bodyFatPercentage < 23) {
                achievementLevel = 1;
            }

            if (achievementLevel > 0)
                application.setAchievement(AchievementType.BODY_FAT_WOMEN, achievementLevel, savedUserId);
        }
    }
}
