/*
 * Shows the first splash layout, then pauses 1.5 seconds on a background thread before opening the
 * second loading screen. It finishes itself afterwards, so pressing back does not return here.
 */
package com.fenvilia.FLSSync.main.loading;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class LoadingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        Thread background = new Thread() {
            public void run() {
                try {

                    super.run();
                    sleep(1500);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // This runs in finally, so the app still moves on to the next screen even if
                    // the sleep is interrupted or throws.
                    Intent intent = new Intent(LoadingActivity.this, LoadingActivityTwo.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        background.start();
    }
}
