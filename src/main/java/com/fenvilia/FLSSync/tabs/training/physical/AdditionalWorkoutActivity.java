package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

/**
 * Asks for the name and the date of an extra workout. OK returns RESULT_OK with "workoutName",
 * "scheduled_year", "scheduled_month" (0-based, as the DatePicker gives it) and "scheduled_day";
 * Cancel returns RESULT_CANCELED.
 */
public class AdditionalWorkoutActivity extends AppCompatActivity {

    EditText workoutNameText;
    DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_workout);

        workoutNameText = findViewById(R.id.additionalWorkoutName);
        // The DatePicker opens on today
        datePicker = findViewById(R.id.additionalWorkoutDate);

        Button okButton = findViewById(R.id.additionalWorkoutOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String workoutName = workoutNameText.getText().toString().trim();
                // The list shows the name, so it may not be empty
                if (workoutName.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.workoutNameMissing, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Commits a value typed into the picker's spinners
                datePicker.clearFocus();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("workoutName", workoutName);
                resultIntent.putExtra("scheduled_year", datePicker.getYear());
                resultIntent.putExtra("scheduled_month", datePicker.getMonth());
                resultIntent.putExtra("scheduled_day", datePicker.getDayOfMonth());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.additionalWorkoutCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
