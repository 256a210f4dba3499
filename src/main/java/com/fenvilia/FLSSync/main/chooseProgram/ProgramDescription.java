/*
 * Shows the fixed program description layout opened by the chooser's read-more button; it reads no
 * extras and keeps no state.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class ProgramDescription extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_description);
    }
}
