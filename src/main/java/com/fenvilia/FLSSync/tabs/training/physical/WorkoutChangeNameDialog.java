package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

/**
 * Renames a workout of WorkoutList. OK returns RESULT_OK with the new "workoutName" and the
 * unchanged "position" and "isCompleted". Cancel and Back return no Intent, because WorkoutList
 * reads any returned data without checking the result code.
 */
public class WorkoutChangeNameDialog extends AppCompatActivity {
    EditText workoutNameChangedText;
    int position;
    boolean isCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        isCompleted = intent.getBooleanExtra("isCompleted", false);
        String workoutName = intent.getStringExtra("workoutName");

        setContentView(R.layout.workout_change_name_dialog);

        // start from the current name
        workoutNameChangedText = findViewById(R.id.workoutNameChangedText);
        if (workoutName != null) {
            workoutNameChangedText.setText(workoutName);
            workoutNameChangedText.setSelection(workoutName.length());
        }

        Button okButton = findViewById(R.id.workoutNameChangeOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = workoutNameChangedText.getText().toString().trim();
                // The list shows the name, so it may not be empty
                if (newName.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.workoutNameMissing, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent result = new Intent();
                result.putExtra("workoutName", newName);
                result.putExtra("position", position);
                result.putExtra("isCompleted", isCompleted);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.workoutNameChangeCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Intent, so WorkoutList changes nothing
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

}
