/*
 * Checks that max loads saved by an earlier run reach the right fields when the program wizard is
 * walked again, and that finishing a workout of such a user saves the next one. Before each test,
 * a ProgramUser writes a profile with the loads, the selected program and one workout generated by
 * the app's own WorkoutGenerator into the databases. Each test then drives the real screens
 * through ProgramUser's click, tap and confirm helpers. The app's database manager is closed after
 * each test.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;
import com.fenvilia.FLSSync.tabs.training.physical.generators.WorkoutGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.click;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.confirm;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.tap;
import static org.junit.Assert.assertEquals;

/**
 * Max loads saved in an earlier run of the app (by MaxLoadsInput or the strength records), which an
 * app started again reads from its database as another Map than the TreeMap they were saved as.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedLoadsTest {
    ProgramUser user;

    @Before
    public void setUp() throws Exception {
        // The names are inserted in alphabetical order, and a LinkedHashMap keeps that order, so
        // the map iterates as a sorted map would.
        Map<String, Object> maxLoads = new LinkedHashMap<>();
        String[] names = {"Back squat", "Bench press", "Box squat", "Deadlift", "Floor press", "Front squat", "Overhead press", "Power clean", "Pull-up"};
        for (int i = 0; i < names.length; i++) {
            // Each value is a string of 100 plus the name's index, from "Back squat" = "100" to
            // "Pull-up" = "108".
            maxLoads.put(names[i], String.valueOf(100 + i));
        }
        Map<String, Object> saved = new HashMap<>();
        saved.put("maxLoads", maxLoads);
        saved.put("program", "Vitality");
        saved.put("goal", "Pain relief");
        saved.put("frequency", 2);
        saved.put("isProgramSelected", true);
        Workout first = new WorkoutGenerator(RuntimeEnvironment.getApplication(), R.string.vitalityName, R.string.noPainName, 0, 2, 0)
                .generateWorkout(1, 1, null, null, null, null, null);
        // With goal "Pain relief" and an empty experience, ProgramUser.workout names this "Pain
        // relief - Week 1, Training 1"; the finish test expects the same format for Training 2.
        user = new ProgramUser(saved, ProgramUser.workout("Vitality", "Pain relief", "", 2, 1, 1, first.getExerciseList()));
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so every test ends with the manager closed.
        user.app.closeManager();
    }

    @Test
    public void maxLoadsOpenAgainEachInItsOwnField() throws Exception {
        // Read inside out: programChoice opens ProgramActivity, each click opens the screen its
        // button starts, tap stays on the beginner screen, and confirm answers Yes and opens the
        // max-loads screen.
        Activity maxLoads = confirm(tap(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal2), R.id.chooseBeginner));
        // The expected values are the loads at index 7, 2 and 0 of names, not the first three in
        // map order, so each field must be matched to its exercise by name.
        assertEquals("107", ((EditText) maxLoads.findViewById(R.id.maxLoad1)).getText().toString());
        assertEquals("102", ((EditText) maxLoads.findViewById(R.id.maxLoad2)).getText().toString());
        assertEquals("100", ((EditText) maxLoads.findViewById(R.id.maxLoad8)).getText().toString());
    }

    @Test
    public void aWorkoutOfAUserWithSavedLoadsFinishesWithTheNextOne() throws Exception {
        // openWorkout waits until the to-do list shows at least one row, clicks row 0's name and
        // opens the screen that click starts.
        Activity workout = ProgramUser.openWorkout(ProgramUser.open(new Intent(user.app, TabActivity.class)), 0);
        tap(workout, R.id.finish_workout);
        ProgramUser.answer(DialogInterface.BUTTON_POSITIVE);

        // workouts() lists latest first, so index 1 is the saved workout and index 0 the one the
        // finish created; a size of 2 means exactly one was added.
        List<Document> workouts = user.workouts();
        assertEquals(2, workouts.size());
        assertEquals(true, workouts.get(1).getProperty("isCompleted"));
        assertEquals("Pain relief - Week 1, Training 2", workouts.get(0).getProperty("workoutName"));
        // The second training of the week is routine B.
        assertEquals("Narrow squat", ProgramUser.exercises(workouts.get(0)).get(1).getExerciseName());
    }
}
