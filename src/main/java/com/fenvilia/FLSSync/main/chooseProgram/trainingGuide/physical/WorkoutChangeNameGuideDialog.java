/*
 * Shows the change-name layout as a brief screen in the guide and closes itself after a fixed
 * delay, reporting RESULT_CANCELED with an empty result Intent to any caller.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class WorkoutChangeNameGuideDialog extends AppCompatActivity {
    EditText workoutNameChangedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("workoutName");

        setContentView(R.layout.workout_change_name_layout);


        // close the dialog automatically after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();

                // Runs 3000 ms after onCreate; the only result ever set is a cancel, so no caller
                // gets a name back from here.
                setResult(RESULT_CANCELED, result);

                finish();

            }
        }, 3000);

    }

}
