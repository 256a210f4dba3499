/*
 * Collects the total exercise count for a custom program, then stores the program choice and opens
 * the next screen. FrequencyActivity starts this screen for the custom program. onCreate reads the
 * earlier choices from intent extras into fields, and the button's onClick shows a confirmation
 * dialog. Only the dialog's Yes handler calls saveUserData, and it does so before starting the
 * next activity, so nothing is written unless the user confirms. If saving throws, the handler
 * shows a toast and the user stays here.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ExerciseNumberActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * String resource id of the chosen program; saveUserData stores its text through getString. It
     * is 0 if the extra is missing.
     */
    int programName;
    int frequency;
    int allExercises;
    EditText exerciseNumber;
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
        frequency = intent.getIntExtra("frequency", 0);
        // Id of the user document that saveUserData updates and pushes.
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        // Chooses whether the guide screen or the workout screen opens after saving.
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);

        setContentView(R.layout.choose_exercise_number);

        Button button = findViewById(R.id.buttonDone);
        button.setOnClickListener(this);

        exerciseNumber = findViewById(R.id.exerciseNumber);

        // Supplies the user database and the push call used by saveUserData.
        application =((ApplicationFLS)getApplication());
    }

    @Override
    public void onClick(View v) {
        String inputText = exerciseNumber.getText().toString();
        // An empty field gives 0 exercises; typing "12" gives 12. The value is only forwarded to
        // the next screen and never written to the document.
        allExercises = (inputText != null && !inputText.equals("")) ? Integer.parseInt(inputText) : 0;

        // The choice is stored only from the Yes handler; No just closes the dialog.
        new AlertDialog.Builder(ExerciseNumberActivity.this)
                .setTitle("Workout generating")
                .setMessage("Selected options will be stored and training will be generated. Are you sure you want to continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{

                            // Saving comes first, so an exception skips the navigation below and
                            // reaches the catch instead.
                            saveUserData();

                            Intent intent;
                            if(tutorialNeeded){
                                intent = new Intent(getApplicationContext(), TrainingGuideActivity.class);
                                intent.putExtra("isNewWorkout", true);
                            }else{
                                intent = new Intent(getApplicationContext(), WorkoutNew.class);
                            }
                            intent.putExtra("email", email);
                            intent.putExtra("savedUserId", savedUserId);
                            intent.putExtra("programName", programName);
                            // A custom program has no goal or experience, so both are sent as 0,
                            // which matches the empty strings saveUserData writes.
                            intent.putExtra("goalName", 0);
                            intent.putExtra("experienceName", 0);
                            intent.putExtra("frequencyId", frequency);
                            intent.putExtra("allExercises", allExercises);
                            startActivity(intent);
                            // Finishing removes this screen, so Back from the workout does not
                            // return to the exercise-count prompt.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the user document keyed by savedUserId. Goal and experience are overwritten with
     * empty strings, which replaces any earlier choice. A CouchbaseLiteException is rethrown, so
     * the caller shows its error and stays on this screen.
     */
    public void saveUserData(){
        database = application.getUserDatabaseInstance();

        final Document document = database.getDocument(savedUserId);

        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    // The edit starts from the document's current properties, so keys not set here
                    // keep their stored values.
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("program", getString(programName));
                    properties.put("frequency", frequency);
                    properties.put("goal", "");
                    properties.put("experience", "");
                    properties.put("isProgramSelected", true);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    // Returning true asks Couchbase Lite to save the new revision.
                    return true;
                }
            });
            // The local save comes before the push, so the pushed document already holds the new
            // choice.
            application.pushUserDataOnly(savedUserId);

            SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = userData.edit();
            editor.putBoolean("isProgramSelected", true);
            // apply writes the flag in the background without blocking the dialog handler.
            editor.apply();

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
