/*
 * Asks how many training days a week the user wants and then stores the choice or passes it on.
 * onCreate loads one of three layouts depending on program and goal. onClick reads the frequency
 * from the pressed button's label. Custom programs continue to ExerciseNumberActivity without
 * saving. All other programs confirm in a dialog, call saveUserData, and open the guide or the
 * workout. The fields set in onCreate and onClick are read later by the dialog handler and
 * saveUserData.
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
import androidx.appcompat.widget.AppCompatButton;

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

public class FrequencyActivity extends AppCompatActivity implements View.OnClickListener{

    int programName;
    int goalName;
    int experienceName;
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
        experienceName = intent.getIntExtra("experienceName", 0);
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);

        // Custom programs get six frequency buttons, the no-pain goal three, and every other case
        // two.
        if(programName == R.string.customProgramName){
            setContentView(R.layout.choose_frequency6);

            ((Button) findViewById(R.id.chooseFrequency1)).setOnClickListener(this);
            ((Button) findViewById(R.id.chooseFrequency2)).setOnClickListener(this);
            ((Button) findViewById(R.id.chooseFrequency3)).setOnClickListener(this);
            ((Button) findViewById(R.id.chooseFrequency4)).setOnClickListener(this);
            ((Button) findViewById(R.id.chooseFrequency5)).setOnClickListener(this);
            ((Button) findViewById(R.id.chooseFrequency6)).setOnClickListener(this);
        }else if (goalName == R.string.noPainName){
            setContentView(R.layout.choose_frequency3);
            Button frequency1 = findViewById(R.id.chooseFrequency1);
            Button frequency2 = findViewById(R.id.chooseFrequency2);
            Button frequency3 = findViewById(R.id.chooseFrequency3);

            frequency1.setOnClickListener(this);
            frequency2.setOnClickListener(this);
            frequency3.setOnClickListener(this);
        }else{
            setContentView(R.layout.choose_frequency);
            Button frequency1 = findViewById(R.id.chooseFrequency1);
            Button frequency2 = findViewById(R.id.chooseFrequency2);

            frequency1.setOnClickListener(this);
            frequency2.setOnClickListener(this);

            // The labels are rewritten because onClick parses the button text as the frequency, so
            // energy and fat loss offer 2 or 3 days.
            if(goalName == R.string.energyName || goalName == R.string.fatLossName){
                frequency1.setText("2");
                frequency2.setText("3");
            }
        }

        application =((ApplicationFLS)getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // The tapped view is cast to AppCompatButton to read its label. A label "3" gives
        // frequency 3.
        AppCompatButton button = (AppCompatButton)v;
        frequency = Integer.parseInt(button.getText().toString());

        // Custom programs still need an exercise count, so nothing is saved yet. This screen is
        // not finished and stays in the back stack.
        if(programName == R.string.customProgramName){
            Intent intent = new Intent(getApplicationContext(), ExerciseNumberActivity.class);
            intent.putExtra("programName", programName);
            intent.putExtra("frequency", frequency);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("tutorialNeeded", tutorialNeeded);
            startActivity(intent);
        }else {
            new AlertDialog.Builder(FrequencyActivity.this)
                    .setTitle("Workout generating")
                    .setMessage("Selected options will be stored and training will be generated. Are you sure you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                                // The extra toast appears only for the no-pain goal, before the
                                // save starts.
                                if(goalName != 0){
                                    if(goalName == R.string.noPainName){
                                        Toast.makeText(getApplicationContext(), "Generating training. Please wait...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Saving precedes navigation, so a failure lands in the catch and
                                // the user stays on this screen.
                                saveUserData();

                                Intent intent;
                                if (tutorialNeeded) {
                                    intent = new Intent(getApplicationContext(), TrainingGuideActivity.class);
                                    intent.putExtra("isNewWorkout", true);
                                } else {
                                    intent = new Intent(getApplicationContext(), WorkoutNew.class);
                                }

                                intent.putExtra("savedUserId", savedUserId);
                                intent.putExtra("email", email);
                                intent.putExtra("programName", programName);
                                intent.putExtra("goalName", goalName);
                                intent.putExtra("experienceName", experienceName);
                                // The next screen reads the frequency under "frequencyId".
                                intent.putExtra("frequencyId", frequency);
                                startActivity(intent);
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
                    // Ids of 0 are skipped, so a choice not made on this path does not overwrite
                    // the stored goal or experience.
                    if(goalName != 0){
                        properties.put("goal", getString(goalName));
                    }
                    if(experienceName != 0){
                        properties.put("experience", getString(experienceName));
                    }
                    // On this path frequency always comes from a pressed button.
                    if(frequency != 0){
                        properties.put("frequency", frequency);
                    }
                    properties.put("isProgramSelected", true);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            // Pushes the user document only after the local update succeeded.
            application.pushUserDataOnly(savedUserId);
            SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = userData.edit();
            editor.putBoolean("isProgramSelected", true);
            // apply stores the local flag asynchronously, after the document has been updated and
            // pushed.
            editor.apply();

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
