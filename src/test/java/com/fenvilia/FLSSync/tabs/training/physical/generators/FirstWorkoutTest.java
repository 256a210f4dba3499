/*
 * Checks, for each program row in programs(), the first workout a WorkoutGenerator builds. The
 * parameterized runner makes one test instance per row, and the constructor keeps that row's
 * inputs and expected values. firstWorkout() generates week 1, training 1, reads the exercise list
 * back from its stored string, and compares seven values in a single list assertion: name,
 * exercise count, first and last exercise as describe() prints them, circuit count, muscle cycle
 * and super-series flag.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * What each generator puts in the first workout of a program (week 1, training 1), called as
 * WorkoutNew calls it: with the ids the wizard sends, the max loads, the muscle group order and the
 * muscle cycle of the experienced muscle-mass program.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FirstWorkoutTest {

    /**
     * The pattern "{0}" labels each run with the row's first element. That label reaches the
     * constructor but is not kept.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> programs() {
        // Each row holds thirteen entries in constructor order. Rows with 0 for goal or experience
        // pass no resource id in that slot. A null expected circuit or cycle means the workout
        // must return null there. Only the experienced muscle-mass row feeds a cycle (1) into
        // generateWorkout, since muscleCycle is both an input and an expected value.
        return Arrays.asList(new Object[][]{
                {"fat loss", R.string.physiqueName, R.string.fatLossName, R.string.beginnerName, 3, 0,
                        "Body fat loss (BEG) - Week 1, Training 1", 7, "Romanian deadlift main 2x6 0.0 0", "Side jump assistant 2x6 0.0 300", 2, null, false},
                {"muscle mass, beginner", R.string.physiqueName, R.string.muscleMassName, R.string.beginnerName, 3, 0,
                        "Muscle mass (BEG) - Week 1, Training 1", 17, "Power clean main 1x5 42.5 150", "French press assistant 2x10 null 90", null, null, false},
                {"muscle mass, intermediate", R.string.physiqueName, R.string.muscleMassName, R.string.intermediateName, 3, 0,
                        "Muscle mass (INT) - Week 1, Training 1", 9, "Front squat first 2x12 null 0", "Standing calf raise last 2x25 null 120", null, null, true},
                {"muscle mass, experienced", R.string.physiqueName, R.string.muscleMassName, R.string.experiencedName, 4, 0,
                        "Muscle mass (EXP) - Week 1, Training 1", 8, "Wide pull-up first 3x12 null 0", "Wrist extension last 3x25 null 120", null, 1, true},
                {"energy", R.string.vitalityName, R.string.energyName, R.string.experiencedName, 3, 0,
                        "Optimal well-being (EXP) - Week 1, Training 1", 7, "Back squat main 5x5 0.0 150", "Side jump assistant 2x15 null 120", null, null, false},
                {"no pain", R.string.vitalityName, R.string.noPainName, 0, 1, 0,
                        "Pain relief - Week 1, Training 1", 20, "Standing position 0x0 0.0 0", "Head raise assistant 2x10 0.0 60", null, null, false},
                {"my program", R.string.customProgramName, 0, 0, 4, 3,
                        "My program - Week 1, Training 1", 3, " custom 0x0 null 0", " custom 0x0 null 0", null, null, false},
        });
    }

    /**
     * allExercises is passed as the generator's last constructor argument. Only the custom-program
     * row sets it (3), and that row also expects 3 exercises.
     */
    private final int program, goal, experience, frequency, allExercises;
    private final String name, first, last;
    private final int size;
    /**
     * These are boxed so that an expected null equals a null getter result inside the list
     * comparison.
     */
    private final Integer circuits, muscleCycle;
    private final boolean superSeries;

    public FirstWorkoutTest(String label, int program, int goal, int experience, int frequency, int allExercises,
                            String name, int size, String first, String last, Integer circuits, Integer muscleCycle, boolean superSeries) {
        this.program = program;
        this.goal = goal;
        this.experience = experience;
        this.frequency = frequency;
        this.allExercises = allExercises;
        this.name = name;
        this.size = size;
        this.first = first;
        this.last = last;
        this.circuits = circuits;
        this.muscleCycle = muscleCycle;
        this.superSeries = superSeries;
    }

    /**
     * Fields are joined with spaces, so a missing value prints as "null". For example, "French
     * press assistant 2x10 null 90" has no weight. The custom row's expected " custom 0x0 null 0"
     * starts with a space, which is what an empty name gives.
     */
    static String describe(Exercise exercise) {
        return exercise.getExerciseName() + " " + exercise.getExerciseType() + " " + exercise.getSeries() + "x"
                + exercise.getReps() + " " + exercise.getWeight() + " " + exercise.getTimer();
    }

    @Test
    public void firstWorkout() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> maxLoads = new HashMap<>();
        // Every listed lift gets a max load of "100". Rows with a main lift still expect a derived
        // weight, such as 42.5 for the beginner power clean, not the raw 100.
        for (String lift : new String[]{"Power clean", "Box squat", "Bench press", "Pull-up", "Front squat", "Overhead press", "Deadlift", "Back squat", "Floor press"}) {
            maxLoads.put(lift, "100");
        }
        // The default muscle group order comes from the resource array, wrapped in a new mutable
        // list.
        ArrayList<String> order = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.muscleGroupsArray)));

        // Null earlier exercises and null names mean nothing is carried over from a previous
        // training.
        Workout workout = new WorkoutGenerator(context, program, goal, experience, frequency, allExercises)
                .generateWorkout(1, 1, null, null, maxLoads, order, muscleCycle);

        // As it is stored and read back.
        List<Exercise> exercises = Exercise.parseExerciseListString(workout.getSelectedExercises());
        // Arguments are evaluated left to right. If the list is shorter than the expected size,
        // exercises.get(size - 1) throws an index error before assertEquals runs.
        assertEquals(Arrays.asList(name, size, first, last, circuits, muscleCycle, superSeries),
                Arrays.asList(workout.getWorkoutName(), exercises.size(), describe(exercises.get(0)),
                        describe(exercises.get(size - 1)), workout.getCircuit(), workout.getCurrentMuscleCycle(), workout.hasSuperSeries));
    }
}
