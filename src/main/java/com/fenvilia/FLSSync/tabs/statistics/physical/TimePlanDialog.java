/*
 * Shows a form where the user enters a weight-loss amount, picks a start date and an intensity,
 * then computes a target date on button press. onCreate wires the views, sets the picker to today
 * and hides the result rows. onClick validates the input, then calculateTimePlan writes the date
 * and showFields reveals it. The result TextView field is assigned only inside showFields, so the
 * hidden-state call in onCreate must run before any calculation.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;

public class TimePlanDialog extends AppCompatActivity implements View.OnClickListener {
    String savedUserId;
    EditText weightLoss;
    DatePicker startDate;
    Spinner intensityLevel;

    TextView timePlanValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the extra name used by TimePlanFragment.
        savedUserId = getIntent().getStringExtra("savedUserId");
        setContentView(R.layout.time_plan_dialog);
        weightLoss = findViewById(R.id.timePlanFatLossValue);
        weightLoss.setSelectAllOnFocus(true);
        startDate = findViewById(R.id.timePlanStartDateValue);
        intensityLevel = findViewById(R.id.intensityValue);
        // DatePicker and Calendar both count months from zero, so the values pass through
        // unchanged; with no listener, the picked date is read only when calculating.
        setCurrentDate();
        showFields(false);
        Button button = (Button) findViewById(R.id.calculateTimePlan);
        button.setOnClickListener(this);
    }

    private void setCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        startDate.init(year, month, day, null);
    }

    private void showFields(boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        TextView goal = (TextView) findViewById(R.id.timePlanGoalLabel);
        timePlanValue = (TextView) findViewById(R.id.timePlanGoalValue);
        goal.setVisibility(visibility);
        timePlanValue.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: empty goal, then no intensity
        // selected, then a goal that does not parse as a number.
        if (weightLoss.getText() == null || weightLoss.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please input your weight loss goal.", Toast.LENGTH_LONG).show();
        } else if (intensityLevel.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            Toast.makeText(getApplicationContext(), "Please select your intensity level.", Toast.LENGTH_LONG).show();
        } else {
            try {
                calculateTimePlan();
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "Please input a valid weight loss goal.", Toast.LENGTH_LONG).show();
                // Returning here skips showFields(true), so unparsable input changes no
                // visibility.
                return;
            }
            showFields(true);
        }
    }

    private void calculateTimePlan() {
        Double goal = Double.parseDouble(weightLoss.getText().toString());
        // Spinner position 0 maps to intensity 1, so a later position shortens the plan.
        int level = intensityLevel.getSelectedItemPosition() + 1;
        Calendar start = Calendar.getInstance();
        // Calendar.getInstance keeps the current time of day; only the date fields are replaced.
        start.set(startDate.getYear(), startDate.getMonth(), startDate.getDayOfMonth());
        // Days = goal / level * 30, truncated by intValue: goal 1.1 at level 2 gives 16.5, so 16
        // days are added.
        Double trainingDays = (goal / level) * 30;
        start.add(Calendar.DATE, trainingDays.intValue());
        String goalDate = Common.getCalendarToString(start).toString();
        timePlanValue.setText(goalDate);
    }

}
