/*
 * Shows a user's mental training statistics. After inflating its layout, onCreateView calls
 * fillData. fillData picks a lookup key from the "userData" preferences, asks ApplicationFLS for
 * the stored totals and writes the count, total time and two averages into four TextViews. When no
 * totals come back, every field shows zero instead. fillData uses the activity and the text views,
 * so it must run after onCreateView has set them.
 */
package com.fenvilia.FLSSync.tabs.statistics.mental;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

public class StatsMentalFragment extends Fragment {
    public static final String STATISTICS_MENTAL_DATA = "statisticsMentalData";

    ApplicationFLS application;

    String savedUserId;
    TextView allMentalTrainings;
    TextView overallMentalTrainingTime;
    TextView averageMindfulness;
    TextView averageRelaxation;

    public static StatsMentalFragment newInstance() {
        return new StatsMentalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (ApplicationFLS) getActivity().getApplication();
        View v = inflater.inflate(R.layout.mental_statistics, container, false);

        allMentalTrainings = (TextView) v.findViewById(R.id.allMentalTrainingsValue);
        overallMentalTrainingTime = (TextView) v.findViewById(R.id.overallMentalTrainingTimeValue);
        averageMindfulness = (TextView) v.findViewById(R.id.averageMindfulnessValue);
        averageRelaxation = (TextView) v.findViewById(R.id.averageRelaxationValue);

        fillData();

        return v;
    }

    public void fillData() {
        SharedPreferences settings = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        savedUserId = settings.getString("savedUserId", null);
        String email = settings.getString("email", null);
        String userEmail;

        // The saved user id is the lookup key when it is present and non-empty; otherwise
        // the stored email is used, which is null when that preference is missing too.
        if (savedUserId != null && !savedUserId.equals("")) {
            userEmail = savedUserId;
        } else {
            userEmail = email;
        }

        // The lookup can return null; that case falls to the else branch below, which shows zeros.
        StatsMentalData statisticsMentalData = application.getMentalStatisticsFromDb(userEmail);

        if (statisticsMentalData != null) {
            Integer trainingsCount = statisticsMentalData.getAllTrainings();
            // Each average is a total divided by the training count and then rounded to two
            // places; for example, a mindfulness total of 15 over 4 trainings gives 3.75.
            Double averageMindfulness = Common.roundTo2DecimalPlaces((statisticsMentalData.getAllMindfulness().doubleValue() / trainingsCount));
            Double averageRelaxation = Common.roundTo2DecimalPlaces((statisticsMentalData.getAllRelaxation().doubleValue() / trainingsCount));

            allMentalTrainings.setText(trainingsCount.toString());
            // The overall time is truncated to an int before formatting, so for example 90.7
            // becomes 90.
            overallMentalTrainingTime.setText(Common.parseDurationToString(statisticsMentalData.getOverallTime().intValue()));
            // These locals share names with the TextView fields, so "this." is needed to reach the
            // views.
            this.averageRelaxation.setText(averageRelaxation.toString());
            this.averageMindfulness.setText(averageMindfulness.toString());
        } else {
            allMentalTrainings.setText("0");
            // The empty state writes the literal "0 hours" instead of going through the duration
            // formatter.
            overallMentalTrainingTime.setText("0" + " hours");
            averageRelaxation.setText("0");
            averageMindfulness.setText("0");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
