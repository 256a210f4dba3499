/*
 * Takes the user's experience level and decides whether a training frequency must still be asked.
 * For some combinations it forwards every choice to FrequencyActivity. For the others it picks the
 * frequency itself, confirms, saves through saveUserData, and routes to a setup screen or the
 * workout. The fields filled from the intent and in onClick are shared with the dialog handler and
 * saveUserData, so onClick must set experienceName and frequency before the dialog can save.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutNew;
import com.fenvilia.FLSSync.util.Common;

import java.util.Map;

public class ExperienceActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * programName, goalName and experienceName hold string resource ids, not indexes, and are
     * compared against R.string constants.
     */
    int programName;
    int goalName;
    int experienceName;
    /**
     * Set only on the branch that skips FrequencyActivity, where it is always 3 or 4.
     */
    int frequency;
    String email;
    String savedUserId;
    ApplicationFLS application;
    Database database;
    boolean tutorialNeeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        programName = intent.getIntExtra("programName", 0);
        goalName = intent.getIntExtra("goalName", 0);
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);

        setContentView(R.layout.choose_experience);

        Button experience1 = findViewById(R.id.chooseBeginner);
        Button experience2 = findViewById(R.id.chooseIntermediate);
        Button experience3 = findViewById(R.id.chooseAdvanced);
        Button experience4 = findViewById(R.id.chooseExperienced);

        experience1.setOnClickListener(this);
        experience2.setOnClickListener(this);
        experience3.setOnClickListener(this);
        experience4.setOnClickListener(this);

        application =((ApplicationFLS)getApplication());
    }

    @Override
    public void onClick(View v) {
        // Reset first, so an unrecognised view id leaves 0 and saveUserData then skips the
        // experience key.
        experienceName = 0;

        switch (v.getId()){
            case R.id.chooseBeginner: experienceName = R.string.beginnerName; break;
            case R.id.chooseIntermediate: experienceName = R.string.intermediateName; break;
            case R.id.chooseAdvanced: experienceName = R.string.advancedName; break;
            case R.id.chooseExperienced: experienceName = R.string.experiencedName; break;
        }

        // FrequencyActivity is asked only for non-power programs whose goal is not muscle mass,
        // unless the goal is energy or fat loss with experienced level. For example, fat loss with
        // beginner goes to the frequency screen, while fat loss with experienced generates
        // directly.
        if(programName != R.string.powerName && (goalName != R.string.muscleMassName && (goalName != R.string.energyName && goalName != R.string.fatLossName || experienceName != R.string.experiencedName))){
            Intent intent = new Intent(getApplicationContext(), FrequencyActivity.class);
            intent.putExtra("programName", programName);
            intent.putExtra("goalName", goalName);
            intent.putExtra("experienceName", experienceName);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("email", email);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
        }else{
            // Power program: beginner trains 3 times a week, every other level 4.
            if(programName == R.string.powerName){
                frequency = experienceName == R.string.beginnerName ? 3 : 4;
            }else{
                // Fat loss and energy arrive here only at experienced level, and both get 3.
                if(goalName == R.string.fatLossName){
                    frequency = 3;
                }else if (goalName == R.string.energyName){
                    frequency = 3;
                }else{
                    // Remaining case is muscle mass: experienced gets 4, every other level 3.
                    frequency = experienceName == R.string.experiencedName ? 4 : 3;
                }
            }

            new AlertDialog.Builder(ExperienceActivity.this)
                    .setTitle("Generating new training")
                    .setMessage("Selected options will be stored and training will be generated. Are you sure you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                                saveUserData();

                                Intent intent;
                                // Power, or muscle mass at beginner level, goes first to
                                // MaxLoadsInput, and muscle mass at experienced level goes to
                                // MuscleGroupsOrder. Both receive tutorialNeeded so the guide can
                                // still be shown later; every other combination goes straight to
                                // the guide or the workout.
                                if(programName == R.string.powerName || (goalName == R.string.muscleMassName && experienceName == R.string.beginnerName)){
                                    intent = new Intent(getApplicationContext(), MaxLoadsInput.class);
                                    intent.putExtra("tutorialNeeded", tutorialNeeded);
                                }else{
                                    if(goalName == R.string.muscleMassName && experienceName == R.string.experiencedName){
                                        intent = new Intent(getApplicationContext(), MuscleGroupsOrder.class);
                                        intent.putExtra("tutorialNeeded", tutorialNeeded);
                                    }else if(tutorialNeeded){
                                        intent = new Intent(getApplicationContext(), TrainingGuideActivity.class);
                                        intent.putExtra("isNewWorkout", true);
                                    }else{
                                        intent = new Intent(getApplicationContext(), WorkoutNew.class);
                                    }
                                }

                                intent.putExtra("savedUserId", savedUserId);
                                intent.putExtra("email", email);
                                intent.putExtra("programName", programName);
                                intent.putExtra("goalName", goalName);
                                intent.putExtra("experienceName", experienceName);
                                // The frequency is sent under the key "frequencyId", the same key
                                // FrequencyActivity and ExerciseNumberActivity use.
                                intent.putExtra("frequencyId", frequency);

                                startActivity(intent);
                                // Finishing only after a successful save leaves this screen open
                                // for another try when saving fails.
                                finish();
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Error generating training, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //nothing to do
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the choices to the user document, pushes it, and sets the local flag. A
     * CouchbaseLiteException is rethrown, so the caller shows its error and stays on this screen.
     */
    public void saveUserData(){
        database = application.getUserDatabaseInstance();

        final Document document = database.getDocument(savedUserId);

        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("program", getString(programName));
                    // Ids of 0 are skipped, so a missing goal or experience keeps the stored value
                    // instead of overwriting it.
                    if(goalName != 0){
                        properties.put("goal", getString(goalName));
                    }
                    if(experienceName != 0){
                        properties.put("experience", getString(experienceName));
                    }
                    // Always true here, because the dialog that calls this method exists only
                    // after frequency was set to 3 or 4.
                    if(frequency != 0){
                        properties.put("frequency", frequency);
                    }
                    properties.put("isProgramSelected", true);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            // The push happens only after the local update succeeded, so a failed update pushes
            // nothing.
            application.pushUserDataOnly(savedUserId);
            SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = userData.edit();
            editor.putBoolean("isProgramSelected", true);
            editor.apply();

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
