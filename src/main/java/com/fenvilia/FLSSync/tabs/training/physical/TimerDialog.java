/*
 * Edits a rest time in seconds with two pickers of 0 to 59, one for minutes and one for seconds.
 * onCreate splits the incoming seconds across the pickers, and OK joins them back into seconds
 * before formatting them with Common.secondsToTime.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

/**
 * Lets the user set the rest time of one exercise row. It starts from extra "timer" (seconds, may
 * be null) and OK returns RESULT_OK with "timerString" ("m:ss") and the unchanged "position".
 */
public class TimerDialog extends AppCompatActivity {

    NumberPicker minutesPicker;
    NumberPicker secondsPicker;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_dialog);

        Intent intent = getIntent();
        // A missing "position" extra gives -1.
        position = intent.getIntExtra("position", -1);
        // A missing or null timer starts the pickers at 0:00
        int seconds = Math.max(intent.getIntExtra("timer", 0), 0);

        minutesPicker = findViewById(R.id.timerMinutes);
        secondsPicker = findViewById(R.id.timerSeconds);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        // Minutes are capped at 59, but seconds keep their remainder, so 3725 seconds shows as
        // 59:05 and not 62:05.
        minutesPicker.setValue(Math.min(seconds / 60, 59));
        secondsPicker.setValue(seconds % 60);

        Button okButton = findViewById(R.id.timerOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 2 minutes and 30 seconds give 150 seconds. The largest value is
                // 3599.
                int time = minutesPicker.getValue() * 60 + secondsPicker.getValue();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("timerString", Common.secondsToTime(time));
                resultIntent.putExtra("position", position);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        Button cancelButton = findViewById(R.id.timerCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no result Intent, so no time or position comes back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
