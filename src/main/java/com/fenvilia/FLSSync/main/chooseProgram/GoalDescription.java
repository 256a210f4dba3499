/*
 * Shows descriptions for the two goals of the program passed in the "program" extra; programs
 * other than vitality and physique leave the layout's default text.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class GoalDescription extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goal_description);

        int program = getIntent().getIntExtra("program", 0);
        TextView goal1 = findViewById(R.id.goal1Description);
        TextView goal2 = findViewById(R.id.goal2Description);

        // The pairs follow GoalActivity's button order: well-being before pain relief, and fat
        // loss before muscle mass.
        if(program == R.string.vitalityName){
            goal1.setText(R.string.wellBeingDescription);
            goal2.setText(R.string.painReliefDescription);
        }else if (program == R.string.physiqueName){
            goal1.setText(R.string.fatLossDescription);
            goal2.setText(R.string.muscleMassDescription);
        }
    }
}
