/*
 * Hosts the physical training guide: it reads the launch extras, shows a progress bar with a
 * percentage label, and swaps guide step fragments in and out of one holder view. On a fresh start
 * it opens WorkoutDetailGuideFragment, and skipToWorkoutList and skipToWorkoutDetailLastStep
 * replace whatever step is showing. The step fragments drive the shared skip, next and previous
 * buttons and call setProgressBar and finishTutorial. The back key never pops those fragment
 * transactions, because onBackPressed is overridden without calling the base method.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutNew;

public class TrainingGuideActivity extends AppCompatActivity {

    /**
     * Kept whole so finishTutorial can forward every launch extra to the next screen.
     */
    Bundle extras;
    Button skipTutorial;
    FloatingActionButton next;
    FloatingActionButton previous;
    TextView guideProgressPercentage;
    ProgressBar progressBar;
    /**
     * Read once in onCreate; it decides whether back is refused with a toast or returns to the
     * user page.
     */
    boolean isNewWorkout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        isNewWorkout = extras.getBoolean("isNewWorkout");
        setContentView(R.layout.training_guide);

        skipTutorial = findViewById(R.id.skipPhysicalTutorial);
        next = findViewById(R.id.nextPhysical);
        previous = findViewById(R.id.previousPhysical);
        guideProgressPercentage = findViewById(R.id.guideProgressPercentage);
        progressBar = findViewById(R.id.progressBar);
        // Starts the bar and label at zero before any step sets its own value.
        setProgressBar(0);


        // The tour opens on the workout detail step. A re-created activity keeps the step
        // fragment its fragment manager restored.
        if (savedInstanceState == null) {
            skipToWorkoutDetail();
        }

    }



    public void skipToWorkoutList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        TabGuideFragment fragment = new TabGuideFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each switch adds a transaction to the back stack, and it stays there because the back
        // key is handled in onBackPressed instead.
        fragmentTransaction.replace(R.id.workoutDetailGuideHolder, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void skipToWorkoutDetail(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The true or false flag passed to newInstance is the only difference between this and
        // skipToWorkoutDetailLastStep.
        WorkoutDetailGuideFragment instance = WorkoutDetailGuideFragment.newInstance(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.workoutDetailGuideHolder, instance);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void skipToWorkoutDetailLastStep(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        WorkoutDetailGuideFragment instance = WorkoutDetailGuideFragment.newInstance(false);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.workoutDetailGuideHolder, instance);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }



    /**
     * Passes all original extras on. isNewWorkout picks WorkoutNew or TabActivity, which a replay
     * returns to on the user page it came from. This activity is not finished here.
     */
    protected void finishTutorial(){
        Intent intent;


                if (extras.getBoolean("isNewWorkout")) {
                    intent = new Intent(getApplicationContext(), WorkoutNew.class);
                } else {
                    intent = new Intent(getApplicationContext(), TabActivity.class);
                    intent.putExtra("selectedPage", "user");
                }
                intent.putExtras(extras);
                startActivity(intent);

    }


    /**
     * Sets the bar and label together; for 85 the label reads "85 %".
     */
    protected void setProgressBar(int progress){
        progressBar.setProgress(progress);
        guideProgressPercentage.setText(progress+" %");
    }

    @Override
    public void onBackPressed() {

        // While a new workout is being generated, the back key only shows a toast and the activity
        // stays.
        if (isNewWorkout) {
            Toast.makeText(getApplicationContext(), "You cannot go back because training is being generated.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), TabActivity.class);
            intent.putExtra("selectedPage", "user");
            // Opens the user page of TabActivity in a new task and finishes this guide, so leaving
            // by back abandons the tour.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }
}
