/*
 * Prepares a power-program generator by turning the user's max loads into a numbered training-max
 * table at construction; generatePowerWorkout then wraps generateBaseWorkout for each session.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.main.chooseProgram.MaxLoadsInput;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkoutPowerGenerator extends WorkoutGenerator{

    /**
     * Keys run from 1 in the order of the exercise name list chosen by calculateLoads.
     */
    Map<Integer, Double> trainingMax = new HashMap<>();

    public WorkoutPowerGenerator(Context context, String programName, String goalName, String experience, int frequency, HashMap<String, String> maxLoadsHM) {
        // super runs generateStrings first, so experience and beginner are set when calculateLoads
        // compares them.
        super(context, programName, goalName, experience, frequency, "");
        calculateLoads(maxLoadsHM);
    }

    protected Workout generatePowerWorkout(int weekNumber, int trainingNumber, ArrayList<Exercise> prevExercises) {
        Workout workout = generateBaseWorkout(weekNumber, trainingNumber);
        ArrayList<Exercise> exerciseList = new ArrayList<>();


        workout.setExerciseList(exerciseList);
        return workout;
    }

    /**
     * Beginners read the beginner name list and every other level the power list; each name's
     * value in maxLoadsHM is parsed as a double and stored under its 1-based position, so the
     * third name lands under key 3.
     */
    private void calculateLoads(HashMap<String, String> maxLoadsHM) {

        int count = 0;

        String[] exerciseNames;

        if(experience.equals(beginner))
            exerciseNames = MaxLoadsInput.exerciseNamesBeginners.toArray(new String[0]);
        else
            exerciseNames = MaxLoadsInput.exerciseNamesPower.toArray(new String[0]);


        for (String exerciseName: exerciseNames) {
            double load = Double.parseDouble(maxLoadsHM.get(exerciseName));
            count++;
            trainingMax.put(count, load);
        }

    }


}
