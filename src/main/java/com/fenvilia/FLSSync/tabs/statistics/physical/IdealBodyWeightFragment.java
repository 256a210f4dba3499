/*
 * Child fragment of StatsPhysicalFragment whose one button opens IdealBodyWeightDialog. On click
 * it reads the birth day, month and year, the weight and the latest body fat from the parent
 * fragment's views and fields. It requires a complete birth date and a chosen sex, computes age
 * with Common.calculateAge and passes everything to the dialog as Intent extras. Those extras use
 * the same keys the dialog reads in its onCreate.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;

public class IdealBodyWeightFragment extends Fragment implements View.OnClickListener {

    /**
     * Factory with no arguments; all inputs are read from the parent fragment at click time.
     */
    public static IdealBodyWeightFragment newInstance() {

        return new IdealBodyWeightFragment();
    }

    String savedUserId;
    String savedWeight;
    String savedBirthDay;
    String savedBirthMonth;
    String savedBirthYear;
    String savedGender;
    Double lastPercentage;

    ApplicationFLS application;

    public IdealBodyWeightFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // application comes from the parent fragment's activity, so this fragment expects to be
        // hosted as a child fragment.
        Fragment parentFragment = getParentFragment();
        Activity parentActivity = null;
        if (parentFragment != null) {
            parentActivity = parentFragment.getActivity();
        }
        this.application = (ApplicationFLS)parentActivity.getApplication();
        View view = inflater.inflate(R.layout.ideal_weight_fragment, container, false);
        Button showFragmentBtn = view.findViewById(R.id.openIdealWeight);
        showFragmentBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the parent is a StatsPhysicalFragment. Null text is turned into an
        // empty string, so the emptiness check below covers both cases.
        StatsPhysicalFragment parentFragment = (StatsPhysicalFragment) getParentFragment();
        Editable editableDay;
        editableDay = parentFragment.userDayView.getText();
        this.savedBirthDay = editableDay != null ? editableDay.toString() : "";

        Editable editableMonth;
        editableMonth = parentFragment.userMonthView.getText();
        this.savedBirthMonth = editableMonth != null ? editableMonth.toString() : "";

        Editable editableYear;
        editableYear = parentFragment.userYearView.getText();
        this.savedBirthYear = editableYear != null ? editableYear.toString() : "";

        // Passed on as is. The dialog treats 0.0 as no value and leaves its percentage box empty.
        this.lastPercentage = parentFragment.latestBodyFat;

        // All three birth fields must be non-empty before sex is checked or any number is parsed.
        if (savedBirthDay != null && !savedBirthDay.equals("") && savedBirthMonth != null && !savedBirthMonth.equals("") && savedBirthYear != null && !savedBirthYear.equals(""))
        {
            if (StatsPhysicalFragment.gender == null)
            {
                Toast.makeText(this.getContext(), "Please select your gender first.", Toast.LENGTH_LONG).show();
                return;
            }
            Editable editableWeight = parentFragment.userWeightView.getText();
            this.savedWeight = editableWeight != null ? editableWeight.toString() : "";
            // Sex comes from a static field on StatsPhysicalFragment rather than from the parent
            // instance. It must be "M" or "F" for the dialog's table lookup to find a row; with
            // none chosen the dialog is not opened.
            this.savedGender = StatsPhysicalFragment.gender;
            // The day, month and year strings are parsed as plain integers. Month 3, for example,
            // becomes Calendar month index 2 below.
            Integer bDay = Integer.parseInt(savedBirthDay);
            Integer bMonth = Integer.parseInt(savedBirthMonth);
            Integer bYear = Integer.parseInt(savedBirthYear);
            Calendar birthDate = Calendar.getInstance();
            // Calendar months are zero-based
            birthDate.set(bYear, bMonth - 1, bDay);
            // Whole-year age, which the dialog rounds down to a decade between 20 and 60.
            Integer age = Common.calculateAge(birthDate);

            // The extra names must match the getXxxExtra keys in IdealBodyWeightDialog.onCreate. A
            // mismatch makes the dialog fall back to its defaults.
            Intent intent = new Intent(this.getContext(), IdealBodyWeightDialog.class);
            intent.putExtra("savedWeight", this.savedWeight);
            intent.putExtra("savedAge", age);
            intent.putExtra("savedGender", this.savedGender);
            intent.putExtra("savedUserId", this.savedUserId);
            intent.putExtra("lastPercentage", lastPercentage);
            this.startActivity(intent);
        }
        else
        {
            // Shown when any of day, month or year is empty; the dialog is not opened.
            CharSequence text = "Please input birth date first.";
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(this.getContext(), text, duration);
            toast.show();
        }

    }
}
