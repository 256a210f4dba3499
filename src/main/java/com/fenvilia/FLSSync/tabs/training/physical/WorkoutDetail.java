/*
 * Shows one workout from the intent extras as a reorderable RecyclerView of exercises, with notes,
 * an RPE rating row and a rest-timer dialog, and writes edits back to the workout's Couchbase Lite
 * document. Saves happen on back and on stop only while anyChangeWasMade is set, and each
 * successful save clears it. Finishing stores the list with completion fields, then either creates
 * the next workout document straight away or, at the end of a cycle, first asks through a dialog
 * how to continue. Building the next workout runs determineNewTrainingNumbers, then a
 * goal-specific search of earlier workouts for exercises to carry over, then WorkoutGenerator, and
 * writes the result as a new document. The lookups share previousDocumentId, currentMuscleCycle
 * and the database field, and saves read the adapter's static exerciseList.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.ExperienceActivity;
import com.fenvilia.FLSSync.main.chooseProgram.MuscleGroupsOrder;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.OnStartDragListener;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.SimpleItemTouchHelperCallback;
import com.fenvilia.FLSSync.tabs.training.physical.generators.WorkoutGenerator;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the add-exercise button and as the drag-start callback that hands
 * a row to the ItemTouchHelper.
 */
public class WorkoutDetail extends AppCompatActivity implements View.OnClickListener, OnStartDragListener {

    WorkoutDetailAdapter adapter;
    RecyclerView workoutExercisesView;
    Database database;
    ApplicationFLS application;
    private String documentId;
    private String previousDocumentId;
    String workoutName;
    String workoutDate;
    /**
     * Parallel per-exercise columns: index i of each list describes the same exercise, and
     * Exercise.generateExerciseList joins them. onCreate replaces these initial lists with the
     * ones from the intent.
     */
    ArrayList<String> selectedExercisesNames = new ArrayList<>();
    ArrayList<String> selectedExercisesTypes = new ArrayList<>();
    ArrayList<String> selectedExercisesUpperLower = new ArrayList<>();
    ArrayList<String> selectedExercisesTrainingMean = new ArrayList<>();
    ArrayList<Integer> selectedExercisesSeries = new ArrayList<>();
    ArrayList<Integer> selectedExercisesReps = new ArrayList<>();
    ArrayList<String> selectedExercisesWeights = new ArrayList<>();
    ArrayList<Integer> selectedExercisesTimers = new ArrayList<>();
    /**
     * The only column filled by appending, because the intent carries it as a boolean array rather
     * than a list.
     */
    ArrayList<Boolean> selectedExercisesIsFailure = new ArrayList<>();
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Built once in onCreate and handed to the adapter. Later saves serialize
     * WorkoutDetailAdapter.exerciseList, not this field.
     */
    ArrayList<Exercise> exercises = new ArrayList<>();
    /**
     * When set, the screen is read-only: the finish button and add button are hidden, notes are
     * disabled and the RPE buttons get no listeners.
     */
    boolean isCompleted = false;
    boolean isCircuit = false;

    /**
     * Position of this workout in the program. trainingNumber counts 1..frequency within a week,
     * and both default to 1 when the extras are absent.
     */
    int week;
    int trainingNumber;
    String notesText;
    String savedUserId;
    String email;

    // Program info
    String programName = "";
    String goalName = "";
    String experienceName = "";
    Integer frequency = 0;
    /**
     * Filled from the intent with -1 as the default. The muscle-mass dialogs and lookups treat 1,
     * 2 and 3 as the cycle numbers.
     */
    Integer currentMuscleCycle = null;
    /**
     * Null means no rating. Otherwise 0..10, equal to the index of the pressed button in rpeIds.
     */
    Integer rpeRating = null;

    EditText notes;

    /**
     * Button ids in rating order, so the index doubles as the rating value.
     */
    final Integer[] rpeIds = new Integer[]{R.id.rpe0, R.id.rpe1, R.id.rpe2, R.id.rpe3, R.id.rpe4, R.id.rpe5, R.id.rpe6, R.id.rpe7, R.id.rpe8, R.id.rpe9, R.id.rpe10};

    /**
     * Start marker of the current program run. The previous-workout lookups compare it so that
     * documents from another run of the same goal are skipped.
     */
    String programStarted;

    /**
     * Set by RPE taps and timer results. Cleared only after the document update succeeds, so a
     * failed save is retried on the next back press or stop.
     */
    boolean anyChangeWasMade = false;

    @Override
    public void onStart() {
        super.onStart();

        // Opens the analytics session that onStop closes.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (ApplicationFLS) getApplication();
        // Workout documents live in this database, and the user profile lives in a separate user
        // database fetched where needed.
        database = application.getWorkoutDatabaseInstance();
        // get workout name
        Intent intent = getIntent();
        workoutName = intent.getStringExtra("workoutName");
        workoutDate = intent.getStringExtra("workoutDate");
        isCompleted = intent.getBooleanExtra("isCompleted", false);
        isCircuit = intent.getBooleanExtra("isCircuit", false);
        // With no cycle extra the value is -1, not null, so the comparisons in offerNextWorkout
        // never unbox a null.
        currentMuscleCycle = intent.getIntExtra("currentMuscleCycle", -1);

        savedUserId = intent.getStringExtra("userId");
        email = intent.getStringExtra("email");
        week = intent.getIntExtra("week", 1);
        trainingNumber = intent.getIntExtra("number", 1);
        notesText = intent.getStringExtra("notes");

        programName = intent.getStringExtra("program");
        goalName = intent.getStringExtra("goal");
        experienceName = intent.getStringExtra("experience");
        frequency = intent.getIntExtra("frequency", 0);
        programStarted = intent.getStringExtra("programStarted");
        selectedExercisesNames = intent.getStringArrayListExtra("selectedExercisesNames");
        selectedExercisesTypes = intent.getStringArrayListExtra("selectedExercisesTypes");
        selectedExercisesUpperLower = intent.getStringArrayListExtra("selectedExercisesUpperLower");
        selectedExercisesTrainingMean = intent.getStringArrayListExtra("selectedExercisesTrainingMean");
        selectedExercisesTimers = intent.getIntegerArrayListExtra("selectedExercisesTimers");
        selectedExercisesWeights = intent.getStringArrayListExtra("selectedExercisesWeights");
        selectedExercisesSeries = intent.getIntegerArrayListExtra("selectedExercisesSeries");
        selectedExercisesReps = intent.getIntegerArrayListExtra("selectedExercisesReps");

        int rpeRating_ = intent.getIntExtra("rpeRating", -1);
        // The -1 default becomes null, so an unrated workout never writes an rpeRating property.
        this.rpeRating = rpeRating_ >= 0 ? rpeRating_ : null;

        boolean[] isFailureArray = intent.getBooleanArrayExtra("selectedExercisesIsFailure");
        // The array may be absent, and then the list stays empty.
        if (isFailureArray != null) {
            for (boolean isFailure : isFailureArray)
                selectedExercisesIsFailure.add(isFailure);
        }

        // Joins the parallel columns into Exercise objects. The raw array is passed as it came, so
        // null reaches the factory when the extra is missing.
        exercises = Exercise.generateExerciseList(selectedExercisesNames, selectedExercisesTypes, selectedExercisesUpperLower, selectedExercisesTrainingMean, selectedExercisesSeries, selectedExercisesReps,
                selectedExercisesWeights, selectedExercisesTimers, isFailureArray);
        // documentId is the document every save on this screen updates. previousDocumentId starts
        // from the intent and may be replaced by the lookups before it is stored as "previousSame"
        // in the next workout.
        documentId = intent.getStringExtra("documentId");
        previousDocumentId = intent.getStringExtra("previousDocumentId");

        // The pain-free goal uses its own layout. Both layouts must contain every id looked up
        // below, including all eleven RPE buttons.
        if (goalName != null && goalName.equals(getString(R.string.noPainName)))
            setContentView(R.layout.workout_detail_with_bridges);
        else
            setContentView(R.layout.workout_detail);
        workoutExercisesView = (RecyclerView) findViewById(R.id.workout_exercises);
        // The adapter receives the completion and circuit flags and the program names. This
        // activity is passed twice, as context and as drag listener.
        adapter = new WorkoutDetailAdapter(exercises, documentId, isCompleted, isCircuit, programName, goalName, experienceName,this, this, application.isTablet(this));
        workoutExercisesView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        workoutExercisesView.setLayoutManager(layoutManager);
        workoutExercisesView.setNestedScrollingEnabled(false);
        FloatingActionButton newExercise = (FloatingActionButton) findViewById(R.id.new_exercise);
        Button finishWorkout = (Button) findViewById(R.id.finish_workout);
        newExercise.setOnClickListener(this);

        notes = (EditText) findViewById(R.id.workoutNotes);
        if (notesText != null) {
            notes.setText(notesText);
        }

        ((TextView) findViewById(R.id.workout_name)).setText(workoutName);
        ((TextView) findViewById(R.id.workout_date)).setText(workoutDate);

        // Finishing is allowed only when the adapter reports every load entered for this goal.
        // Otherwise a toast is shown and nothing is saved.
        finishWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.areAllLoadsSaved(goalName)) {
                    confirmFinish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please input all your loads.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A completed workout is shown read-only: the finish button is gone, the add button is
        // hidden and the notes can't be edited.
        if (isCompleted) {
            finishWorkout.setVisibility(View.GONE);
            newExercise.hide();
            notes.setEnabled(false);
        }

        // The callback forwards swipe and move events to the adapter. The adapter asks for a drag
        // through onStartDrag.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(workoutExercisesView);

        // Runs after setContentView because it looks up the button views and colors any rating
        // loaded from the intent.
        initializeRPEButtons();
    }

    /**
     * Asks for confirmation, then saves the workout as finished. At a cycle end the next step is
     * left to the dialog in offerNextWorkout; otherwise the next workout is created at once and
     * the screen closes.
     */
    private void confirmFinish() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Are you sure you want to finish training?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves first, so any lookup that reaches this workout's document reads
                        // the list just stored.
                        finishWorkout();
                        if (isLastWorkout()) {
                            offerNextWorkout();
                        } else {
                            generateNextWorkout();
                            // Calls the superclass directly and skips this class's onBackPressed,
                            // so no second save of the just-finished workout is attempted.
                            WorkoutDetail.super.onBackPressed();
                        }
                    }
                }).create();

        dialog.show();

    }

    /**
     * Chooses one of four dialogs for the end of a cycle. The branches are tested in order, so
     * experienced muscle-mass users whose week is a multiple of five are handled by the first two.
     * Each "continue" action generates the next workout, opens the tab screen and closes this one.
     * The actions that switch program only open the chooser; they create no workout and leave this
     * screen open.
     */
    private void offerNextWorkout() {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // First branch: an experienced muscle-mass cycle ends (weeks 5, 10, 15, …) while the cycle
        // counter is below 3. With counter 1 the message announces the second cycle; with any
        // other value it announces the third.
        if (goalName != null && goalName.equals(getString(R.string.muscleMassName))
                && experienceName.equals(getString(R.string.experiencedName))
                && week % 5 == 0 // last week of 5 week cycle
                && currentMuscleCycle < 3) {
            // cycle of muscle mass is finished
            String message = currentMuscleCycle == 1 ?
                    "You're entering the 2nd cycle of muscle mass program, where each muscle group is trained twice a week" :
                    "You're entering the 3rd cycle of muscle mass program, where each muscle group is trained four times a week";
            // The negative "OK" button accepts the next cycle and the positive button keeps the
            // current one, so the button roles are the reverse of their usual meaning.
            dialog = builder.setTitle("")
                    .setMessage(message)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Moves to the next cycle before generating, so the generator and
                                // the stored "currentMuscleCycle" use the new value.
                                currentMuscleCycle++;
                                // Entering cycle 2 first lets the user reorder muscle groups.
                                // Generation then happens in onActivityResult under request code
                                // 1.
                                if (currentMuscleCycle == 2) {
                                    // 2nd cycle -> check order
                                    Intent intent = new Intent(getApplicationContext(), MuscleGroupsOrder.class);
                                    intent.putExtra("savedUserId", savedUserId);
                                    intent.putExtra("isSecondCycle", true);
                                    startActivityForResult(intent, 1);
                                } else {
                                    generateNextWorkout();
                                    Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error generating workout, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    })
                    .setPositiveButton("No, I want to stay with current", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                generateNextWorkout();
                                Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error generating workout, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    }).create();
        } else if (goalName != null && goalName.equals(getString(R.string.muscleMassName))
                && experienceName.equals(getString(R.string.experiencedName))
                && week % 5 == 0 // last week of 5 week cycle
                && currentMuscleCycle == 3) {

            // 3 cycles finished of Muscle Mass program
            Resources res = getResources();
            String fatLoss = res.getString(R.string.fatLossName);
            String message = "Do you want to continue with muscle mass program or switch to " + fatLoss + " or other program?";
            dialog = builder.setTitle("")
                    .setMessage(message)
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Restarts the muscle cycle count, so the next workout is
                                // generated as a first-cycle one.
                                currentMuscleCycle = 1;
                                generateNextWorkout();
                                Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error generating workout, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    })
                    .setNegativeButton(fatLoss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // open experience options for the fat loss goal
                            Intent intent = new Intent(getApplicationContext(), ExperienceActivity.class);
                            // Passes the resource ids as int extras, not the resolved strings.
                            intent.putExtra("programName", R.string.physiqueName);
                            intent.putExtra("goalName", R.string.fatLossName);
                            intent.putExtra("savedUserId", savedUserId);
                            intent.putExtra("email", email);
                            startActivity(intent);
                        }
                    })
                    .setNeutralButton("Other program", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), ProgramActivity.class);
                            intent.putExtra("savedUserId", savedUserId);
                            intent.putExtra("email", email);
                            startActivity(intent);
                        }
                    }).create();
        } else if (goalName != null && goalName.equals(getString(R.string.muscleMassName))
                && !experienceName.equals(getString(R.string.beginnerName))
                && week <= 8) {
            // first cycle of muscle mass program finished
            dialog = builder.setTitle("")
                    .setMessage("You have finished the first cycle. Now the second cycle begins.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                generateNextWorkout();
                                Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error generating workout, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    }).create();
        } else {
            // for all other programs
            dialog = builder.setTitle("")
                    .setMessage("You are strong, but you could be stronger. Continue with the old program or choose a new one?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                generateNextWorkout();
                                Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Error generating workout, see logs for details", Toast.LENGTH_LONG).show();
                                Log.e("CBLite", "Error deleting document", e);
                            }
                        }
                    }).setNegativeButton("New program", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), ProgramActivity.class);
                            intent.putExtra("savedUserId", savedUserId);
                            intent.putExtra("email", email);
                            startActivity(intent);
                        }
                    }).create();
        }


        dialog.show();
    }

    /**
     * True only for the last training of the last week of a cycle. Example: fat loss,
     * intermediate, frequency 3 gives a cycle length of 8, so week 16 with training 3 is last,
     * while week 16 training 2 or week 12 training 3 is not. A null or empty goal never counts as
     * last.
     */
    private boolean isLastWorkout() {
        if (goalName == null || goalName.equals("")) return false;

        int cycleLength = getLastWeekOfCycle(goalName, experienceName);
        return (week % cycleLength == 0 && trainingNumber == frequency);
    }

    /**
     * Length in weeks of a goal's cycle. Fat loss and muscle mass depend on experience; an
     * unmatched fat-loss experience gives 7. Every other case, including a muscle-mass experience
     * with no match, gives 4.
     */
    private int getLastWeekOfCycle(String goal, String experience) {
        if (goal.equals(getString(R.string.energyName))) return 4;
        if (goal.equals(getString(R.string.fatLossName))) {
            if (experience.equals(getString(R.string.beginnerName))) return 7;
            if (experience.equals(getString(R.string.intermediateName))) return 8;
            if (experience.equals(getString(R.string.advancedName))) return 9;
            if (experience.equals(getString(R.string.experiencedName))) return 10;
            return 7;
        }
        if (goal.equals(getString(R.string.noPainName))) return 4;
        if (goal.equals(getString(R.string.muscleMassName))) {
            if (experience.equals(getString(R.string.beginnerName))) return 4;
            if (experience.equals(getString(R.string.intermediateName))) return 8;
            if (experience.equals(getString(R.string.advancedName)) ||
                    experience.equals(getString(R.string.experiencedName))) return 5;
        }
        return 4;
    }

    @Override
    public void onClick(View view) {
        // Appends a blank exercise through the adapter, which owns the list shown and later saved.
        adapter.add(new Exercise());
    }

    @Override
    public void onBackPressed() {
        // Completed workouts are never rewritten from here. The countdown reference is dropped
        // before leaving.
        if (!isCompleted) {
            adapter.countdownTimer = null;
            if (anyChangeWasMade) {
                // Saves the adapter's current list and the notes text. A successful save clears
                // the flag, so onStop doesn't save the same data again.
                saveSelectedExercises(WorkoutDetailAdapter.exerciseList, notes.getText().toString());
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serializes the list and saves it without marking the workout finished, returning the
     * serialized string. The beginner format is used only when a beginner is on the power program
     * or the muscle-mass goal.
     */
    public String saveSelectedExercises(ArrayList<Exercise> selectedExercises, String notes) {
        boolean isBeginner = false;
        if (programName.equals(getString(R.string.powerName)) ||
                (goalName != null && goalName.equals(getString(R.string.muscleMassName)))) {
            if (experienceName.equals(getString(R.string.beginnerName))) {
                isBeginner = true;
            }
        }

        String selectedExercisesString = Exercise.generateExerciseString(selectedExercises, isBeginner);
        saveSelectedExercisesString(selectedExercisesString, notes, false, rpeRating);
        return selectedExercisesString;
    }

    /**
     * Reads the body weight string from the user document; a missing or empty value counts as
     * 0.0. A non-numeric value throws and is caught by the outer catch, so nothing is saved. The
     * updater may run more than once if revisions conflict, so it only writes values into the
     * given revision.
     */
    private void saveSelectedExercisesString(final String selectedExercisesString, final String notes, final boolean finish, final Integer rpeRating) {
        try {
            // Fetched again because other methods may have pointed the shared database field at
            // the user database.
            database = application.getWorkoutDatabaseInstance();
            final Document document = database.getDocument(documentId);
            Database userDb = application.getUserDatabaseInstance();
            // The user profile, keyed by the user id, provides the body weight used for the work
            // total.
            final Document userDoc = userDb.getDocument(savedUserId);

            String weightTxt = (String) userDoc.getProperty("weight");
            double weight = 0.0;
            if (weightTxt != null && !weightTxt.equals("")) {
                weight = Double.parseDouble(weightTxt);
            }
            // The work total comes from body weight and the serialized exercises. A null result
            // leaves any stored overallWork unchanged.
            final Integer overallWork = Exercise.calculateOverallWork(weight, selectedExercisesString);

            try {
                document.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision newRevision) {
                        // Starting from the revision's existing user properties keeps every field
                        // not written below.
                        Map<String, Object> properties = newRevision.getUserProperties();
                        // Finishing stamps the document complete and moves its scheduled date to
                        // today. Calendar.MONTH is zero-based, so January is stored as 0, the same
                        // form generateNextWorkout uses.
                        if (finish) {
                            Calendar c = Calendar.getInstance();
                            properties.put("isCompleted", true);
                            properties.put("scheduled_day", c.get(Calendar.DAY_OF_MONTH));
                            properties.put("scheduled_month", c.get(Calendar.MONTH));
                            properties.put("scheduled_year", c.get(Calendar.YEAR));
                        }
                        // A null notes value, as onStop passes when the notes view is missing,
                        // leaves the stored notes as they are.
                        if (notes != null) {
                            properties.put("notes", notes);
                        }
                        if (rpeRating != null) {
                            properties.put("rpeRating", rpeRating);
                        }
                        // update statistics for workout
                        if (overallWork != null) {
                            properties.put("overallWork", overallWork);
                        }

                        properties.put("selectedExercises", selectedExercisesString);
                        properties.put("updated_at", Common.getCurrentTime());
                        newRevision.setUserProperties(properties);
                        return true;
                    }
                });
                // Each successful save is pushed for this user. Statistics are updated only when
                // the workout is finished.
                application.pushUserWorkoutDataOnly(savedUserId);
                if (finish) {
                    application.updateStatisticsData(selectedExercisesString, false, savedUserId);
                }
                // Reached only when the update didn't throw, so a failed save keeps the flag set
                // for a later retry.
                anyChangeWasMade = false;
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serializes the adapter's list with the same beginner rule as saveSelectedExercises, saves it
     * as finished with the current notes and rating, then adds one to the user's workout
     * achievement count.
     */
    private void finishWorkout() {
        boolean isBeginner = false;
        if (programName.equals(getString(R.string.powerName)) || (goalName != null && goalName.equals(getString(R.string.muscleMassName)))) {
            if (experienceName.equals(getString(R.string.beginnerName))) {
                isBeginner = true;
            }
        }
        String selectedExercisesString = Exercise.generateExerciseString(WorkoutDetailAdapter.exerciseList, isBeginner);

        saveSelectedExercisesString(selectedExercisesString, notes.getText().toString(), true, rpeRating);

        application.increaseAchievement(AchievementType.WORKOUT, 1, savedUserId);
    }

    /**
     * Builds the workout that follows this one and stores it as a new document. Programs named
     * with the add-workout label get no follow-up.
     */
    private void generateNextWorkout() {
        // Generate next workout in db
        if (programName.equals(getString(R.string.addWorkoutShort))) {
            return;
        }

        // created_at is formatted in UTC, while the scheduled fields below come from the same
        // calendar in the device's zone, so near midnight the two can name different dates.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar calendar = GregorianCalendar.getInstance();
        // The next workout is scheduled for tomorrow. Example: finishing on the 14th schedules the
        // 15th.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String createdAt = sdf.format(calendar.getTime());
        // find new week, trainingNumber
        Pair<Integer, Integer> numbers = determineNewTrainingNumbers(week, trainingNumber, frequency);

        // Get selected exercises
        Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> exercises = getPreviousExercises(numbers.first, numbers.second);

        // Get maxLoads from profile
        Pair<HashMap<String, String>, ArrayList<String>> maxLoadsAndMuscleGroupsOrder = getSavedMaxLoadsAndMuscleGroups();

        // The generator gets the current workout's name through the field, while the local
        // workoutName declared further down holds the new workout's name.
        WorkoutGenerator generator = new WorkoutGenerator(this, programName, goalName, experienceName, frequency, workoutName);
        Workout workout = generator.generateWorkout(numbers.first, numbers.second, exercises.first, exercises.second, maxLoadsAndMuscleGroupsOrder.first, maxLoadsAndMuscleGroupsOrder.second, currentMuscleCycle);
        String selectedExercises = workout.getSelectedExercises();
        String workoutName = workout.getWorkoutName();
        try {
            // The id depends only on the current workout's date string and the new week and
            // number.
            String id = Common.generateId(workoutDate, numbers.first, numbers.second);
            database = application.getWorkoutDatabaseInstance();
            final Document document = database.getDocument(id);
            Map<String, Object> wprops = new HashMap<>();
            wprops.put("user_id", savedUserId);
            wprops.put("workoutName", workoutName);
            wprops.put("scheduled_year", calendar.get(Calendar.YEAR));
            wprops.put("scheduled_month", calendar.get(Calendar.MONTH));
            wprops.put("scheduled_day", calendar.get(Calendar.DAY_OF_MONTH));
            wprops.put("week", numbers.first);
            wprops.put("number", numbers.second);
            wprops.put("isCompleted", false);
            if (workout.getCircuit() != null) {
                wprops.put("circuits", workout.getCircuit());
            }
            if (workout.getCurrentMuscleCycle() != null) {
                wprops.put("currentMuscleCycle", workout.getCurrentMuscleCycle());
            }
            wprops.put("hasSuperSeries", workout.hasSuperSeries());
            wprops.put("selectedExercises", selectedExercises);
            wprops.put("program", programName);
            wprops.put("goal", goalName);
            wprops.put("experience", experienceName);
            wprops.put("frequency", frequency);
            // "previous" links to the workout just finished, and "previousSame" links to the
            // document the lookups matched, or to the value from the intent when none matched.
            wprops.put("previous", documentId);
            wprops.put("previousSame", previousDocumentId);
            wprops.put("created_at", createdAt);
            wprops.put("programStarted", programStarted);
            document.putProperties(wprops);

            application.pushUserWorkoutDataOnly(savedUserId);
            // For debugging
            Log.d("CBLite", "Created new workout item with id: %s", document.getId());
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the user's max loads and preferred muscle-group order. A missing maxLoads property
     * gives an empty map, and a missing order gives an empty list. The shared database field is
     * left pointing at the user database.
     */
    private Pair<HashMap<String, String>, ArrayList<String>> getSavedMaxLoadsAndMuscleGroups() {
        HashMap<String, String> maxLoads = new HashMap<>();
        database = application.getUserDatabaseInstance();
        Document document = database.getDocument(savedUserId);
        Map<String, String> maxLoadsProps = (Map<String, String>) document.getProperty("maxLoads");
        String muscleGroupsOrderProp = (String) document.getProperty("muscleGroupsOrder");
        ArrayList<String> orderedMuscleGroups = getMuscleGroupsFromString(muscleGroupsOrderProp);

        if (maxLoadsProps == null) {
            maxLoadsProps = new TreeMap<>();
        }
        maxLoads.putAll(maxLoadsProps);

        return new Pair<>(maxLoads, orderedMuscleGroups);
    }

    /**
     * Asks the application to pull user data by email, then returns the profile's maxLoads map.
     * The result is null when the property is absent.
     */
    public HashMap<String, String> getSavedMaxLoads() {
        ApplicationFLS application = (ApplicationFLS) getApplication();
        database = application.getUserDatabaseInstance();
        application.pullData(DbType.USER, email, false);
        Document document = database.getDocument(savedUserId);
        return (HashMap<String, String>) document.getProperty("maxLoads");
    }

    /**
     * Parses a JSON array of strings into a list. Example: ["Chest","Back"] gives [Chest, Back]. A
     * null or empty input gives an empty list, and a JSON error is printed and returns the entries
     * read so far.
     */
    private ArrayList<String> getMuscleGroupsFromString(String muscleGroupsOrderString) {
        ArrayList<String> muscleGroups = new ArrayList<>();
        if (muscleGroupsOrderString == null || muscleGroupsOrderString.equals(""))
            return muscleGroups;
        JSONArray muscleGroupsJSONArray;
        try {
            muscleGroupsJSONArray = new JSONArray(muscleGroupsOrderString);
            for (int i = 0; i < muscleGroupsJSONArray.length(); i++) {
                muscleGroups.add(muscleGroupsJSONArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return muscleGroups;
    }

    /**
     * Finds the saved workout at a given week and training number in the same goal, experience and
     * program run. Goal and experience must match exactly, with null matching only null.
     * programStarted matches when either side is null. Rows are scanned in descending view order
     * and the first match wins: its id goes to previousDocumentId and its parsed list is returned.
     * Weeks below 1, no match or any exception give an empty list.
     */
    private ArrayList<Exercise> getPreviousWorkoutExercises(Integer week, Integer number) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        if (week < 1) return selectedExercises;
        try {
            Query query = application.getUserWorkoutsView(savedUserId).createQuery();
            query.setDescending(true);

            QueryEnumerator result = query.run();
            int count = result.getCount();
            for (int i = 0; i < count; i++) {
                QueryRow row = result.getRow(i);
                Document document = row.getDocument();
                Integer selectedWeek = (Integer) document.getProperty("week");
                Integer selectedNumber = (Integer) document.getProperty("number");
                String programGoal = (String) document.getProperty("goal");
                String programExperience = (String) document.getProperty("experience");
                String programStarted = (String) document.getProperty("programStarted");

                if (selectedWeek == week &&
                        selectedNumber == number &&
                        ((programGoal == null && this.goalName == null) || (programGoal != null && programGoal.equals(this.goalName))) &&
                        ((programExperience == null && this.experienceName == null) || (programExperience != null && programExperience.equals(this.experienceName))) &&
                        (programStarted == null || this.programStarted == null || programStarted.equals(this.programStarted))) {

                    String previousExercises = (String) document.getProperty("selectedExercises");
                    previousDocumentId = row.getDocumentId();
                    return Exercise.parseExerciseListString(previousExercises);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Looks only at the first row of the week-number view in descending order. It returns that
     * workout's exercises when the training number and muscle cycle match and its week is not the
     * fourth of a five-week block. Example: a top row for week 7, training 2, cycle 2 is used for
     * training 2 in cycle 2, since 7 % 5 = 2. The week argument only rejects values below 1.
     */
    private ArrayList<Exercise> getPreviousWorkoutNamesMuscleMassExperienced(Integer week, Integer number) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        int cycleLength = 5;
        if (week < 1) return selectedExercises;
        try {
            Query query = application.getUserWorkoutsByWeekNumberView(savedUserId, goalName, experienceName, programStarted).createQuery();
            query.setDescending(true);
            QueryEnumerator result = query.run();
            if (result.getCount() > 0) {
                QueryRow row = result.getRow(0);
                Document document = row.getDocument();
                Integer selectedWeek = (Integer) document.getProperty("week");
                Integer selectedNumber = (Integer) document.getProperty("number");
                Integer selectedMuscleCycle = (Integer) document.getProperty("currentMuscleCycle");

                // Weeks 4, 9, 14, … give remainder 4 (cycleLength - 1), so they are excluded here.
                if (selectedWeek % 5 != cycleLength - 1 && selectedNumber == number && // occurrence of previous week
                        selectedMuscleCycle == currentMuscleCycle) {
                    String previousExercises = (String) document.getProperty("selectedExercises");
                    previousDocumentId = row.getDocumentId();
                    return Exercise.parseExerciseListString(previousExercises);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Two modes. By workout number, the first row in descending order that is a fourth week of its
     * block, has the same number and has the same muscle cycle is returned directly. Otherwise
     * exercises are gathered from earlier weeks at the same position in the five-week block, one
     * list per training number, and merged at the end. previousDocumentId ends as the last scanned
     * row with the requested number.
     */
    private ArrayList<Exercise> getPreviousWorkoutExercisesMuscleMassExperienced(Integer week, Integer number, boolean byWorkoutNumberInCycle, int cycleLength) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        Map<Integer, ArrayList<Exercise>> previousForEachNumber = new HashMap<>();
        if (week < 1) return selectedExercises;
        try {
            Query query = application.getUserWorkoutsByWeekNumberView(savedUserId, goalName, experienceName, programStarted).createQuery();
            query.setDescending(true);

            QueryEnumerator result = query.run();
            int count = result.getCount();
            for (int i = 0; i < count; i++) {
                QueryRow row = result.getRow(i);
                Document document = row.getDocument();
                Integer selectedWeek = (Integer) document.getProperty("week");
                Integer selectedNumber = (Integer) document.getProperty("number");
                Integer selectedMuscleCycle = (Integer) document.getProperty("currentMuscleCycle");

                if (!byWorkoutNumberInCycle) {
                    if (currentMuscleCycle < 3) {
                        // occurrence of previous week (in selected cycle)
                        if (selectedWeek % 5 != week % cycleLength || selectedWeek >= week)
                            continue;
                        String previousExercises = (String) document.getProperty("selectedExercises");
                        if (number == selectedNumber) {
                            previousDocumentId = row.getDocumentId();
                        }
                        ArrayList<Exercise> prevExercises = Exercise.parseExerciseListString(previousExercises);
                        // save exercises from the previous training of the same number (and week); use only the last one saved
                        if (previousForEachNumber.get(selectedNumber) == null)
                            previousForEachNumber.put(selectedNumber, prevExercises);

                        // from this cycle
                        if (previousForEachNumber.size() == 4) {
                            break;
                        }
                    } else {
                        // currentMuscleCycle is 3
                        // if selectedMuscleCycle == 3 - select from the same week, same number, 3rd cycle
                        // if selectedMuscleCycle == 2 - select from same week, same number, 2nd cycle
                        // if selectedMuscleCycle == 1 - from same week, 1st cycle, weeks: x, x-1, ...
                        if (selectedWeek % cycleLength != week % cycleLength || selectedWeek >= week)
                            continue;
                        String previousExercises = (String) document.getProperty("selectedExercises");
                        if (number == selectedNumber) {
                            previousDocumentId = row.getDocumentId();
                        }
                        ArrayList<Exercise> prevExercises = Exercise.parseExerciseListString(previousExercises);
                        // In cycle 3, rows from cycle 3 stop the scan once four numbers are
                        // stored. Cycle 2 rows fill missing numbers without a limit. Cycle 1 rows
                        // are stored under number + 4 and stop the scan once eight entries exist.
                        // The size checks run only when a row of that cycle is reached.
                        if (selectedMuscleCycle == 3) {
                            // if from current cycle: for all mean groups - 4 are max length
                            if (previousForEachNumber.size() == 4) {
                                break;
                            } else {
                                // get last occurrence of this number
                                if (previousForEachNumber.get(selectedNumber) == null)
                                    previousForEachNumber.put(selectedNumber, prevExercises);
                            }
                        } else if (selectedMuscleCycle == 2) {
                            // get exercises from the last occurrence of this trainingNumber
                            // from previous cycle; only one occurrence of each trainingNumber should be counted (as above)
                            if (previousForEachNumber.get(selectedNumber) == null)
                                previousForEachNumber.put(selectedNumber, prevExercises);
                        } else if (selectedMuscleCycle == 1) {
                            // else - from first cycle: for all mean groups - 8 (a total) are max length
                            if (previousForEachNumber.size() == 8) {
                                break;
                            } else {
                                // get last occurrence of this number
                                // increase by 4 - 5,6,7,8 for 1st cycle workouts
                                if (previousForEachNumber.get(selectedNumber + 4) == null)
                                    previousForEachNumber.put(selectedNumber + 4, prevExercises);
                            }
                        }
                    }

                } else if (selectedWeek % 5 == cycleLength - 1 && selectedNumber == number && selectedMuscleCycle == currentMuscleCycle) { // occurrence of previous week
                    String previousExercises = (String) document.getProperty("selectedExercises");
                    previousDocumentId = row.getDocumentId();
                    return Exercise.parseExerciseListString(previousExercises);
                }
            }

            // If different trainings, add them.
            if (!byWorkoutNumberInCycle) {
                // Lists are joined in the map's iteration order, which a HashMap does not tie to
                // the order of insertion. An exception before this point leaves the result empty.
                for (ArrayList<Exercise> exercises : previousForEachNumber.values()) {
                    for (Exercise ex : exercises) {
                        selectedExercises.add(ex);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedExercises;
    }

    /**
     * Advances to the next training of the week, or to training 1 of the next week once prevNumber
     * reaches frequency. Example with frequency 3: (4, 2) gives (4, 3), and (4, 3) gives (5, 1). A
     * frequency of 0 always moves to the next week.
     */
    private Pair<Integer, Integer> determineNewTrainingNumbers(int prevWeek, int prevNumber, int frequency) {
        int newNumber = 1;
        int newWeek = prevWeek;
        if (prevNumber < frequency) {
            newNumber = ++prevNumber;
        } else {
            newWeek += 1;
        }
        return new Pair<>(newWeek, newNumber);
    }

    /**
     * Parses the exercise list stored in one workout document. Any exception is logged and the
     * empty list is returned, so callers never get null from here.
     */
    private ArrayList<Exercise> getPreviousExercises(String previousDocumentId) {
        ArrayList<Exercise> previousExercisesList = new ArrayList<>();
        try {
            database = application.getWorkoutDatabaseInstance();
            Document document = database.getDocument(previousDocumentId);
            Map<String, Object> props = document.getProperties();
            String selectedExercises = (String) props.get("selectedExercises");
            previousExercisesList = Exercise.parseExerciseListString(selectedExercises);
        } catch (Exception e) {
            android.util.Log.e("WorkoutDetail", "getPreviousExercises: ", e);
        }
        return previousExercisesList;
    }

    /**
     * Picks the carry-over search. The program name is checked before the goal, so custom and
     * power programs ignore their goal. Only the pain-free branch falls through to the wrapping
     * below. When no branch matches, key 0 holds null and the names are null.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousExercises(int newWeek, int newNumber) {
        ArrayList<Exercise> selectedExercises = null;
        ArrayList<String> names = null;
        Map<Integer, ArrayList<Exercise>> map = new HashMap<>();

        if (programName.equals(getString(R.string.customProgramName))) {
            // custom is quite simple. only main exercises
            return getPreviousCustomExercises(newWeek, newNumber);
        } else if (programName.equals(getString(R.string.powerName))) {
            return getPreviousPowerExercises(newWeek, newNumber);
        } else if (goalName.equals(getString(R.string.energyName))) {
            return getPreviousEnergyExercises(newWeek, newNumber);
        } else if (goalName.equals(getString(R.string.fatLossName))) {
            return getPreviousBodyFatLossExercises(newWeek, newNumber);
        } else if (goalName.equals(getString(R.string.noPainName))) {
            selectedExercises = getPreviousPainFreeExercises(previousDocumentId, newWeek, newNumber);
        } else if (goalName.equals(getString(R.string.muscleMassName))) {
            return getPreviousMuscleMassExercises(newWeek, newNumber);
        }

        map.put(0, selectedExercises);
        return new Pair<>(map, names);
    }

    /**
     * Steps back weeksSteps weeks at a time for the same training number until a list is found or
     * the week drops to 0 or below. Example: new week 6, training 2, step 4 queries (2, 2), then
     * (-2, 2), which is empty, and stops. A step of 0 or less returns an empty list.
     */
    private ArrayList<Exercise> getPreviousExercisesWithSteps(int prevWeek, int prevNumber, int weeksSteps) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        if (weeksSteps <= 0) return selectedExercises;
        while (prevWeek > 0) {
            prevWeek = prevWeek - weeksSteps;
            selectedExercises = getPreviousWorkoutExercises(prevWeek, prevNumber);
            if (selectedExercises != null && !selectedExercises.isEmpty()) {
                break;
            }
        }
        return selectedExercises;
    }

    /**
     * Applies the steps in turn, repeating the whole sequence while the week stays above 1 and
     * nothing is found. Example: week 9 with steps {7, 1} queries week 2, then week 1, and stops
     * because the week is no longer above 1. A null or empty step array gives an empty list.
     */
    private ArrayList<Exercise> getPreviousExercisesWithSeveralSteps(int prevWeek, int prevNumber, int[] weeksSteps) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        if (weeksSteps == null || weeksSteps.length == 0) return selectedExercises;
        boolean selectedNotFound = true;
        while (prevWeek > 1 && selectedNotFound) {
            for (int i = 0; i < weeksSteps.length; i++) {
                prevWeek = prevWeek - weeksSteps[i];
                selectedExercises = getPreviousWorkoutExercises(prevWeek, prevNumber);
                if (selectedExercises != null && !selectedExercises.isEmpty()) {
                    selectedNotFound = false; // found
                    break;
                }
            }
        }
        return selectedExercises;
    }

    /**
     * Custom programs carry over the exercises of the same training number from the nearest
     * earlier week that has any. No names are collected.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousCustomExercises(int newWeek, int newNumber) {
        Map<Integer, ArrayList<Exercise>> map = new LinkedHashMap<>();
        ArrayList<Exercise> mainExercises = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // get previous exercises in the same order of previous workout, one week step
        mainExercises = getPreviousExercisesWithSteps(newWeek, newNumber, 1);
        map.put(0, mainExercises);
        return new Pair<>(map, names);
    }

    /**
     * Starts from the list in the given document. When that is empty and this is not one of the
     * first two trainings of week 1, it walks back through getPreviousPainFreeNumbers. The first
     * slot queried is two mappings from the new one, because the loop steps once before each
     * query. Example with frequency 2 and new (5, 1): start (4, 1), then queries (3, 1), (2, 1), …
     * until a list is found or the week reaches 0.
     */
    private ArrayList<Exercise> getPreviousPainFreeExercises(String previousDocumentId, int newWeek, int newNumber) {      // just select workout of the same number
        ArrayList<Exercise> selectedExercises = getPreviousExercises(previousDocumentId);
        Pair<Integer, Integer> weekAndNumber = getPreviousPainFreeNumbers(newWeek, newNumber);
        int prevWeek = weekAndNumber.first;
        int prevNumber = weekAndNumber.second;
        if (selectedExercises == null || (selectedExercises.isEmpty() && (newWeek > 1 || newNumber > 2))) {
            do {
                if (prevWeek <= 0 || prevNumber <= 0) break;
                Pair<Integer, Integer> integerPair = getPreviousPainFreeNumbers(prevWeek, prevNumber);
                prevWeek = integerPair.first;
                prevNumber = integerPair.second;
                selectedExercises = getPreviousWorkoutExercises(prevWeek, prevNumber);
            } while ((selectedExercises == null || selectedExercises.isEmpty()));
        }

        return selectedExercises;
    }

    /**
     * Maps a training to the one before it at the same point of the weekly rotation. With
     * frequency 1 or 2 it is the same number a week earlier. With frequency 3 the rotation is 1 ←
     * 2 of last week, 2 ← 3 of last week, 3 ← 1 of this week; example: (4, 3) gives (4, 1). Any
     * other frequency gives null.
     */
    @Nullable
    private Pair<Integer, Integer> getPreviousPainFreeNumbers(int currentWeek, int currentNumber) {
        Integer prevWeek = null;
        Integer prevNumber = null;
        if (frequency == 1 || frequency == 2) {
            prevWeek = currentWeek - 1;
            prevNumber = currentNumber;
        } else if (frequency == 3) {
            if (currentNumber == 1) {
                // prev:  week-1, 2
                prevWeek = currentWeek - 1;
                prevNumber = 2;
            } else if (currentNumber == 2) {
                // prev:  week-1, 3
                prevWeek = currentWeek - 1;
                prevNumber = 3;
            } else {
                // 3 - prev: 1
                prevWeek = currentWeek;
                prevNumber = 1;
            }
        } else {
            return null;
        }
        return new Pair<>(prevWeek, prevNumber);
    }

    /**
     * Returns main exercises under key 0, assistants under key 1 and, for advanced and experienced
     * users, the names of last time's non-main exercises. Beginners and intermediates split one
     * earlier workout by type. Advanced and experienced users take main exercises from one earlier
     * workout and assistant details from an older one.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousEnergyExercises(int newWeek, int newNumber) {
        Map<Integer, ArrayList<Exercise>> assistantsForMainExercises = new LinkedHashMap<>();
        ArrayList<Exercise> main = new ArrayList<>();
        ArrayList<Exercise> assistants = new ArrayList<>();
        Map<String, Exercise> selectedAssistantsMap = new LinkedHashMap<>();
        ArrayList<String> names = new ArrayList<>();
        if (experienceName.equals(getString(R.string.beginnerName)) || experienceName.equals(getString(R.string.intermediateName))) {
            for (Exercise ex : findPreviousEnergyExercises(previousDocumentId, newWeek, newNumber, true)) {
                if (ex.getExerciseType().equals("main")) {
                    main.add(ex);
                } else {
                    assistants.add(ex);
                }
            }
        } else {
            boolean isExperienced = experienceName.equals(getString(R.string.experiencedName));
            if (isExperienced) {
                // get from previous week 2x and 3x (than 2x as default main)
                for (Exercise ex : getPreviousExercisesWithSteps(newWeek, newNumber, 1)) {
                    if (ex.getExerciseType().equals("main")) {
                        main.add(ex);
                    } else {
                        names.add(ex.getExerciseName());
                    }
                }
            } else {
                // advanced
                // get from previous week 2x as default main
                for (Exercise ex : findPreviousEnergyExercises(previousDocumentId, newWeek, newNumber, true)) {
                    if (ex.getExerciseType().equals("main")) {
                        main.add(ex);
                    } else {
                        names.add(ex.getExerciseName());
                    }
                }
            }

            // try to get 1x
            ArrayList<Exercise> mainAssistants = isExperienced ? getPreviousExercisesWithSteps(newWeek, newNumber, 4)
                    : findPreviousEnergyExercises(previousDocumentId, newWeek, newNumber, false);
            for (Exercise exercise : mainAssistants) {
                if (exercise.getExerciseType().equals("assistant")) {
                    // Keyed by name, so a later exercise with the same name replaces the earlier
                    // one.
                    selectedAssistantsMap.put(exercise.getExerciseName(), exercise);
                }
            }

            if (!selectedAssistantsMap.isEmpty()) {
                // Names that match a stored assistant add that assistant, with its loads, to the
                // assistants list.
                for (String nameOfAssistant : names) {
                    Exercise assistant = selectedAssistantsMap.get(nameOfAssistant);
                    if (assistant == null) {
                        assistant = selectedAssistantsMap.get(selectedAssistantsMap.keySet().iterator().next());
                        assistant.setWeight(null);
                        assistant.setExerciseName(nameOfAssistant);
                    } else {
                        assistants.add(assistant);
                    }
                }
            }
        }

        assistantsForMainExercises.put(0, main);
        assistantsForMainExercises.put(1, assistants);

        return new Pair<>(assistantsForMainExercises, names);
    }

    /**
     * With getMainWithAssistants set, the search starts from the given document and walks back one
     * rotation at a time. Without it, no document is read, the search steps four weeks at a time
     * and starts from the new training itself. The result is never null, but it may be empty when
     * nothing is found.
     */
    private ArrayList<Exercise> findPreviousEnergyExercises(String documentId, int newWeek, int newNumber, boolean getMainWithAssistants) {
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        if (getMainWithAssistants) selectedExercises = getPreviousExercises(documentId);
        // Without the given document the search starts from the new training itself, so its first
        // mapped slot is the first one queried.
        Pair<Integer, Integer> weekAndNumber = getMainWithAssistants ? getPreviousEnergyNumbers(newWeek, newNumber, true) : new Pair<>(newWeek, newNumber);
        int prevWeek = weekAndNumber.first;
        int prevNumber = weekAndNumber.second;
        if (selectedExercises == null ||
                (selectedExercises.isEmpty() && (newWeek > 1 || newNumber > 2))) {
            // Steps once before each query. With the given document, which stands for the first
            // mapped slot, the first slot queried is two mappings away from the new one. Example
            // with frequency 3 and new (4, 1): start (3, 2), then the query is for (2, 3). It ends
            // on the first non-empty list, or when a week or number reaches 0.
            do {
                if (prevWeek <= 0 || prevNumber <= 0) break;
                Pair<Integer, Integer> integerPair = getPreviousEnergyNumbers(prevWeek, prevNumber, getMainWithAssistants);
                prevWeek = integerPair.first;
                prevNumber = integerPair.second;
                selectedExercises = getPreviousWorkoutExercises(prevWeek, prevNumber);
            } while ((selectedExercises == null || selectedExercises.isEmpty()));
        }

        return selectedExercises;
    }

    /**
     * The same rotation as getPreviousPainFreeNumbers when getMainWithAssistants is set, and four
     * weeks back otherwise. Example without it, frequency 3: (9, 1) gives (5, 2), (9, 2) gives (5,
     * 3) and (9, 3) gives (9, 1). Frequencies other than 2 and 3 give null in both modes.
     */
    @Nullable
    private Pair<Integer, Integer> getPreviousEnergyNumbers(int newWeek, int newNumber, boolean getMainWithAssistants) {
        Integer prevWeek = null;
        Integer prevNumber = null;
        if (getMainWithAssistants) {
            if (frequency == 2) {
                prevWeek = newWeek - 1;
                prevNumber = newNumber;
            } else if (frequency == 3) {
                if (newNumber == 1) {
                    prevWeek = newWeek - 1;
                    prevNumber = 2;
                } else if (newNumber == 2) {
                    prevWeek = newWeek - 1;
                    prevNumber = 3;
                } else {
                    prevWeek = newWeek;
                    prevNumber = 1;
                }
            } else return null;
        } else {
            // get some of 4 first weeks
            if (frequency == 2) {
                prevWeek = newWeek - 4;
                prevNumber = newNumber;
            } else if (frequency == 3) {
                if (newNumber == 1) {
                    prevWeek = newWeek - 4;
                    prevNumber = 2;
                } else if (newNumber == 2) {
                    prevWeek = newWeek - 4;
                    prevNumber = 3;
                } else {
                    prevWeek = newWeek;
                    prevNumber = 1;
                }
            } else return null;
        }

        return new Pair<>(prevWeek, prevNumber);
    }

    /**
     * Main exercises come from the earlier workout that trained the same groups, found with the
     * week steps for this week. Names come from the same training number one week back and include
     * every exercise type. Only key 0 is filled.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousBodyFatLossExercises(int newWeek, int newNumber) {
        Map<Integer, ArrayList<Exercise>> assistantsForMainExercises = new LinkedHashMap<>();
        ArrayList<Exercise> main;
        ArrayList<String> names = new ArrayList<>();

        // 1.get main with the same groups from a previous week
        int[] weeksSteps = getBodyFatLossSteps(newWeek);
        main = getPreviousExercisesWithSeveralSteps(newWeek, newNumber, weeksSteps);

        // 2.get assistants names from 1 week before
        int nameWeeksStep = 1;
        for (Exercise ex : getPreviousExercisesWithSteps(newWeek, newNumber, nameWeeksStep)) {
            names.add(ex.getExerciseName());
        }

        assistantsForMainExercises.put(0, main);

        return new Pair<>(assistantsForMainExercises, names);
    }

    // fat loss
    private int[] getBodyFatLossSteps(int newWeek) {
        int[] weeksSteps = new int[0];
        Integer cycleLength = getBodyFatLossCycleLengths().get(experienceName);

        if (newWeek == 1) {
            // no previous
        } else if (newWeek % cycleLength == 1) {
            // new rotation of mean groups -> get the same mean groups exercises some weeks before
            weeksSteps = new int[]{cycleLength};
        } else if (newWeek % 3 == 1) {
            weeksSteps = new int[]{1, 1, 1}; // find 3 times to get the same groups. each time 1 step
        } else if (newWeek % 3 == 2) {
            weeksSteps = new int[]{1}; // find 1 time to get the same groups
        } else if (newWeek % 3 == 0) {
            weeksSteps = new int[]{1, 1}; // find 2 times to get the same groups
        }

        return weeksSteps;
    }

    /**
     * Same cycle lengths as the fat-loss case of getLastWeekOfCycle. An unlisted experience has no
     * entry.
     */
    private Map<String, Integer> getBodyFatLossCycleLengths() {
        Map<String, Integer> lengths = new ArrayMap<>();
        lengths.put(getString(R.string.beginnerName), 7);
        lengths.put(getString(R.string.intermediateName), 8);
        lengths.put(getString(R.string.advancedName), 9);
        lengths.put(getString(R.string.experiencedName), 10);
        return lengths;
    }

    /**
     * Only beginners carry over exercises, from the nearest earlier week with the same training
     * number. Other levels get an empty list, and no names are collected.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousPowerExercises(int newWeek, int newNumber) {
        Map<Integer, ArrayList<Exercise>> assistantsForMainExercises = new LinkedHashMap<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Exercise> selectedExercises = new ArrayList<>();
        if (experienceName.equals(getString(R.string.beginnerName))) {
            // previous 1 week before
            selectedExercises = getPreviousExercisesWithSteps(newWeek, newNumber, 1);
        }
        assistantsForMainExercises.put(0, selectedExercises);
        return new Pair<>(assistantsForMainExercises, names);
    }

    /**
     * Carry-over for muscle mass depends on experience. Beginners step back one week.
     * Intermediates use 8-week blocks. Advanced users step back a whole 5-week cycle. Experienced
     * users use the cycle-aware search. Assistant names are collected for every level except
     * beginners, and only key 0 of the map is filled.
     */
    private Pair<Map<Integer, ArrayList<Exercise>>, ArrayList<String>> getPreviousMuscleMassExercises(int newWeek, int newNumber) {
        Map<Integer, ArrayList<Exercise>> muscleGroupsExercises = new LinkedHashMap<>();
        ArrayList<String> assistantNames = new ArrayList<>();
        ArrayList<Exercise> mainExercises = new ArrayList<>();
        ArrayList<Exercise> assistantExercises = new ArrayList<>();
        // 1. get main
        if (experienceName.equals(getString(R.string.beginnerName))) {
            // previous 1 week before
            mainExercises = getPreviousExercisesWithSteps(newWeek, newNumber, 1);
        } else if (experienceName.equals(getString(R.string.intermediateName))) {
            int weekInCycle = newWeek % 8;
            // Odd weeks of the 8-week block look 7 weeks back first, and even weeks look 1 week
            // back first. Example: week 9 queries week 2, then week 1; week 10 queries week 9,
            // then week 2.
            if (weekInCycle == 1 || weekInCycle == 3 || weekInCycle == 5 || weekInCycle == 7) {
                mainExercises = getPreviousExercisesWithSeveralSteps(newWeek, newNumber, new int[]{7, 1});
            } else {
                mainExercises = getPreviousExercisesWithSeveralSteps(newWeek, newNumber, new int[]{1, 7});
            }

        } else if (experienceName.equals(getString(R.string.advancedName))) {
            // previous 1 cycle before (same cycle)
            mainExercises = getPreviousExercisesWithSteps(newWeek, newNumber, 5);
        } else if (experienceName.equals(getString(R.string.experiencedName))) {
            // 1-5     6-10    11-15   16-20   21-25   -- 5 weeks cycle
            if (newWeek % 5 == 4) {
                mainExercises = getPreviousWorkoutExercisesMuscleMassExperienced(newWeek, newNumber, true, 5);
            } else {
                mainExercises = getPreviousWorkoutExercisesMuscleMassExperienced(newWeek, newNumber, false, 5);
            }
        }

        if (experienceName.equals(getString(R.string.intermediateName))
                || experienceName.equals(getString(R.string.advancedName))
                || experienceName.equals(getString(R.string.experiencedName))) {
            // 3. get assistants names (no loads)
            if (experienceName.equals(getString(R.string.intermediateName))) {
                // 1. 3-1-1-1-1-1  2. 1-3-1-1-1-1  3. 1-1-3-1-1-1  4. 1-1-1-3-1-1  5. 1-1-1-1-3-1  6. 1-1-1-1-1-3
                //    7-1             1-7
                int[] weeksSteps = getWorkoutNamesSteps(newWeek, experienceName);
                assistantExercises = getPreviousExercisesWithSeveralSteps(newWeek, newNumber, weeksSteps);
            } else if (experienceName.equals(getString(R.string.advancedName))) {
                int[] weeksSteps = getWorkoutNamesSteps(newWeek, experienceName);
                assistantExercises = getPreviousExercisesWithSeveralSteps(newWeek, newNumber, weeksSteps);
            } else if (experienceName.equals(getString(R.string.experiencedName))) {
                // Outside fourth weeks, names come from the newest matching workout. In fourth
                // weeks they are the names of the main exercises just found.
                if (newWeek % 5 != 4) {
                    assistantExercises = getPreviousWorkoutNamesMuscleMassExperienced(newWeek, newNumber);
                } else {
                    assistantExercises = mainExercises;
                }
            }
            for (Exercise ex : assistantExercises) {
                assistantNames.add(ex.getExerciseName());
            }
        }

        muscleGroupsExercises.put(0, mainExercises);
        return new Pair<>(muscleGroupsExercises, assistantNames);
    }

    /**
     * Step sequences for finding the workout whose exercise names are reused. Example, advanced
     * week 6 (6 % 5 = 1): {1, 2, 1, 1} queries weeks 5, 3, 2, 1. Intermediate week 3: {1, 1, 3, 1,
     * 1, 1} queries 2 and 1, and the remaining steps reach only negative weeks. Other experience
     * names give null, which the step search treats as no steps.
     */
    private int[] getWorkoutNamesSteps(int newWeek, String experienceName) {
        int[] steps = null;
        if (experienceName.equals(getString(R.string.intermediateName))) {
            int weekInCycle = newWeek % 8;
            if (weekInCycle == 1) steps = new int[]{3, 1, 1, 1, 1, 1};
            else if (weekInCycle == 2) steps = new int[]{1, 3, 1, 1, 1, 1};
            else if (weekInCycle == 3) steps = new int[]{1, 1, 3, 1, 1, 1};
            else if (weekInCycle == 4) steps = new int[]{1, 1, 1, 3, 1, 1};
            else if (weekInCycle == 5) steps = new int[]{1, 1, 1, 1, 3, 1};
            else if (weekInCycle == 6) steps = new int[]{1, 1, 1, 1, 1, 3};
            else if (weekInCycle == 7) steps = new int[]{7, 1};
            else if (weekInCycle == 0) steps = new int[]{1, 7};
        } else if (experienceName.equals(getString(R.string.advancedName))) {
            int weekInCycle = newWeek % 5;
            if (weekInCycle == 1) steps = new int[]{1, 2, 1, 1};
            else if (weekInCycle == 2) steps = new int[]{1, 1, 2, 1};
            else if (weekInCycle == 3) steps = new int[]{1, 1, 1, 2};
            else if (weekInCycle == 4) steps = new int[]{5};
            else if (weekInCycle == 0) steps = new int[]{2, 1, 1, 1};
        }
        return steps;
    }

    /**
     * Opens the timer dialog for one row under request code 2. onActivityResult writes the chosen
     * time back to that row.
     */
    public void openTimer(Integer position, Integer seconds) {
        Intent intent = new Intent(this, TimerDialog.class);
        intent.putExtra("position", position);
        intent.putExtra("timer", seconds);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the muscle-group order screen. The cycle counter was already raised before
        // it opened, and the next workout is generated whatever the result code.
        if (requestCode == 1) {
            // after cycle assigning groups
            generateNextWorkout();
            Intent intent = new Intent(getApplicationContext(), TabActivity.class);
            startActivity(intent);
            finish();
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The dialog returns the time as text. Common.timeToSeconds converts it, and the
                // exercise stores the seconds as a string. A missing position (-1) is ignored, and
                // a conversion error is only logged.
                String time = data.getStringExtra("timerString");
                int position = data.getIntExtra("position", -1);
                // update position
                if (position >= 0) {
                    try {
                        Integer seconds = Common.timeToSeconds(time);

                        Exercise ex = WorkoutDetailAdapter.exerciseList.get(position);
                        ex.setTimer(seconds + "");
                        // The adapter's isFirst flag is cleared once the exercise has a weight, or
                        // when the program name equals the pain-free label.
                        if (ex.getWeight() != null || (programName != null && programName.equals(getString(R.string.noPainName)))) {
                            WorkoutDetailAdapter.isFirst = false;
                        }
                        WorkoutDetailAdapter.exerciseList.set(position, ex);
                        adapter.notifyItemChanged(position);
                        WorkoutDetailAdapter.exerciseList.set(position, ex);
                        // Marks the list as changed, so leaving the screen saves the new timer.
                        anyChangeWasMade = true;
                    } catch (Exception e) {
                        android.util.Log.e("WorkoutDetail", "onActivityResult: ", e);
                    }
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts the drag the adapter requested for this row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStop() {
        // Notes stay null when the view or its text is missing, and the save then leaves the
        // stored notes unchanged.
        String saveNotes = null;
        if (notes != null) {
            if (notes.getText() != null)
                saveNotes = notes.getText().toString();
        }
        // Saves before the superclass stop and before the analytics session ends. After a
        // successful save in onBackPressed the flag is already clear, and nothing is written
        // twice.
        if (anyChangeWasMade) {
            saveSelectedExercises(WorkoutDetailAdapter.exerciseList, saveNotes);
        }
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }

    /**
     * Colors the buttons for a rating loaded from the intent. For an editable workout, it gives
     * each button a listener that sets the rating to that button's index.
     */
    private void initializeRPEButtons() {
        for (int i = 0; i < rpeIds.length; i++) {
            Button rpeButton = ((Button) findViewById(rpeIds[i]));
            if (rpeRating != null)
                colorRPE();
            if (!this.isCompleted) {
                final int rpeValue = i;
                rpeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a button sets the rating, repaints the row and marks the workout
                        // changed, so the rating is saved on leaving.
                        rpeRating = rpeValue;
                        colorRPE();
                        anyChangeWasMade = true;
                    }
                });
            }
        }
    }

    /**
     * Fills buttons 0 through the rating and outlines the rest, with grey variants for a completed
     * workout. Example: rating 6 fills buttons 0–6 and outlines 7–10. rpeRating must be non-null
     * when this runs.
     */
    private void colorRPE() {
        for (int i = 0; i < rpeIds.length; i++) {
            Button rpeButton = ((Button) findViewById(rpeIds[i]));
            if (i <= rpeRating) {
                if (isCompleted) {
                    rpeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.filled_grey_circle));
                } else {
                    rpeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.filled_circle));
                }
            } else {
                if (isCompleted) {
                    rpeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.borderd_grey_circle));
                } else {
                    rpeButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.borderd_white_circle));
                }
            }
        }
    }
}
