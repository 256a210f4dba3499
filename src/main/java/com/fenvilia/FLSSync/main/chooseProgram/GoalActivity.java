/*
 * Shows the two goals offered for the chosen program and sends the user on to the next step.
 * onCreate maps each goal button to a string resource id depending on the program and labels the
 * button with it. onClick sends the vitality second goal straight to FrequencyActivity and every
 * other choice to ExperienceActivity. The read-more button opens GoalDescription for the same
 * program.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class GoalActivity extends AppCompatActivity implements View.OnClickListener{

    int programName;
    /**
     * String resource ids of the goals behind the two buttons. They stay 0 for programs other than
     * physique and vitality.
     */
    int goal1Name;
    int goal2Name;
    String email;
    Boolean tutorialNeeded;
    String savedUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_goal);

        Intent intent = getIntent();
        programName = intent.getIntExtra("programName", 0);
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);

        Button goal1 = findViewById(R.id.chooseGoal1);
        Button goal2 = findViewById(R.id.chooseGoal2);
        Button readMore = findViewById(R.id.readMoreGoals);

        // The text and the stored id come from the same resource, so what the user sees matches
        // what is forwarded.
        if(programName == R.string.physiqueName){
            goal1Name = R.string.fatLossName;
            goal1.setText(R.string.fatLossName);
            goal2Name = R.string.muscleMassName;
            goal2.setText(R.string.muscleMassName);
        }else if(programName == R.string.vitalityName){
            goal1Name = R.string.energyName;
            goal1.setText(R.string.energyName);
            goal2Name = R.string.noPainName;
            goal2.setText(R.string.noPainName);
        }

        goal1.setOnClickListener(this);
        goal2.setOnClickListener(this);

        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GoalDescription reads the program under the key "program", not "programName".
                Intent intent = new Intent(getApplicationContext(), GoalDescription.class);
                intent.putExtra("program", programName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(final View v) {

        // The vitality second goal is no pain, which skips the experience step and goes straight
        // to frequency selection.
        if(v.getId() == R.id.chooseGoal2 && programName == R.string.vitalityName) {
            Intent intent = new Intent(getApplicationContext(), FrequencyActivity.class);
            intent.putExtra("programName", programName);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("email", email);
            intent.putExtra("goalName", goal2Name);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getApplicationContext(), ExperienceActivity.class);
            intent.putExtra("programName", programName);
            // The pressed button decides which stored goal id is forwarded to ExperienceActivity.
            intent.putExtra("goalName", v.getId() == R.id.chooseGoal1 ? goal1Name : goal2Name);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("email", email);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
        }
    }
}
