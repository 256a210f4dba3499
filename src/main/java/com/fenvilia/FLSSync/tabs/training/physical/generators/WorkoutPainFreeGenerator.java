/*
 * Builds sessions for the pain-free vitality goal from two fixed bodyweight routines and a rep
 * progression. generatePainFreeWorkout serves the first routine on the first session and the
 * second routine on the second, then derives every later session from the previous session's
 * exercise list, falling back to the routine picked by generateNewWorkout when that list is null
 * or empty. Each routine is grouped under "position" entries with zero sets, reps and timer, and
 * generateNextWorkout recognises them by those zeros and copies them unchanged. Exercises gain one
 * rep per session and bridges five, up to fixed caps, and getTimer ties the timer to the rep
 * count.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;

public class WorkoutPainFreeGenerator extends WorkoutGenerator{

    /**
     * Passes an empty workoutName, so titles come from goal or program, and allExercisesNumber
     * stays null.
     */
    public WorkoutPainFreeGenerator(Context context, String programName, String goalName, String experience, int frequency) {
        super(context, programName, goalName, experience, frequency, "");
    }

    protected Workout generatePainFreeWorkout(int weekNumber, int trainingNumber, ArrayList<Exercise> prevExercises) {

        Workout workout = generateBaseWorkout(weekNumber, trainingNumber);

        ArrayList<Exercise> exerciseList = new ArrayList<>();

        // Which session counts as second depends on frequency: with two or more trainings a week
        // it is week 1 training 2, with one a week it is week 2 training 1. For example, at
        // frequency 1 weeks 1 and 2 get the fixed routines and week 3 starts progressing.
        if(weekNumber == 1 && trainingNumber == 1) // new program
             exerciseList = generateFirstWorkout();

        else if((weekNumber == 1 && trainingNumber == 2 && frequency > 1) || (frequency == 1 && weekNumber == 2 && trainingNumber == 1)) // 2nd time
             exerciseList = generateSecondWorkout();

        else
            exerciseList = generateNextWorkout(prevExercises, weekNumber, trainingNumber);

        workout.setExerciseList(exerciseList);
        return workout;
    }

    /**
     * Used only when no previous exercises exist. Frequency 1 alternates routines by week,
     * frequency 2 by training, and frequency 3 gives the first routine when week and training
     * parity match, so week 2 training 1 (0 and 1) gets the second; any other frequency yields an
     * empty list.
     */
    private ArrayList<Exercise> generateNewWorkout(int weekNumber, int trainingNumber) {

        if( frequency == 1) {

            if(weekNumber % 2 == 1)
                return generateFirstWorkout();
            else
                return generateSecondWorkout();
        }

        else if( frequency == 2) {

            if(trainingNumber % 2 == 1)
                return generateFirstWorkout();
            else
                return generateSecondWorkout();
        }

        else if( frequency == 3) {

            int weekModulo = weekNumber % 2;
            int workoutModulo = trainingNumber % 2;

            if((weekModulo == 1 && workoutModulo == 1) ||
                    (weekModulo == 0 && workoutModulo == 0))
                return generateFirstWorkout();

            else if((weekModulo == 0 && workoutModulo == 1)||
                    (weekModulo == 1 && workoutModulo == 0))
                return generateSecondWorkout();
        }

        return new ArrayList<>();
    }

    /**
     * Sets start at 2, reps at 10 and bridges at 15. The timer is computed from 10 reps, so every
     * exercise, bridges included, starts with 60. Head raise appears in three groups as separate
     * entries.
     */
    private ArrayList<Exercise> generateFirstWorkout() {

        ArrayList<Exercise> exerciseList = new ArrayList<>();

        Integer standardSets = 2;
        Integer standardReps = 10;
        Integer standardRepsBridge = 15;

        Integer timer = getTimer(standardReps);

        // Position entries use zero sets and reps; generateNextWorkout needs both zeros to pass
        // them through untouched.
        exerciseList.add(new Exercise(context.getString(R.string.standing), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.wideSquat), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.heelRaise), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.hipExtensionAtWaist), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.onAllFours), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.hinduPushup), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.catAndCamel), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnChest), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.superman), "assistant", "core",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.abBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.backExtension), "assistant", "core",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnBack), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.reverseCrunch), "assistant", "core",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.backBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnSide), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.sideLegRaise), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.sideBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        return exerciseList;
    }

    /**
     * Same layout, counts and timer as the first routine, with different exercises in the
     * standing, all-fours, chest and back groups.
     */
    private ArrayList<Exercise> generateSecondWorkout() {

        ArrayList<Exercise> exerciseList = new ArrayList<>();

        Integer standardSets = 2;
        Integer standardReps = 10;
        Integer standardRepsBridge = 15;

        Integer timer = getTimer(standardReps);

        exerciseList.add(new Exercise(context.getString(R.string.standing), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.narrowSquat), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.elevatedHeelRaise), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.hipExtensionOverHead), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.onAllFours), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.diveBomber), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.dirtyDogs), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnChest), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.superman), "assistant", "core",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.abBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.reverseBackExtension), "assistant", "core",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnBack), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.posteriorPelvicTilt), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.backBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.lyingOnSide), "position", "", "", 0, 0, 0.0, 0));

        exerciseList.add(new Exercise(context.getString(R.string.sideLegRaise), "assistant", "lower",
                "free", standardSets, standardReps, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.sideBridge), "bridge", "core",
                "free", standardSets, standardRepsBridge, 0.0, timer));

        exerciseList.add(new Exercise(context.getString(R.string.headRaise), "assistant", "upper",
                "free", standardSets, standardReps, 0.0, timer));

        return exerciseList;
    }

    private ArrayList<Exercise> generateNextWorkout(ArrayList<Exercise> prevExercises, int weekNumber, int trainingNumber) {

        ArrayList<Exercise> exerciseList = new ArrayList<>();

        Integer standardSets = 2;

        // Per-session rep increments: one for ordinary exercises, five for bridges.
        Integer addedReps = 1;
        Integer addedRepsBridge = 5;

        // With no history the routine is chosen by frequency and week/training parity instead of
        // being progressed.
        if( prevExercises == null || prevExercises.isEmpty()) {

            return generateNewWorkout(weekNumber, trainingNumber);
        }

        else {

            for (Exercise e : prevExercises) {

                // Both counts at zero mark a position header, which is copied as is.
                if(e.getReps() == 0 && e.getSeries() == 0) {
                    Exercise newExercise = new Exercise(e.getExerciseName(), e.getExerciseType(),
                            e.getUpperLower(), e.getTrainingMean(), e.getSeries(), e.getReps(), e.getWeight(), e.getTimer());
                    exerciseList.add(newExercise);
                }
                else {
                    // A failed exercise keeps its reps and timer; only sets are reset to the
                    // standard 2.
                    if (e.isFailure()) {

                        Exercise newExercise = new Exercise(e.getExerciseName(), e.getExerciseType(),
                                e.getUpperLower(), e.getTrainingMean(), standardSets, e.getReps(), e.getWeight(), e.getTimer());
                        exerciseList.add(newExercise);
                    }

                    else {

                        // Caps: bridges stop at 60 reps and others at 20, so a bridge starting at
                        // 15 reaches its cap after nine progressions and an exercise starting at
                        // 10 after ten. Only an exact match holds the count.
                        if ((e.getExerciseType().equals("bridge") && e.getReps() == 60) ||
                                (!e.getExerciseType().equals("bridge") && e.getReps() == 20)) {

                            Exercise newExercise = new Exercise(e.getExerciseName(), e.getExerciseType(),
                                    e.getUpperLower(), e.getTrainingMean(), standardSets, e.getReps(), e.getWeight(), e.getTimer());
                            exerciseList.add(newExercise);
                        } else {

                            Integer newReps;
                            Integer timer;

                            // Bridge timers equal the new rep count, so 15 reps become 20 with
                            // timer 20; other exercises use getTimer, so 14 reps become 15 with
                            // timer 90.
                            if (e.getExerciseType().equals("bridge")) {
                                newReps = e.getReps() + addedRepsBridge;
                                timer = newReps;
                            } else {
                                newReps = e.getReps() + addedReps;
                                timer = getTimer(newReps);
                            }

                            // Sets go back to 2 and the weight is carried over from the previous
                            // session.
                            Exercise newExercise = new Exercise(e.getExerciseName(), e.getExerciseType(),
                                    e.getUpperLower(), e.getTrainingMean(), standardSets, newReps, e.getWeight(), timer);
                            exerciseList.add(newExercise);
                        }
                    }
                }
            }

            return exerciseList;
        }
    }

    /**
     * Maps reps 10 to 14 to 60, 15 to 20 to 90, and anything else to 0.
     */
    private Integer getTimer(Integer newReps) {

        Integer timer = 0;

        if(newReps >= 10 && newReps < 15)
            timer = 60;

        else if(newReps >= 15 && newReps <= 20)
            timer = 90;

        return timer;
    }


}
