/*
 * Reads birth date, height, weight, gender and latest body fat from the parent
 * StatsPhysicalFragment when the open button is clicked. Birth date, height and gender must be
 * filled in first, while weight may be empty. It then computes the age and starts MealPlanDialog
 * with the values as intent extras.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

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
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;

public class MealPlanFragment extends Fragment implements View.OnClickListener {
    /**
     * Application core.
     */
    ApplicationFLS application;

    /**
     * Text inputted by user.
     */
    String savedWeight;
    String savedBirthDay;
    String savedBirthMonth;
    String savedBirthYear;
    String savedHeight;
    String savedGender;
    String savedUserId;

    /**
     * Taken from the parent's latestBodyFat on each click and forwarded as-is.
     */
    Double lastPercentage;

    /**
     * Creates a new instance of the meal plan fragment.
     *
     * @return Meal plan fragment instance.
     */
    public static MealPlanFragment newInstance() {
        return new MealPlanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires this fragment to be nested in a parent fragment that is attached to an
        // activity.
        application = (ApplicationFLS) this.getParentFragment().getActivity().getApplication();

        View view = inflater.inflate(R.layout.meal_plan_fragment, container, false);

        Button openMealPlan = view.findViewById(R.id.openMealPlan);
        openMealPlan.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Values are read fresh on every click, so edits in the parent show up without reopening
        // this fragment. The parent must be a StatsPhysicalFragment.
        Editable editableDay = ((StatsPhysicalFragment) getParentFragment()).userDayView.getText();
        savedBirthDay = (editableDay != null) ? editableDay.toString() : "";

        Editable editableMonth = ((StatsPhysicalFragment) getParentFragment()).userMonthView.getText();
        savedBirthMonth = (editableMonth != null) ? editableMonth.toString() : "";

        Editable editableYear = ((StatsPhysicalFragment) getParentFragment()).userYearView.getText();
        savedBirthYear = (editableYear != null) ? editableYear.toString() : "";

        Editable editableHeight = ((StatsPhysicalFragment) getParentFragment()).userHeightView.getText();
        savedHeight = (editableHeight != null) ? editableHeight.toString() : "";

        lastPercentage = ((StatsPhysicalFragment) getParentFragment()).latestBodyFat;

        // Birth date, height and gender are required here. Weight is not, because the dialog can
        // ask for it.
        if (savedBirthDay == null || savedBirthDay.equals("") || savedBirthMonth == null || savedBirthMonth.equals("") || savedBirthYear == null || savedBirthYear.equals("")) {
            Toast.makeText(getContext(), "Please input birth date first.", Toast.LENGTH_LONG).show();
        }
        else {
            if (savedHeight == null || savedHeight.equals("")) {
                Toast.makeText(getContext(), "Please input your height first.", Toast.LENGTH_LONG).show();
            }
            else if (StatsPhysicalFragment.gender == null) {
                Toast.makeText(getContext(), "Please select your gender first.", Toast.LENGTH_LONG).show();
            }
            else {
                Editable editableWeight = ((StatsPhysicalFragment) getParentFragment()).userWeightView.getText();
                savedWeight = (editableWeight != null) ? editableWeight.toString() : "";

                // Gender lives in a static field of StatsPhysicalFragment, not in a view.
                savedGender = StatsPhysicalFragment.gender;

                Integer bDay = Integer.parseInt(savedBirthDay);
                Integer bMonth = Integer.parseInt(savedBirthMonth);
                Integer bYear = Integer.parseInt(savedBirthYear);
                Calendar birthDate = Calendar.getInstance();
                // Calendar months are zero-based, so 15/3/1990 becomes set(1990, 2, 15).
                birthDate.set(bYear, bMonth - 1, bDay);

                Integer age = Common.calculateAge(birthDate);

                // The extra keys must match the ones MealPlanDialog.onCreate reads, or the dialog
                // falls back to null, 0 or 0.0.
                Intent intent = new Intent(getContext(), MealPlanDialog.class);
                intent.putExtra("savedWeight", savedWeight);
                intent.putExtra("savedHeight", savedHeight);
                intent.putExtra("lastPercentage", lastPercentage);
                intent.putExtra("savedAge", age);
                intent.putExtra("savedGender", savedGender);
                intent.putExtra("savedUserId", savedUserId);

                startActivity(intent);
            }
        }
    }
}
