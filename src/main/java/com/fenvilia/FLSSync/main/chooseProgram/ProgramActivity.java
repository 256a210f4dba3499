/*
 * Lets the user pick a program type and starts the next setup screen for it. The three program
 * buttons share this activity as their click listener and are told apart by view id. Physique and
 * vitality open GoalActivity and the custom program opens FrequencyActivity, each receiving the
 * program name's string resource id as an int extra. The read-more button opens ProgramDescription
 * with no extras. No path calls finish, so this screen stays underneath the next one.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class ProgramActivity extends AppCompatActivity implements View.OnClickListener {
	String savedUserId;
	String email;
    Boolean tutorialNeeded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        // Read with a default of false and passed unchanged to whichever screen comes next.
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);
		setContentView(R.layout.choose_program);
		Button choosePhysique = (Button) findViewById(R.id.choosePhysique);
		Button chooseVitality = (Button) findViewById(R.id.chooseVitality);
		Button chooseMyProgram = (Button) findViewById(R.id.chooseMyProgram);
        Button readMore = (Button)  findViewById(R.id.readMore);
        choosePhysique.setOnClickListener(this);
		chooseVitality.setOnClickListener(this);
		chooseMyProgram.setOnClickListener(this);
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (getApplicationContext(), ProgramDescription.class);
                startActivity(intent);
            }
        });
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.choosePhysique:
			intent = new Intent (getApplicationContext(), GoalActivity.class);
            // The resource id itself is sent, not its text; later screens compare the int against
            // string resource ids.
            intent.putExtra("programName", R.string.physiqueName);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("email", email);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
			break;
		case R.id.chooseVitality:
			intent = new Intent (getApplicationContext(), GoalActivity.class);
			intent.putExtra("programName", R.string.vitalityName);
			intent.putExtra("email", email);
			intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
			break;
		case R.id.chooseMyProgram:
			// This path forwards savedUserId and tutorialNeeded but not email.
			intent = new Intent (getApplicationContext(), FrequencyActivity.class);
            intent.putExtra("programName", R.string.customProgramName);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
			break;
		// Any other view using this listener does nothing.
		default:
			break;
		}
	}
}
