/*
 * Generates muscle-mass workouts for one experience level, either fresh or by progressing the
 * previous workout. generateMuscleMassWorkout chooses, by level and week, between
 * generateNewWorkout, which builds a day's list from scratch, and generateNextWorkout, which
 * carries earlier exercises forward through generateNextExercise. Beginners get fifteen main-lift
 * sets weighted from entered maxima (startingLoads, filled by calculateLoads) plus two fixed
 * assistant exercises. Other levels read their exercises from the nested assistantExercises table.
 * The constructor fills only one of these two structures, so an instance serves only the level it
 * was built for. Experienced calls reorder assistantExercises by muscle group before any lookup.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.MaxLoadsInput;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The level strings (beginner, intermediate, advanced, experienced), experience and context used
 * throughout are not declared here and come from WorkoutGenerator.
 */
public class WorkoutMuscleMassGenerator extends WorkoutGenerator
{
    /**
     * Rest values as read by calculateOtherTimer: timerLegs for lower-body entries marked last or
     * main, timer for the others. The beginner day builders overwrite timer with 90, and that
     * field value is what calculateOtherTimer and calculateTimerByPosition read afterwards.
     */
    int timerLegs = 150, timer = 120;
    /**
     * Beginner loads keyed 1, 2, 3 and so on, in the order calculateLoads reads exercise names;
     * each value holds five ascending set weights. It stays empty for non-beginner instances,
     * which never call calculateLoads.
     */
    Map<Integer, Double[]> startingLoads = new HashMap<>();

    // day -> experience -> week -> exercise name -> [position, body part, training mean]
    Map<Integer, Map<String, Map<Integer, Map<String, List<String>>>>> assistantExercises;
    /**
     * getInstance returns this when it is non-null instead of building a new generator.
     */
    static WorkoutMuscleMassGenerator instance;

    /**
     * Beginner instances compute startingLoads from maxLoadsHM and leave assistantExercises null;
     * every other level builds assistantExercises and ignores maxLoadsHM. The generation paths
     * read only the structure their level filled, so the experience passed here fixes which paths
     * can run.
     */
    private WorkoutMuscleMassGenerator(Context context, String programName, String goalName, String experience,
                                       int frequency, HashMap<String, String> maxLoadsHM)
    {
        super(context, programName, goalName, experience, frequency, "");
        if (experience.equals(context.getString(R.string.beginnerName)))
            calculateLoads(maxLoadsHM);
        else
            assistantExercises = generateAssistantExercisesMap();
    }

    /**
     * Returns the stored instance when one exists; otherwise it constructs a generator from the
     * arguments, which runs either calculateLoads or generateAssistantExercisesMap.
     */
    public static WorkoutMuscleMassGenerator getInstance(Context context, String programName,
                                                         String goalName, String experience, int frequency,
                                                         HashMap<String, String> maxLoadsHM)
    {
        return instance == null ? new WorkoutMuscleMassGenerator(context, programName, goalName, experience,
                frequency, maxLoadsHM) : instance;
    }

    /**
     * Builds one workout. Depending on level and week, it either starts the week's list fresh or
     * progresses workoutEx. exerciseNames, when non-empty, fixes which exercises appear and in what
     * order.
     */
    protected Workout generateMuscleMassWorkout(int wkNr, int dayNr, ArrayList<Exercise> workoutEx,
                                                ArrayList<String> exerciseNames, ArrayList<String> muscleGroups, Integer muscleCycleNr)
    {
        // Experienced plans need a cycle number for getWeek and for the reordering below; when the
        // caller passes none (null or -1) it comes from the week, e.g. week 7 gives cycle 2 via
        // getDefaultCycleNumber.
        if (experience.equals(context.getString(R.string.experiencedName))
                && (muscleCycleNr == null || muscleCycleNr == -1))
            muscleCycleNr = getDefaultCycleNumber(wkNr);
        // The reordered table replaces the field, so this call's lookups by dayNr, and any later
        // call, see days in muscle-group order rather than the built-in order. muscleGroups is
        // handed on and can be extended by the sort.
        if (experience.equals(context.getString(R.string.experiencedName)))
            assistantExercises = sortAssistantExercisesMapByMuscleGroups(muscleGroups, muscleCycleNr);

        // The Workout from the superclass receives the exercise list and, when one is known, the
        // cycle number below.
        Workout presentWorkout = generateBaseWorkout(wkNr, dayNr);
        ArrayList<Exercise> exercises = new ArrayList<>();

        // Beginners start fresh only in week 1; every later week progresses the given list, and
        // generateNextWorkout itself falls back to a fresh list when that list is null or empty.
        if (experience.equals(beginner))
        {
            if (wkNr == 1)
                exercises = generateNewWorkout(wkNr, dayNr, null);
            else
                exercises = generateNextWorkout(wkNr, dayNr, workoutEx, exerciseNames, null);
        }

        else if (experience.equals(intermediate))
        {
            // Intermediate plans restart at weeks 1 and 7, where the table switches between the
            // nine-entry map and the single main lift. The raw wkNr is compared here, not
            // getWeek's reduced value.
            if (wkNr != 1 && wkNr != 7)
                exercises = generateNextWorkout(wkNr, dayNr, workoutEx, exerciseNames, null);
            else
                exercises = generateNewWorkout(wkNr, dayNr, null);
        }

        else if (experience.equals(advanced))
        {
            // Advanced plans restart at week 1 and at week 4, whose table entry holds only a main
            // lift.
            if (wkNr != 1 && wkNr != 4)
                exercises = generateNextWorkout(wkNr, dayNr, workoutEx, exerciseNames, null);
            else
                exercises = generateNewWorkout(wkNr, dayNr, null);
        }

        else if (experience.equals(experienced))
        {
            // Experienced plans restart at weeks 1, 4, 9 and 14, the weeks whose table entries
            // switch to main, eccentric and dropset exercises. Only this level passes
            // muscleCycleNr on, since getWeek and calculateTimerByPosition read it only for
            // experienced plans.
            if (wkNr != 1 && !(wkNr == 4 || wkNr == 9 || wkNr == 14))
                exercises = generateNextWorkout(wkNr, dayNr, workoutEx, exerciseNames, muscleCycleNr);
            else
                exercises = generateNewWorkout(wkNr, dayNr, muscleCycleNr);
        }

        // If no level branch matched, or dayNr is outside 1–4, an empty list is set. The second
        // argument tells setExerciseList whether the level is beginner.
        presentWorkout.setExerciseList(exercises, experience.equals(beginner));
        // Other levels normally arrive with null, so a cycle is recorded only when one was passed
        // or derived above.
        if (muscleCycleNr != null)
            presentWorkout.setCurrentMuscleCycle(muscleCycleNr);

        return presentWorkout;
    }

    /**
     * Dispatches on dayNr; any day other than 1–4 yields an empty list. muscleCycleNr matters only
     * to experienced plans inside the day builders.
     */
    private ArrayList<Exercise> generateNewWorkout(int wkNr, int dayNr, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        switch (dayNr)
        {
            case 1:
                exercises = generateFirstWorkout(wkNr, dayNr, muscleCycleNr);
                break;
            case 2:
                exercises = generateSecondWorkout(wkNr, dayNr, muscleCycleNr);
                break;
            case 3:
                exercises = generateThirdWorkout(wkNr, dayNr, muscleCycleNr);
                break;
            case 4:
                exercises = generateFourthWorkout(wkNr, dayNr, muscleCycleNr);
                break;
        }
        return exercises;
    }

    /**
     * Builds day 1 from scratch. Beginners get the fifteen main sets plus hanging leg raise and
     * French press as two-series, ten-rep assistant work with null weight. Other levels copy every
     * entry of their day-1 table for the week, in the table's insertion order, with null weight.
     */
    private ArrayList<Exercise> generateFirstWorkout(int wkNr, int dayNr, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        if (experience.equals(beginner))
        {
            // Fills positions 0–14; the two assistant exercises land at positions 15 and 16, which
            // generateNextWorkout relies on when it separates main sets from assistant ones.
            exercises = generateMain5x5Exercises(wkNr, dayNr);

            int assistantReps = calculateReps(wkNr, "assistant", "");
            int assistantSeries = calculateSeries(wkNr, "assistant");
            // Writes the shared field, so once any beginner day is built, timer holds 90 instead
            // of its initial 120.
            timer = calculateBeginnerTimer("assistant");

            exercises.add(new Exercise(context.getString(R.string.hangingLegRaise), "assistant", "core",
                    "free", assistantSeries, assistantReps, null, timer));
            exercises.add(new Exercise(context.getString(R.string.frenchPress), "assistant", "upper",
                    "BB", assistantSeries, assistantReps, null, timer));
        }

        else
        {
            // Experienced weeks are mapped into the table's week range for the current cycle.
            // Intermediate and advanced use wkNr as given, which stays in range because their
            // fresh workouts only start at weeks 1, 7 or 4.
            if (experience.equals(experienced))
                wkNr = getWeek(wkNr, muscleCycleNr);

            // One series count applies to every exercise of the day, e.g. intermediate week 1
            // gives 2 and experienced week 4 in cycle 1 gives 8.
            int series = calculateSeries(wkNr, null);
            // The day, level and week keys must all exist, or keySet is called on null. For
            // experienced plans dayNr indexes the reordered table, so day 1 here is whichever day
            // the first listed muscle group selected.
            Map<String, List<String>> assistantMap = assistantExercises.get(dayNr).get(experience).get(wkNr);
            // Example for intermediate week 1: front squat is first and lower, so 12 reps and rest
            // 0; RDL is last and lower, so 12 reps and rest timerLegs (150); standing calf is last
            // and higher, so 25 reps and rest from the timer field.
            for (String exerciseName : assistantMap.keySet())
            {
                List<String> exerciseInfo = assistantMap.get(exerciseName);
                int reps = calculateReps(wkNr, null, exerciseInfo.get(1));
                // This local timer shadows the field, so the loop never changes the shared rest
                // value.
                int timer = calculateOtherTimer(exerciseInfo.get(0), exerciseInfo.get(1), wkNr);

                Exercise exercise = new Exercise(exerciseName, exerciseInfo.get(0),
                        exerciseInfo.get(1), exerciseInfo.get(2), series, reps, null, timer);
                exercises.add(exercise);
            }
        }

        return exercises;
    }

    /**
     * Same shape as day 1, with Russian twist and DB skull crusher as the beginner assistant pair
     * and the day-2 table entry for other levels.
     */
    private ArrayList<Exercise> generateSecondWorkout(int wkNr, int dayNr, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        if (experience.equals(beginner))
        {
            // Main sets on day 2 come from startingLoads keys 4–6.
            exercises = generateMain5x5Exercises(wkNr, dayNr);

            int assistantReps = calculateReps(wkNr, "assistant", "");
            int assistantSeries = calculateSeries(wkNr, "assistant");
            timer = calculateBeginnerTimer("assistant");

            exercises.add(new Exercise(context.getString(R.string.russianTwist), "assistant", "core",
                    "free", assistantSeries, assistantReps, null, timer));
            exercises.add(new Exercise(context.getString(R.string.DBSkullCrusher), "assistant", "upper",
                    "DB", assistantSeries, assistantReps, null, timer));
        }

        else
        {
            if (experience.equals(experienced))
                wkNr = getWeek(wkNr, muscleCycleNr);

            int series = calculateSeries(wkNr, null);
            // For experienced plans this is the table day chosen by the second listed muscle
            // group.
            Map<String, List<String>> assistantMap = assistantExercises.get(dayNr).get(experience).get(wkNr);
            for (String exerciseName : assistantMap.keySet())
            {
                List<String> exerciseInfo = assistantMap.get(exerciseName);
                int reps = calculateReps(wkNr, null, exerciseInfo.get(1));
                int timer = calculateOtherTimer(exerciseInfo.get(0), exerciseInfo.get(1), wkNr);

                Exercise exercise = new Exercise(exerciseName, exerciseInfo.get(0),
                        exerciseInfo.get(1), exerciseInfo.get(2), series, reps, null, timer);
                exercises.add(exercise);
            }
        }

        return exercises;
    }

    /**
     * Day 3 uses ab rollout on knees and dip as beginner assistant work; other levels take the
     * day-3 table entry.
     */
    private ArrayList<Exercise> generateThirdWorkout(int wkNr, int dayNr, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        if (experience.equals(beginner))
        {
            // Main sets on day 3 come from startingLoads keys 7–9.
            exercises = generateMain5x5Exercises(wkNr, dayNr);

            int assistantReps = calculateReps(wkNr, "assistant", "");
            int assistantSeries = calculateSeries(wkNr, "assistant");
            timer = calculateBeginnerTimer("assistant");

            exercises.add(new Exercise(context.getString(R.string.BBAbRolloutOnKnees), "assistant", "core",
                    "free", assistantSeries, assistantReps, null, timer));
            exercises.add(new Exercise(context.getString(R.string.dip), "assistant", "upper",
                    "free", assistantSeries, assistantReps, null, timer));
        }

        else
        {
            if (experience.equals(experienced))
                wkNr = getWeek(wkNr, muscleCycleNr);

            int series = calculateSeries(wkNr, null);
            Map<String, List<String>> assistantMap = assistantExercises.get(dayNr).get(experience).get(wkNr);
            for (String exerciseName : assistantMap.keySet())
            {
                List<String> exerciseInfo = assistantMap.get(exerciseName);
                int reps = calculateReps(wkNr, null, exerciseInfo.get(1));
                int timer = calculateOtherTimer(exerciseInfo.get(0), exerciseInfo.get(1), wkNr);

                Exercise exercise = new Exercise(exerciseName, exerciseInfo.get(0),
                        exerciseInfo.get(1), exerciseInfo.get(2), series, reps, null, timer);
                exercises.add(exercise);
            }
        }

        return exercises;
    }

    /**
     * Only experienced plans have a fourth day in the table; every other level gets an empty list
     * for day 4.
     */
    private ArrayList<Exercise> generateFourthWorkout(int wkNr, int dayNr, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        if (experience.equals(experienced))
        {
            if (experience.equals(experienced))
                wkNr = getWeek(wkNr, muscleCycleNr);

            int series = calculateSeries(wkNr, null);
            Map<String, List<String>> assistantMap = assistantExercises.get(dayNr).get(experience).get(wkNr);
            for (String exerciseName : assistantMap.keySet())
            {
                List<String> exerciseInfo = assistantMap.get(exerciseName);
                int reps = calculateReps(wkNr, null, exerciseInfo.get(1));
                int timer = calculateOtherTimer(exerciseInfo.get(0), exerciseInfo.get(1), wkNr);

                Exercise exercise = new Exercise(exerciseName, exerciseInfo.get(0),
                        exerciseInfo.get(1), exerciseInfo.get(2), series, reps, null, timer);
                exercises.add(exercise);
            }
        }

        return exercises;
    }

    /**
     * Progresses the previous workout into this week's. Beginners keep the same list shape and
     * advance each entry in place. Other levels match earlier exercises by name against this
     * week's table or against exerciseNames, and decide per name whether to progress the earlier
     * exercise or create a new one.
     */
    private ArrayList<Exercise> generateNextWorkout(int wkNr, int dayNr, ArrayList<Exercise> workoutEx,
                                                    ArrayList<String> exerciseNames, Integer muscleCycleNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();
        HashMap<String, Exercise> previousByName = new HashMap<>();
        Boolean[] failedOnMainSet = null;

        // Beginner progression needs the previous fifteen main sets, so workoutEx must then hold
        // at least fifteen entries; checkMainFailed gives one flag per main lift, covering sets
        // 0–4, 5–9 and 10–14.
        if (experience.equals(beginner))
            if (workoutEx == null || workoutEx.isEmpty())
                return generateNewWorkout(wkNr, dayNr, null);
            else
                failedOnMainSet = checkMainFailed(workoutEx);

        int position = 0;
        // Only beginners return early on a null list, so other levels must pass a non-null
        // workoutEx.
        for (Exercise exercise : workoutEx)
        {
            // position / 5 picks the lift's flag, e.g. position 7 reads flag 1; since a lift's
            // flag is true when any of its five sets failed, all five sets repeat together.
            if (experience.equals(beginner) && position < 15)
                exercises.add(generateNextExercise(exercise, wkNr, failedOnMainSet[position / 5], null, null));
            else if (experience.equals(beginner) && position >= 15)
                exercises.add(generateNextExercise(exercise, wkNr, null, null, null));
            else if (previousByName.get(exercise.getExerciseName()) == null)
                previousByName.put(exercise.getExerciseName(), exercise);
            position++;
        }

        if (!experience.equals(beginner))
        {
            // Without exerciseNames, the output follows this week's map. Previous exercises found
            // there are progressed, new names are created fresh, and previous exercises missing from
            // the map are dropped.
            if (exerciseNames == null || exerciseNames.isEmpty())
            {
                // The map-following path reads the week through getWeek, e.g. intermediate week 10
                // becomes 2, so the lookup lands on an existing week key.
                int currentWeek = getWeek(wkNr, muscleCycleNr);
                int series = calculateSeries(currentWeek, null);
                // For experienced plans the table is the reordered one and the cycle decides which
                // block the week falls in.
                Map<String, List<String>> assistantMap = assistantExercises.get(dayNr).get(experience).get(currentWeek);
                if (assistantMap != null && !assistantMap.isEmpty())
                    for (String exerciseName : assistantMap.keySet())
                    {
                        List<String> exerciseInfo = assistantMap.get(exerciseName);
                        int reps = calculateReps(currentWeek, null, exerciseInfo.get(1));
                        // previousByName keeps only the first earlier exercise with a given name,
                        // so a duplicated name is progressed once.
                        Exercise exerciseInMap = previousByName.get(exerciseName);
                        // Progression takes this week's position and body part from the table,
                        // which can differ from the stored ones when the week's map changes.
                        if (exerciseInMap != null)
                            exercises.add(generateNextExercise(exerciseInMap, currentWeek, null, exerciseInfo.get(0), exerciseInfo.get(1)));
                        else
                        {
                            int timer = calculateOtherTimer(exerciseInfo.get(0), exerciseInfo.get(1), currentWeek);
                            Exercise exercise = new Exercise(exerciseName, exerciseInfo.get(0),
                                    exerciseInfo.get(1), exerciseInfo.get(2), series, reps, null, timer);
                            exercises.add(exercise);
                        }
                    }
            }

            // namePosition starts at -1, so the first name is position 0.
            int namePosition = -1, presentWeek = getWeek(wkNr, muscleCycleNr);
            // Names are processed in list order, so exerciseNames sets the output order; earlier
            // exercises whose names are not listed are left out.
            if (exerciseNames != null)
                for (String exerciseName : exerciseNames)
                {
                    namePosition++;
                    Exercise nextExercise = previousByName.get(exerciseName);
                    // The day and week entries must exist even when the name itself is absent,
                    // since only the last get may return null.
                    List<String> assistantList = assistantExercises.get(dayNr).get(experience).get(presentWeek).get(exerciseName);

                    // An earlier exercise that this week's table lacks keeps its own type and body
                    // part while being progressed.
                    if (nextExercise != null)
                        if (assistantList == null)
                            exercises.add(generateNextExercise(nextExercise, presentWeek, null,
                                    nextExercise.getExerciseType(), nextExercise.getUpperLower()));
                        else
                            exercises.add(generateNextExercise(nextExercise, presentWeek, null,
                                    assistantList.get(0), assistantList.get(1)));

                    else if (assistantList != null)
                    {
                        // Position is passed as mainAssistant; for non-beginner levels
                        // calculateReps and calculateSeries ignore that argument and use only the
                        // week and body part.
                        int reps = calculateReps(presentWeek, assistantList.get(0), assistantList.get(1));
                        int series = calculateSeries(presentWeek, assistantList.get(0));
                        int timer = calculateOtherTimer(assistantList.get(0), assistantList.get(1), presentWeek);

                        Exercise exercise = new Exercise(exerciseName, assistantList.get(0), assistantList.get(1), assistantList.get(2), series, reps, null, timer);
                        exercises.add(exercise);
                    }

                    else
                    {
                        // An empty body part never equals "higher", so the lower rep count
                        // applies, e.g. 12 in intermediate week 1.
                        int reps = calculateReps(presentWeek, "", "");
                        int series = calculateSeries(presentWeek, null);
                        // The rest comes from the name's place in exerciseNames, because there are
                        // no position or body-part fields to use.
                        int timer = calculateTimerByPosition(namePosition, muscleCycleNr, this.timer);

                        // Weight is null, so later progressions raise reps and reset them but
                        // never add weight.
                        Exercise exercise = new Exercise(exerciseName, "", "", "", series, reps, null, timer);
                        exercises.add(exercise);
                    }
                }
        }

        return exercises;
    }

    /**
     * Gives rest by the name's index in exerciseNames. Advanced plans and experienced cycles 1 and
     * 2 rest after every odd index, that is after each pair. Otherwise rest falls on indexes 1, 3,
     * 4, 6 and 8, matching the first, last, first, last, last, first, last, first, last layout of
     * the nine-entry tables.
     */
    private int calculateTimerByPosition(int namePosition, Integer muscleCycleNr, int restTimer)
    {
        // muscleCycleNr is unboxed only when the level is experienced, so other levels may pass
        // null.
        if (experience.equals(advanced)
                || (experience.equals(experienced)
                && (muscleCycleNr == 1 || muscleCycleNr == 2)))
            return namePosition % 2 == 1 ? restTimer : 0;

        // Example: index 3 gives restTimer (odd, below 4), index 4 gives restTimer (even, 4 or
        // more), and index 5 gives 0.
        return (namePosition % 2 == 1 && namePosition < 4)
                || (namePosition >= 4 && namePosition % 2 == 0) ? restTimer : 0;
    }

    /**
     * Advances one exercise by one session. On failure the given object itself is returned with
     * its failure flag cleared and its type updated, so the instance in the previous list changes.
     * Otherwise a new Exercise adds one rep while reps are below the week's limit; once the limit
     * is reached it adds weight and resets reps and series to the week's starting values.
     */
    private Exercise generateNextExercise(Exercise exercise, int wkNr, Boolean mainFailed,
                                          String exerciseType, String upperLower)
    {
        // A null exerciseType, as beginners pass, keeps the stored type.
        String newExerciseType = exerciseType == null ? exercise.getExerciseType() : exerciseType;
        // Beginner main sets are decided by their lift's flag alone. Assistant sets and
        // table-based exercises pass null and are decided by their own failure flag.
        if (mainFailed != null && mainFailed || mainFailed == null && exercise.isFailure())
        {
            exercise.setIsFailure(false);
            exercise.setExerciseType(newExerciseType);
        }
        else
        {
            // The limit uses the stored type and body part, while the reset values below use the
            // passed type and body part.
            int limit = calculateLimit(wkNr, exercise.getExerciseType(), exercise.getUpperLower());
            Integer timer;
            // Experienced plans recompute rest for the current week, e.g. 180 in week 14; other
            // levels keep the earlier rest.
            if (experience.equals(experienced))
                timer = calculateOtherTimer(exerciseType, upperLower, wkNr);
            else
                timer = exercise.getTimer();

            // Example: intermediate week 3 for a body part other than higher has limit 12, so 9
            // reps become 10 with the same weight and series.
            if (exercise.getReps() < limit)
                exercise = new Exercise(exercise.getExerciseName(), newExerciseType,
                        exercise.getUpperLower(), exercise.getTrainingMean(), exercise.getSeries(),
                        exercise.getReps() + 1, exercise.getWeight(), timer);
            else
            {
                // Example: a beginner upper-body main set at 62.5 with 5 reps meets limit 5, so
                // weight becomes 65.0 and reps and series reset to 5 and 1; main sets therefore
                // gain weight every successful session.
                Double weightIncrease = calculateIncrease(wkNr, exercise.getUpperLower());
                // Table-based and assistant exercises start with null weight, which stays null, so
                // for them reaching the limit only resets reps, e.g. beginner assistant work
                // climbs from 10 to 20 and drops back to 10.
                Double newWeight = exercise.getWeight() == null ? null : exercise.getWeight() + weightIncrease;
                // upperLower is null for beginners; calculateReps does not read it for that level.
                int reps = calculateReps(wkNr, newExerciseType, upperLower);
                int series = calculateSeries(wkNr, newExerciseType);
                exercise = new Exercise(exercise.getExerciseName(), newExerciseType,
                        exercise.getUpperLower(), exercise.getTrainingMean(), series, reps, newWeight, timer);
            }
        }

        return exercise;
    }

    /**
     * Builds the fifteen main-lift sets of a beginner day: three lifts with five entries each,
     * loaded from startingLoads in ascending order. Only the first entry of a lift carries the
     * name; the other four have an empty name, so later code groups the sets by position, not by
     * name.
     */
    private ArrayList<Exercise> generateMain5x5Exercises(int wkNr, int dayNr)
    {
        ArrayList<Exercise> exercises = new ArrayList<>();

        // Every main set gets rest 150, 5 reps and 1 series from the beginner branches of the
        // helpers.
        int timer = calculateBeginnerTimer("main"), reps = calculateReps(wkNr, "main", null),
            series = calculateSeries(wkNr, "main");

        // Days other than 1–3 give no main sets.
        switch (dayNr)
        {
            case 1:
            {
                // Key n holds the loads from the n-th name returned by getExerciseNamesBeginners,
                // so that list's order decides which entered maximum feeds which lift here; keys
                // 1–3 feed day 1.
                Double[] powerCleanLoads = startingLoads.get(1);
                exercises.add(new Exercise(context.getString(R.string.powerClean), "main", "lower",
                        "BB", series, reps, powerCleanLoads[0], timer));
                // An empty name marks a follow-up set of the lift named just above.
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, powerCleanLoads[1], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, powerCleanLoads[2], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, powerCleanLoads[3], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, powerCleanLoads[4], timer));

                Double[] boxSquatLoads = startingLoads.get(2);
                exercises.add(new Exercise(context.getString(R.string.boxSquat), "main", "lower",
                        "BB", series, reps, boxSquatLoads[0], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, boxSquatLoads[1], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, boxSquatLoads[2], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, boxSquatLoads[3], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, boxSquatLoads[4], timer));

                Double[] benchPressLoads = startingLoads.get(3);
                exercises.add(new Exercise(context.getString(R.string.benchPress), "main", "upper",
                        "BB", series, reps, benchPressLoads[0], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, benchPressLoads[1], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, benchPressLoads[2], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, benchPressLoads[3], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, benchPressLoads[4], timer));

                break;
            }
            case 2:
            {
                // Pull-ups carry a load like the barbell lifts, taken from key 4 with training
                // mean free.
                Double[] pullUpLoads = startingLoads.get(4);
                exercises.add(new Exercise(context.getString(R.string.pullUp), "main", "upper",
                        "free", series, reps, pullUpLoads[0], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "free", series, reps, pullUpLoads[1], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "free", series, reps, pullUpLoads[2], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "free", series, reps, pullUpLoads[3], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "free", series, reps, pullUpLoads[4], timer));

                Double[] frontSquatLoads = startingLoads.get(5);
                exercises.add(new Exercise(context.getString(R.string.frontSquat), "main", "lower",
                        "BB", series, reps, frontSquatLoads[0], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, frontSquatLoads[1], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, frontSquatLoads[2], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, frontSquatLoads[3], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, frontSquatLoads[4], timer));

                Double[] overheadPressLoads = startingLoads.get(6);
                exercises.add(new Exercise(context.getString(R.string.standingBBOverheadPress), "main", "upper",
                        "BB", series, reps, overheadPressLoads[0], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, overheadPressLoads[1], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, overheadPressLoads[2], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, overheadPressLoads[3], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, overheadPressLoads[4], timer));

                break;
            }
            case 3:
            {
                Double[] deadLiftLoads = startingLoads.get(7);
                exercises.add(new Exercise(context.getString(R.string.deadLift), "main", "lower",
                        "BB", series, reps, deadLiftLoads[0], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, deadLiftLoads[1], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, deadLiftLoads[2], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, deadLiftLoads[3], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, deadLiftLoads[4], timer));

                Double[] squatLoads = startingLoads.get(8);
                exercises.add(new Exercise(context.getString(R.string.backSquat), "main", "lower",
                        "BB", series, reps, squatLoads[0], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, squatLoads[1], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, squatLoads[2], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, squatLoads[3], timer));
                exercises.add(new Exercise("", "main", "lower",
                        "BB", series, reps, squatLoads[4], timer));

                Double[] pressLoads = startingLoads.get(9);
                exercises.add(new Exercise(context.getString(R.string.floorPress), "main", "upper",
                        "BB", series, reps, pressLoads[0], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, pressLoads[1], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, pressLoads[2], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, pressLoads[3], timer));
                exercises.add(new Exercise("", "main", "upper",
                        "BB", series, reps, pressLoads[4], timer));
            }
        }

        return exercises;
    }

    /**
     * Rebuilds the top-level day keys so that day n is the table day chosen by the n-th entry of
     * muscleGroups. In cycle 1 each group's 1-based position in muscleGroupsArray picks the day
     * directly. In cycle 2 the first two groups are appended again; entries 1–2 pick days by their
     * position in upperLowerArray and entries 3–4 use that position plus 2.
     */
    private Map<Integer, Map<String, Map<Integer, Map<String, List<String>>>>>
                    sortAssistantExercisesMapByMuscleGroups(ArrayList<String> muscleGroups, Integer cycle)
    {
        // An empty list or cycle 3 keeps the current table. cycle is unboxed here, so it must be
        // non-null; generateMuscleMassWorkout supplies a default before calling.
        if (muscleGroups.isEmpty() || cycle == 3)
            return assistantExercises;

        String[] groupArray;
        // Cycle 2 looks groups up in upperLowerArray and fills four days from two groups.
        if (cycle == 2)
        {
            groupArray = context.getResources().getStringArray(R.array.upperLowerArray);
            // Appends to the caller's list, so [x, y] becomes [x, y, x, y]; a list with fewer than
            // two entries makes get(1) throw.
            muscleGroups.add(muscleGroups.get(0));
            muscleGroups.add(muscleGroups.get(1));
        }
        else
            groupArray = context.getResources().getStringArray(R.array.muscleGroupsArray);

        // A new LinkedHashMap keeps the new day order; the per-day inner maps are the same objects
        // as in the source table.
        Map<Integer, Map<String, Map<Integer, Map<String, List<String>>>>> assistantExercisesCopy = new LinkedHashMap<>();
        int index = 0;
        for (String muscleGroup : muscleGroups)
        {
            index++;
            // A group missing from the array gives position 0, and the table has no day 0, so that
            // day's value is null.
            int pos = findPosition(muscleGroup, groupArray);

            Map<String, Map<Integer, Map<String, List<String>>>> copy;
            // Example for cycle 2: if the list is [second array entry, first array entry],
            // positions are 2 and 1, so the result maps day 1 to table day 2, day 2 to 1, day 3 to
            // 4 and day 4 to 3.
            if (index <= 2 || cycle != 2)
                copy = assistantExercises.get(pos);
            else
                copy = assistantExercises.get(pos + 2);
            // Keys run from 1 to the list's length, so the number of days afterwards equals the
            // number of listed groups.
            assistantExercisesCopy.put(index, copy);
        }

        return assistantExercisesCopy;
    }

    /**
     * Linear search returning the 1-based index of the first equal entry, or 0 when the name is
     * absent or the array is empty.
     */
    private int findPosition(String muscleGroup, String[] muscleGroups)
    {
        int pos = 0;
        while(pos < muscleGroups.length)
        {
            if (muscleGroups[pos].equals(muscleGroup))
                return pos + 1;
            pos++;
        }

        return 0;
    }

    /**
     * The outer integer key is the dayNr used for lookup, and the inner integer key is the week
     * from getWeek. Intermediate weeks run 1–8, advanced 1–5 and experienced 1–15. The same inner
     * map object sits under several week keys. Insertion order sets exercise order in the workout.
     */
    private Map<Integer, Map<String, Map<Integer, Map<String, List<String>>>>> generateAssistantExercisesMap()
    {
        // Each leaf list holds position (first, last or main), body part (lower, upper, core or
        // higher) and training mean, read as indexes 0, 1 and 2 by the generators. Position and
        // body part pick rest in calculateOtherTimer, and higher picks the larger rep counts.
        Map<Integer, Map<String, Map<Integer, Map<String, List<String>>>>> exercises = new LinkedHashMap<>();

        Map<String, Map<Integer, Map<String, List<String>>>> day1 = new LinkedHashMap<>();
        Map<Integer, Map<String, List<String>>> intermediateWeeks = new LinkedHashMap<>();

        // This nine-entry list follows the first/last layout that calculateTimerByPosition
        // reproduces, so rest falls after indexes 1, 3, 4, 6 and 8.
        Map<String, List<String>> intermediateExercises = new LinkedHashMap<>();
        intermediateExercises.put(context.getString(R.string.frontSquat), Arrays.asList("first", "lower", "BB"));
        intermediateExercises.put(context.getString(R.string.rdl), Arrays.asList("last", "lower", "BB"));
        intermediateExercises.put(context.getString(R.string.BBBenchPress), Arrays.asList("first", "upper", "BB"));
        intermediateExercises.put(context.getString(R.string.widePullUp), Arrays.asList("last", "upper", "free"));
        intermediateExercises.put(context.getString(R.string.BBOverheadPress), Arrays.asList("last", "upper", "BB"));
        intermediateExercises.put(context.getString(R.string.standingBBCurl), Arrays.asList("first", "upper", "BB"));
        intermediateExercises.put(context.getString(R.string.frenchPress), Arrays.asList("last", "upper", "BB"));
        intermediateExercises.put(context.getString(R.string.hangingLegRaise), Arrays.asList("first", "core", "free"));
        intermediateExercises.put(context.getString(R.string.standingCalf), Arrays.asList("last", "higher", "BB"));
        intermediateWeeks.put(1, intermediateExercises);
        intermediateWeeks.put(2, intermediateExercises);
        intermediateWeeks.put(3, intermediateExercises);
        intermediateWeeks.put(4, intermediateExercises);
        intermediateWeeks.put(5, intermediateExercises);
        intermediateWeeks.put(6, intermediateExercises);

        // Weeks 7–8 hold one main lift, matching the 5-series, 5-rep values calculateSeries and
        // calculateReps give those weeks.
        Map<String, List<String>> intermediateWeeks7to8 = new LinkedHashMap<>();
        intermediateWeeks7to8.put(context.getString(R.string.backSquat), Arrays.asList("main", "lower", "BB"));
        intermediateWeeks.put(7, intermediateWeeks7to8);
        intermediateWeeks.put(8, intermediateWeeks7to8);
        day1.put(context.getString(R.string.intermediateName), intermediateWeeks);

        Map<Integer, Map<String, List<String>>> advancedWeeks = new LinkedHashMap<>();
        Map<String, List<String>> advancedExercises = new LinkedHashMap<>();

        advancedExercises.put(context.getString(R.string.DBSkullCrusher), Arrays.asList("first", "upper", "DB"));
        advancedExercises.put(context.getString(R.string.oneArmPreacherCurl), Arrays.asList("last", "upper", "DB"));
        advancedExercises.put(context.getString(R.string.frenchPress), Arrays.asList("first", "upper", "BB"));
        advancedExercises.put(context.getString(R.string.standingBBCurl), Arrays.asList("last", "upper", "BB"));
        advancedExercises.put(context.getString(R.string.tricepsDipOnBench), Arrays.asList("first", "upper", "free"));
        advancedExercises.put(context.getString(R.string.narrowUnderhandPullup), Arrays.asList("last", "upper", "free"));
        advancedWeeks.put(1, advancedExercises);
        advancedWeeks.put(2, advancedExercises);
        advancedWeeks.put(3, advancedExercises);
        advancedWeeks.put(5, advancedExercises);

        // Advanced week 4 is the single main-lift week, with 5 series of 5 reps; weeks 1–3 and 5
        // reuse the six-entry map.
        Map<String, List<String>> advancedWeek4 = new LinkedHashMap<>();
        advancedWeek4.put(context.getString(R.string.backSquat), Arrays.asList("main", "lower", "BB"));
        advancedWeeks.put(4, advancedWeek4);
        day1.put(context.getString(R.string.advancedName), advancedWeeks);

        Map<Integer, Map<String, List<String>>> experiencedWeeks = new LinkedHashMap<>();
        Map<String, List<String>> experiencedExercises = new LinkedHashMap<>();

        experiencedExercises.put(context.getString(R.string.widePullUp), Arrays.asList("first", "upper", "free"));
        experiencedExercises.put(context.getString(R.string.DBSkullCrusher), Arrays.asList("last", "upper", "DB"));
        experiencedExercises.put(context.getString(R.string.oneArmDBRow), Arrays.asList("first", "upper", "DB"));
        experiencedExercises.put(context.getString(R.string.frenchPress), Arrays.asList("last", "upper", "BB"));
        experiencedExercises.put(context.getString(R.string.oneArmInvertedRow), Arrays.asList("first", "upper", "DB"));
        experiencedExercises.put(context.getString(R.string.tricepsDipOnBench), Arrays.asList("last", "upper", "free"));
        experiencedExercises.put(context.getString(R.string.wideTbarRow), Arrays.asList("first", "upper", "BB"));
        experiencedExercises.put(context.getString(R.string.wristExtension), Arrays.asList("last", "higher", "DB"));
        // Weeks 1–3 and 5 share this map; weeks 4, 9 and 14 use the main-position maps below,
        // matching the special values calculateSeries and calculateReps give those weeks.
        experiencedWeeks.put(1, experiencedExercises);
        experiencedWeeks.put(2, experiencedExercises);
        experiencedWeeks.put(3, experiencedExercises);
        experiencedWeeks.put(5, experiencedExercises);

        // Week 4 runs 8 series of 3 reps per calculateSeries and calculateReps.
        Map<String, List<String>> experiencedWeek4 = new LinkedHashMap<>();
        experiencedWeek4.put(context.getString(R.string.overheadPress), Arrays.asList("main", "upper", "BB"));
        experiencedWeek4.put(context.getString(R.string.dip), Arrays.asList("main", "upper", "free"));
        experiencedWeeks.put(4, experiencedWeek4);

        // Week 9 runs eccentric variants at 5 series of 5 reps. The prefixed names differ from the
        // plain names, so earlier exercises are not matched to them by name.
        Map<String, List<String>> experiencedWeek9 = new LinkedHashMap<>();
        experiencedWeek9.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.pullUp), Arrays.asList("main", "upper", "free"));
        experiencedWeek9.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.standingBBCurl), Arrays.asList("main", "upper", "BB"));
        experiencedWeeks.put(9, experiencedWeek9);

        // Weeks 6–8 and 10 are the regular weeks of the second block, mirroring how weeks 1–3 and
        // 5 share the first block's map.
        Map<String, List<String>> experiencedWeeks6to8and10 = new LinkedHashMap<>();
        experiencedWeeks6to8and10.put(context.getString(R.string.widePullUp), Arrays.asList("first", "upper", "free"));
        experiencedWeeks6to8and10.put(context.getString(R.string.declineDBBenchPress), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.oneArmDBRow), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.DBChestFly), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.standingDBOverheadPress), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.DBLateralRaise), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.DBSkullCrusher), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks6to8and10.put(context.getString(R.string.standingBBCurl), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks.put(6, experiencedWeeks6to8and10);
        experiencedWeeks.put(7, experiencedWeeks6to8and10);
        experiencedWeeks.put(8, experiencedWeeks6to8and10);
        experiencedWeeks.put(10, experiencedWeeks6to8and10);

        // The third block's regular weeks reuse the intermediate day-1 layout, with a seated
        // French press in place of the French press.
        Map<String, List<String>> experiencedWeeks11to13and15 = new LinkedHashMap<>();
        experiencedWeeks11to13and15.put(context.getString(R.string.frontSquat), Arrays.asList("first", "lower", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.rdl), Arrays.asList("last", "lower", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.BBBenchPress), Arrays.asList("first", "upper", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.widePullUp), Arrays.asList("last", "upper", "free"));
        experiencedWeeks11to13and15.put(context.getString(R.string.BBOverheadPress), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.standingBBCurl), Arrays.asList("first", "upper", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.seatedBBFrenchPress), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks11to13and15.put(context.getString(R.string.hangingLegRaise), Arrays.asList("first", "core", "free"));
        experiencedWeeks11to13and15.put(context.getString(R.string.standingCalf), Arrays.asList("last", "higher", "BB"));

        experiencedWeeks.put(11, experiencedWeeks11to13and15);
        experiencedWeeks.put(12, experiencedWeeks11to13and15);
        experiencedWeeks.put(13, experiencedWeeks11to13and15);
        experiencedWeeks.put(15, experiencedWeeks11to13and15);

        // Week 14 holds dropset versions, all marked main, so calculateOtherTimer gives 180 to
        // each, with 2 series of 6 reps.
        Map<String, List<String>> experiencedWeek14 = new LinkedHashMap<>();
        experiencedWeek14.put(context.getString(R.string.BBBenchPress) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));
        experiencedWeek14.put(context.getString(R.string.widePullUp) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "free"));
        experiencedWeek14.put(context.getString(R.string.standingBBCurl) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));
        experiencedWeek14.put(context.getString(R.string.seatedBBFrenchPress) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));

        experiencedWeeks.put(14, experiencedWeek14);
        day1.put(context.getString(R.string.experiencedName), experiencedWeeks);

        // Day keys 1–4 are what sortAssistantExercisesMapByMuscleGroups selects by muscle-group
        // position.
        exercises.put(1, day1);

        Map<String, Map<Integer, Map<String, List<String>>>> day2 = new LinkedHashMap<>();
        Map<Integer, Map<String, List<String>>> intermediateWeeksDay2 = new LinkedHashMap<>();

        Map<String, List<String>> intermediateExercisesDay2 = new LinkedHashMap<>();
        intermediateExercisesDay2.put(context.getString(R.string.DBSplitSquat), Arrays.asList("first", "lower", "DB"));
        intermediateExercisesDay2.put(context.getString(R.string.ghr), Arrays.asList("last", "lower", "free"));
        intermediateExercisesDay2.put(context.getString(R.string.dip), Arrays.asList("first", "upper", "free"));
        intermediateExercisesDay2.put(context.getString(R.string.oneArmDBRow), Arrays.asList("last", "upper", "DB"));
        intermediateExercisesDay2.put(context.getString(R.string.DBLateralRaise), Arrays.asList("last", "upper", "DB"));
        intermediateExercisesDay2.put(context.getString(R.string.standingHammerCurl), Arrays.asList("first", "upper", "BB"));
        intermediateExercisesDay2.put(context.getString(R.string.narrowBBBenchPress), Arrays.asList("last", "upper", "BB"));
        intermediateExercisesDay2.put(context.getString(R.string.declineSitUp), Arrays.asList("first", "core", "free"));
        intermediateExercisesDay2.put(context.getString(R.string.donkeyCalfRaise), Arrays.asList("last", "higher", "free"));
        intermediateWeeksDay2.put(1, intermediateExercisesDay2);
        intermediateWeeksDay2.put(2, intermediateExercisesDay2);
        intermediateWeeksDay2.put(3, intermediateExercisesDay2);
        intermediateWeeksDay2.put(4, intermediateExercisesDay2);
        intermediateWeeksDay2.put(5, intermediateExercisesDay2);
        intermediateWeeksDay2.put(6, intermediateExercisesDay2);

        // Intermediate day 2 mirrors day 1: a nine-entry map for weeks 1–6 and one main lift for
        // weeks 7–8.
        Map<String, List<String>> intermediateWeeks7to8Day2 = new LinkedHashMap<>();
        intermediateWeeks7to8Day2.put(context.getString(R.string.benchPress), Arrays.asList("main", "upper", "BB"));
        intermediateWeeksDay2.put(7, intermediateWeeks7to8Day2);
        intermediateWeeksDay2.put(8, intermediateWeeks7to8Day2);
        day2.put(context.getString(R.string.intermediateName), intermediateWeeksDay2);

        Map<Integer, Map<String, List<String>>> advancedWeeksDay2 = new LinkedHashMap<>();
        Map<String, List<String>> advancedExercisesDay2 = new LinkedHashMap<>();

        advancedExercisesDay2.put(context.getString(R.string.frontSquat), Arrays.asList("first", "lower", "BB"));
        advancedExercisesDay2.put(context.getString(R.string.BBStiffLeggedDeadlift), Arrays.asList("last", "lower", "BB"));
        advancedExercisesDay2.put(context.getString(R.string.standingCalf), Arrays.asList("first", "higher", "BB"));
        advancedExercisesDay2.put(context.getString(R.string.seatedCalf), Arrays.asList("last", "higher", "BB"));
        advancedExercisesDay2.put(context.getString(R.string.hangingLegRaise), Arrays.asList("first", "core", "free"));
        advancedExercisesDay2.put(context.getString(R.string.russianTwistOnBench), Arrays.asList("last", "core", "free"));
        advancedWeeksDay2.put(1, advancedExercisesDay2);
        advancedWeeksDay2.put(2, advancedExercisesDay2);
        advancedWeeksDay2.put(3, advancedExercisesDay2);
        advancedWeeksDay2.put(5, advancedExercisesDay2);

        Map<String, List<String>> advancedWeek4Day2 = new LinkedHashMap<>();
        advancedWeek4Day2.put(context.getString(R.string.benchPress), Arrays.asList("main", "upper", "BB"));
        advancedWeeksDay2.put(4, advancedWeek4Day2);
        day2.put(context.getString(R.string.advancedName), advancedWeeksDay2);

        Map<Integer, Map<String, List<String>>> experiencedWeeksDay2 = new LinkedHashMap<>();
        Map<String, List<String>> experiencedExercisesDay2 = new LinkedHashMap<>();

        experiencedExercisesDay2.put(context.getString(R.string.BBStiffLeggedDeadlift), Arrays.asList("first", "lower", "BB"));
        experiencedExercisesDay2.put(context.getString(R.string.frontSquat), Arrays.asList("last", "lower", "BB"));
        experiencedExercisesDay2.put(context.getString(R.string.ghr), Arrays.asList("first", "lower", "free"));
        experiencedExercisesDay2.put(context.getString(R.string.DBSplitSquat), Arrays.asList("last", "lower", "DB"));
        experiencedExercisesDay2.put(context.getString(R.string.standingCalf), Arrays.asList("first", "higher", "BB"));
        experiencedExercisesDay2.put(context.getString(R.string.overheadBBShrug), Arrays.asList("last", "higher", "BB"));
        experiencedExercisesDay2.put(context.getString(R.string.seatedCalf), Arrays.asList("first", "higher", "BB"));
        experiencedExercisesDay2.put(context.getString(R.string.DBShrug), Arrays.asList("last", "higher", "DB"));
        experiencedWeeksDay2.put(1, experiencedExercisesDay2);
        experiencedWeeksDay2.put(2, experiencedExercisesDay2);
        experiencedWeeksDay2.put(3, experiencedExercisesDay2);
        experiencedWeeksDay2.put(5, experiencedExercisesDay2);

        Map<String, List<String>> experiencedWeek4Day2 = new LinkedHashMap<>();
        experiencedWeek4Day2.put(context.getString(R.string.backSquat), Arrays.asList("main", "lower", "BB"));
        experiencedWeek4Day2.put(context.getString(R.string.hangingLegRaise), Arrays.asList("main", "core", "free"));
        experiencedWeeksDay2.put(4, experiencedWeek4Day2);

        Map<String, List<String>> experiencedWeek9Day2 = new LinkedHashMap<>();
        experiencedWeek9Day2.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.backSquat), Arrays.asList("main", "lower", "BB"));
        experiencedWeek9Day2.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.BBAbRollout), Arrays.asList("main", "core", "free"));
        experiencedWeeksDay2.put(9, experiencedWeek9Day2);

        Map<String, List<String>> experiencedWeeks6to8and10Day2 = new LinkedHashMap<>();
        experiencedWeeks6to8and10Day2.put(context.getString(R.string.BBStiffLeggedDeadlift), Arrays.asList("first", "lower", "BB"));
        experiencedWeeks6to8and10Day2.put(context.getString(R.string.hangingLegRaise), Arrays.asList("last", "core", "free"));
        experiencedWeeks6to8and10Day2.put(context.getString(R.string.DBSplitSquat), Arrays.asList("first", "lower", "DB"));
        experiencedWeeks6to8and10Day2.put(context.getString(R.string.russianTwist), Arrays.asList("last", "core", "free"));
        experiencedWeeks6to8and10Day2.put(context.getString(R.string.standingCalf), Arrays.asList("last", "higher", "BB"));
        experiencedWeeksDay2.put(6, experiencedWeeks6to8and10Day2);
        experiencedWeeksDay2.put(7, experiencedWeeks6to8and10Day2);
        experiencedWeeksDay2.put(8, experiencedWeeks6to8and10Day2);
        experiencedWeeksDay2.put(10, experiencedWeeks6to8and10Day2);

        Map<String, List<String>> experiencedWeeks11to13and15Day2 = new LinkedHashMap<>();
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.bulgarianSplitSquat), Arrays.asList("first", "lower", "DB"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.ghr), Arrays.asList("last", "lower", "free"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.dip), Arrays.asList("first", "upper", "free"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.oneArmDBRow), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.DBLateralRaise), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.standingHammerCurl), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.narrowBBBenchPress), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.declineSitUp), Arrays.asList("first", "core", "free"));
        experiencedWeeks11to13and15Day2.put(context.getString(R.string.donkeyCalfRaise), Arrays.asList("last", "higher", "free"));

        experiencedWeeksDay2.put(11, experiencedWeeks11to13and15Day2);
        experiencedWeeksDay2.put(12, experiencedWeeks11to13and15Day2);
        experiencedWeeksDay2.put(13, experiencedWeeks11to13and15Day2);
        experiencedWeeksDay2.put(15, experiencedWeeks11to13and15Day2);

        Map<String, List<String>> experiencedWeek14Day2 = new LinkedHashMap<>();
        experiencedWeek14Day2.put(context.getString(R.string.frontSquat) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "BB"));
        experiencedWeek14Day2.put(context.getString(R.string.rdl) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "BB"));
        experiencedWeek14Day2.put(context.getString(R.string.standingCalf) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "BB"));
        experiencedWeek14Day2.put(context.getString(R.string.declineSitUp) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "core", "free"));

        experiencedWeeksDay2.put(14, experiencedWeek14Day2);
        day2.put(context.getString(R.string.experiencedName), experiencedWeeksDay2);

        exercises.put(2, day2);

        Map<String, Map<Integer, Map<String, List<String>>>> day3 = new LinkedHashMap<>();
        Map<Integer, Map<String, List<String>>> intermediateWeeksDay3 = new LinkedHashMap<>();

        Map<String, List<String>> intermediateExercisesDay3 = new LinkedHashMap<>();
        intermediateExercisesDay3.put(context.getString(R.string.backSquat), Arrays.asList("first", "lower", "BB"));
        intermediateExercisesDay3.put(context.getString(R.string.inclineBenchHipExtension), Arrays.asList("last", "upper", "BB"));
        intermediateExercisesDay3.put(context.getString(R.string.DBBenchPress), Arrays.asList("first", "upper", "DB"));
        intermediateExercisesDay3.put(context.getString(R.string.wideTbarRow), Arrays.asList("last", "upper", "BB"));
        intermediateExercisesDay3.put(context.getString(R.string.seatedDBOverheadPress), Arrays.asList("last", "upper", "DB"));
        intermediateExercisesDay3.put(context.getString(R.string.BBPreacherCurl), Arrays.asList("first", "upper", "BB"));
        intermediateExercisesDay3.put(context.getString(R.string.BBSkullCrusher), Arrays.asList("last", "upper", "BB"));
        intermediateExercisesDay3.put(context.getString(R.string.BBAbRolloutOnKnees), Arrays.asList("first", "core", "free"));
        intermediateExercisesDay3.put(context.getString(R.string.seatedCalf), Arrays.asList("last", "higher", "BB"));

        intermediateWeeksDay3.put(1, intermediateExercisesDay3);
        intermediateWeeksDay3.put(2, intermediateExercisesDay3);
        intermediateWeeksDay3.put(3, intermediateExercisesDay3);
        intermediateWeeksDay3.put(4, intermediateExercisesDay3);
        intermediateWeeksDay3.put(5, intermediateExercisesDay3);
        intermediateWeeksDay3.put(6, intermediateExercisesDay3);

        Map<String, List<String>> intermediateWeeks7to8Day3 = new LinkedHashMap<>();
        intermediateWeeks7to8Day3.put(context.getString(R.string.deadLift), Arrays.asList("main", "lower", "BB"));
        intermediateWeeksDay3.put(7, intermediateWeeks7to8Day3);
        intermediateWeeksDay3.put(8, intermediateWeeks7to8Day3);

        day3.put(context.getString(R.string.intermediateName), intermediateWeeksDay3);

        Map<Integer, Map<String, List<String>>> advancedWeeksDay3 = new LinkedHashMap<>();
        Map<String, List<String>> advancedExercisesDay3 = new LinkedHashMap<>();

        advancedExercisesDay3.put(context.getString(R.string.inclineDBBenchPress), Arrays.asList("first", "upper", "DB"));
        advancedExercisesDay3.put(context.getString(R.string.declineDBBenchPress), Arrays.asList("last", "upper", "DB"));
        advancedExercisesDay3.put(context.getString(R.string.oneArmDBRow), Arrays.asList("first", "upper", "DB"));
        advancedExercisesDay3.put(context.getString(R.string.wideTbarRow), Arrays.asList("last", "upper", "BB"));
        advancedExercisesDay3.put(context.getString(R.string.seatedDBOverheadPress), Arrays.asList("first", "upper", "DB"));
        advancedExercisesDay3.put(context.getString(R.string.DBLateralRaiseDBReverseFly), Arrays.asList("last", "upper", "DB"));
        advancedWeeksDay3.put(1, advancedExercisesDay3);
        advancedWeeksDay3.put(2, advancedExercisesDay3);
        advancedWeeksDay3.put(3, advancedExercisesDay3);
        advancedWeeksDay3.put(5, advancedExercisesDay3);

        Map<String, List<String>> advancedWeek4Day3 = new LinkedHashMap<>();
        advancedWeek4Day3.put(context.getString(R.string.deadLift), Arrays.asList("main", "upper", "BB"));
        advancedWeeksDay3.put(4, advancedWeek4Day3);
        day3.put(context.getString(R.string.advancedName), advancedWeeksDay3);

        Map<Integer, Map<String, List<String>>> experiencedWeeksDay3 = new LinkedHashMap<>();
        Map<String, List<String>> experiencedExercisesDay3 = new LinkedHashMap<>();

        experiencedExercisesDay3.put(context.getString(R.string.inclineDBBenchPress), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay3.put(context.getString(R.string.oneArmPreacherCurl), Arrays.asList("last", "upper", "DB"));
        experiencedExercisesDay3.put(context.getString(R.string.declineDBBenchPress), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay3.put(context.getString(R.string.standingBBCurl), Arrays.asList("last", "upper", "BB"));
        experiencedExercisesDay3.put(context.getString(R.string.dip), Arrays.asList("first", "upper", "free"));
        experiencedExercisesDay3.put(context.getString(R.string.narrowUnderhandPullup), Arrays.asList("last", "upper", "free"));
        experiencedExercisesDay3.put(context.getString(R.string.DBChestFly), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay3.put(context.getString(R.string.wristFlexion), Arrays.asList("last", "higher", "DB"));
        experiencedWeeksDay3.put(1, experiencedExercisesDay3);
        experiencedWeeksDay3.put(2, experiencedExercisesDay3);
        experiencedWeeksDay3.put(3, experiencedExercisesDay3);
        experiencedWeeksDay3.put(5, experiencedExercisesDay3);

        Map<String, List<String>> experiencedWeek4Day3 = new LinkedHashMap<>();
        experiencedWeek4Day3.put(context.getString(R.string.benchPress), Arrays.asList("main", "upper", "BB"));
        experiencedWeek4Day3.put(context.getString(R.string.pullUp), Arrays.asList("main", "upper", "free"));
        experiencedWeeksDay3.put(4, experiencedWeek4Day3);

        Map<String, List<String>> experiencedWeek9Day3 = new LinkedHashMap<>();
        experiencedWeek9Day3.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.benchPress), Arrays.asList("main", "upper", "BB"));
        experiencedWeek9Day3.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.BBSkullCrusher), Arrays.asList("main", "upper", "BB"));
        experiencedWeeksDay3.put(9, experiencedWeek9Day3);

        Map<String, List<String>> experiencedWeeks6to8and10Day3 = new LinkedHashMap<>();
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.inclineDBBenchPress), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.oneArmInvertedRow), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.dip), Arrays.asList("first", "upper", "free"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.wideTbarRow), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.standingBBOverheadPress), Arrays.asList("first", "upper", "BB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.DBReverseFly), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.oneArmPreacherCurl), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks6to8and10Day3.put(context.getString(R.string.frenchPress), Arrays.asList("last", "upper", "BB"));
        experiencedWeeksDay3.put(6, experiencedWeeks6to8and10Day3);
        experiencedWeeksDay3.put(7, experiencedWeeks6to8and10Day3);
        experiencedWeeksDay3.put(8, experiencedWeeks6to8and10Day3);
        experiencedWeeksDay3.put(10, experiencedWeeks6to8and10Day3);

        Map<String, List<String>> experiencedWeeks11to13and15Day3 = new LinkedHashMap<>();
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.backSquat), Arrays.asList("first", "lower", "BB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.inclineBenchHipExtension), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.DBBenchPress), Arrays.asList("first", "upper", "DB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.wideTbarRow), Arrays.asList("last", "upper", "BB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.seatedDBOverheadPress), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.BBPreacherCurl), Arrays.asList("first", "upper", "BB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.DBSkullCrusher), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.standingBBAbRollout), Arrays.asList("first", "core", "free"));
        experiencedWeeks11to13and15Day3.put(context.getString(R.string.seatedCalf), Arrays.asList("last", "higher", "BB"));

        experiencedWeeksDay3.put(11, experiencedWeeks11to13and15Day3);
        experiencedWeeksDay3.put(12, experiencedWeeks11to13and15Day3);
        experiencedWeeksDay3.put(13, experiencedWeeks11to13and15Day3);
        experiencedWeeksDay3.put(15, experiencedWeeks11to13and15Day3);

        Map<String, List<String>> experiencedWeek14Day3 = new LinkedHashMap<>();
        experiencedWeek14Day3.put(context.getString(R.string.BBOverheadPress) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));
        experiencedWeek14Day3.put(context.getString(R.string.wideTbarRow) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));
        experiencedWeek14Day3.put(context.getString(R.string.BBPreacherCurl) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));
        experiencedWeek14Day3.put(context.getString(R.string.BBSkullCrusher) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "upper", "BB"));

        experiencedWeeksDay3.put(14, experiencedWeek14Day3);
        day3.put(context.getString(R.string.experiencedName), experiencedWeeksDay3);

        exercises.put(3, day3);

        // Day 4 holds only an experienced entry.
        Map<String, Map<Integer, Map<String, List<String>>>> day4 = new LinkedHashMap<>();
        Map<Integer, Map<String, List<String>>> experiencedWeeksDay4 = new LinkedHashMap<>();

        Map<String, List<String>> experiencedExercisesDay4 = new LinkedHashMap<>();
        experiencedExercisesDay4.put(context.getString(R.string.seatedDBOverheadPress), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay4.put(context.getString(R.string.hangingLegRaise), Arrays.asList("last", "core", "free"));
        experiencedExercisesDay4.put(context.getString(R.string.standingBBOverheadPress), Arrays.asList("first", "upper", "BB"));
        experiencedExercisesDay4.put(context.getString(R.string.russianTwistOnBench), Arrays.asList("last", "core", "free"));
        experiencedExercisesDay4.put(context.getString(R.string.DBLateralRaise), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay4.put(context.getString(R.string.declineSitUp), Arrays.asList("last", "core", "free"));
        experiencedExercisesDay4.put(context.getString(R.string.DBReverseFly), Arrays.asList("first", "upper", "DB"));
        experiencedExercisesDay4.put(context.getString(R.string.LyingWindmills), Arrays.asList("last", "core", "free"));
        experiencedWeeksDay4.put(1, experiencedExercisesDay4);
        experiencedWeeksDay4.put(2, experiencedExercisesDay4);
        experiencedWeeksDay4.put(3, experiencedExercisesDay4);
        experiencedWeeksDay4.put(5, experiencedExercisesDay4);

        Map<String, List<String>> experiencedWeek4Day4 = new LinkedHashMap<>();
        experiencedWeek4Day4.put(context.getString(R.string.deadLift), Arrays.asList("main", "lower", "BB"));
        experiencedWeek4Day4.put(context.getString(R.string.ghr), Arrays.asList("main", "lower", "free"));
        experiencedWeeksDay4.put(4, experiencedWeek4Day4);

        Map<String, List<String>> experiencedWeek9Day4 = new LinkedHashMap<>();
        experiencedWeek9Day4.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.deadLift) + " + " + context.getString(R.string.rdl), Arrays.asList("main", "lower", "BB"));
        experiencedWeek9Day4.put(context.getString(R.string.eccentric) + " " + context.getString(R.string.russianLegCurl), Arrays.asList("main", "lower", "free"));
        experiencedWeeksDay4.put(9, experiencedWeek9Day4);

        Map<String, List<String>> experiencedWeeks6to8and10Day4 = new LinkedHashMap<>();
        experiencedWeeks6to8and10Day4.put(context.getString(R.string.frontSquat), Arrays.asList("first", "lower", "BB"));
        experiencedWeeks6to8and10Day4.put(context.getString(R.string.declineSitUp), Arrays.asList("last", "core", "free"));
        experiencedWeeks6to8and10Day4.put(context.getString(R.string.ghr), Arrays.asList("first", "lower", "free"));
        experiencedWeeks6to8and10Day4.put(context.getString(R.string.LyingWindmills), Arrays.asList("last", "core", "free"));
        experiencedWeeks6to8and10Day4.put(context.getString(R.string.seatedCalf), Arrays.asList("first", "higher", "BB"));
        experiencedWeeksDay4.put(6, experiencedWeeks6to8and10Day4);
        experiencedWeeksDay4.put(7, experiencedWeeks6to8and10Day4);
        experiencedWeeksDay4.put(8, experiencedWeeks6to8and10Day4);
        experiencedWeeksDay4.put(10, experiencedWeeks6to8and10Day4);

        Map<String, List<String>> experiencedWeeks11to13and15Day4 = new LinkedHashMap<>();
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.pistolSquat), Arrays.asList("first", "lower", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.russianLegCurl), Arrays.asList("last", "lower", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.pushUp), Arrays.asList("first", "upper", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.invertedRow), Arrays.asList("last", "upper", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.DBReverseFly), Arrays.asList("last", "upper", "DB"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.narrowUnderhandPullup), Arrays.asList("first", "upper", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.tricepsDipOnBench), Arrays.asList("last", "upper", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.russianTwistOnBench), Arrays.asList("first", "core", "free"));
        experiencedWeeks11to13and15Day4.put(context.getString(R.string.standingElevatedCalfRaise), Arrays.asList("last", "higher", "BB"));
        experiencedWeeksDay4.put(11, experiencedWeeks11to13and15Day4);
        experiencedWeeksDay4.put(12, experiencedWeeks11to13and15Day4);
        experiencedWeeksDay4.put(13, experiencedWeeks11to13and15Day4);
        experiencedWeeksDay4.put(15, experiencedWeeks11to13and15Day4);

        Map<String, List<String>> experiencedWeek14Day4 = new LinkedHashMap<>();
        experiencedWeek14Day4.put(context.getString(R.string.backSquat) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "BB"));
        experiencedWeek14Day4.put(context.getString(R.string.ghr) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "free"));
        experiencedWeek14Day4.put(context.getString(R.string.seatedCalf) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "lower", "free"));
        experiencedWeek14Day4.put(context.getString(R.string.hangingLegRaise) + " - " + context.getString(R.string.dropset), Arrays.asList("main", "core", "free"));

        experiencedWeeksDay4.put(14, experiencedWeek14Day4);
        day4.put(context.getString(R.string.experiencedName), experiencedWeeksDay4);

        exercises.put(4, day4);

        return exercises;
    }

    /**
     * Maps a program week onto the table's week keys. Intermediate weeks repeat every 8 and
     * advanced weeks every 5. An experienced week keeps its place within its 5-week block but
     * moves to the current cycle's block when that cycle comes earlier than the block wkNr falls
     * in; otherwise wkNr is returned unchanged. Beginners get wkNr as is.
     */
    private int getWeek(int wkNr, Integer muscleCycleNr)
    {
        if (experience.equals(experienced))
        {
            // Example: week 12 in cycle 1 has weekInBlock 2 and (12 - 1) / 5 = 2; since 0 < 2 the
            // result is 0 * 5 + 2 = 2. Week 14 in cycle 2 gives 5 + 4 = 9, while week 7 in cycle 2
            // stays 7 because 1 < 1 fails.
            int weekInBlock = ((wkNr % 5) == 0) ? 5 : (wkNr % 5);
            // muscleCycleNr is unboxed here, so experienced callers must pass a cycle; other
            // levels may pass null.
            return muscleCycleNr - 1 < (wkNr - 1) / 5 ? (muscleCycleNr - 1) * 5 + weekInBlock : wkNr;
        }
        else if (experience.equals(intermediate))
        {
            // Weeks map into 1–8, with 16 giving 8.
            int weekInBlock = wkNr % 8;
            weekInBlock = weekInBlock == 0 ? 8 : weekInBlock;
            return weekInBlock;
        }
        else if (experience.equals(advanced))
        {
            // Example: week 9 gives 4 and week 10 gives 5.
            int weekInBlock = wkNr % 5;
            return weekInBlock == 0 ? 5 : weekInBlock;
        }

        return wkNr;
    }

    /**
     * Series per exercise for the week. Beginners get 1 for main sets and 2 otherwise. Other
     * levels follow the week's place in the block and ignore mainAssistant; beginners with a null
     * mainAssistant and unmatched levels get 0.
     */
    private int calculateSeries(int wkNr, String mainAssistant)
    {
        if (experience.equals(beginner) && mainAssistant != null)
        {
            return mainAssistant.equals("main") ? 1 : 2;
        }
        else if (experience.equals(intermediate))
        {
            // Weeks 1–4 give 2 series, 5–6 give 3, and 7–8 give 5.
            int weekInBlock = wkNr % 8;

            // Example: raw week 13 gives 13 % 8 = 5, so 3 series; week 16 gives 0 and falls to the
            // last branch, 5.
            if (weekInBlock > 0 && weekInBlock < 5)
                return 2;
            else if (weekInBlock == 5 || weekInBlock == 6)
                return 3;
            else
                return 5;
        }
        else if (experience.equals(advanced))
        {
            // Remainder 0 is the fifth week of a block, e.g. week 5 or 10, and gets 2 series.
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return 3;
            else if (weekInBlock == 2)
                return 4;
            else if (weekInBlock == 3 || weekInBlock == 4)
                return 5;
            else
                return 2;
        }
        else if (experience.equals(experienced))
        {
            // The fourth week of a block depends on wkNr % 15: 4 (weeks 4, 19) gives 8, 9 (weeks
            // 9, 24) gives 5, and 14 falls through to 2.
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return 3;
            else if (weekInBlock == 2)
                return 4;
            else if (weekInBlock == 3)
                return 5;
            else if (weekInBlock == 4 && wkNr % 15 == 4)
                return 8;
            else if (weekInBlock == 4 && wkNr % 15 == 9)
                return 5;
            else
                return 2;
        }

        return 0;
    }

    /**
     * Starting reps for the week. Body part higher raises the count, e.g. 25 instead of 12 in a
     * block's first week. Beginners with a null mainAssistant fall through to 0; the other levels
     * call equals on upperLower, so it must be non-null there.
     */
    private int calculateReps(int wkNr, String mainAssistant, String upperLower)
    {
        if (experience.equals(beginner))
        {
            if (mainAssistant != null)
                return mainAssistant.equals("main") ? 5 : 10;
        }
        else if (experience.equals(intermediate))
        {
            // Remainders 7 and 0, i.e. weeks 7 and 8, give 5 reps whatever the body part.
            int weekInBlock = wkNr % 8;

            if (weekInBlock == 1 || weekInBlock == 2)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 3 || weekInBlock == 4)
                return upperLower.equals("higher") ? 20 : 9;
            else if (weekInBlock == 5 || weekInBlock == 6)
                return upperLower.equals("higher") ? 15 : 6;
            else
                return 5;
        }
        else if (experience.equals(advanced))
        {
            // Remainder 4 is the main-lift week with 5 reps; remainder 0, the block's fifth week,
            // gives the highest counts, 30 or 15.
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 2)
                return upperLower.equals("higher") ? 20 : 9;
            else if (weekInBlock == 3)
                return upperLower.equals("higher") ? 15 : 6;
            else if (weekInBlock == 4)
                return 5;
            else
                return upperLower.equals("higher") ? 30 : 15;
        }
        else if (experience.equals(experienced))
        {
            // Example: week 14 gives 14 % 5 = 4 and 14 % 15 = 14, so 6 reps; week 5 gives 15, or
            // 30 for higher.
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 2)
                return upperLower.equals("higher") ? 20 : 9;
            else if (weekInBlock == 3)
                return upperLower.equals("higher") ? 15 : 6;
            else if (weekInBlock == 4 && wkNr % 15 == 4)
                return 3;
            else if (weekInBlock == 4 && wkNr % 15 == 9)
                return 5;
            else if (weekInBlock == 4 && wkNr % 15 == 14)
                return 6;
            else
                return upperLower.equals("higher") ? 30 : 15;
        }

        return 0;
    }

    /**
     * Rep ceiling that generateNextExercise compares against; reaching it triggers a weight
     * increase. Example: intermediate week 1 starts at 12 reps with limit 15, so an exercise gains
     * a rep in each of three sessions, then gains weight and resets. In main-lift weeks the limit
     * equals the starting reps, so weight rises every successful session.
     */
    private int calculateLimit(int wkNr, String mainAssistant, String upperLower)
    {
        if (experience.equals(beginner))
        {
            // Beginner main sets cap at 5, equal to their start, while assistant work climbs from
            // 10 up to 20.
            return mainAssistant.equals("main") ? 5 : 20;
        }
        else if (experience.equals(intermediate))
        {
            int weekInBlock = wkNr % 8;

            if (weekInBlock == 1 || weekInBlock == 2)
                return upperLower.equals("higher") ? 30 : 15;
            else if (weekInBlock == 3 || weekInBlock == 4)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 5 || weekInBlock == 6)
                return upperLower.equals("higher") ? 20 : 9;
            else
                return 5;
        }
        else if (experience.equals(advanced))
        {
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return upperLower.equals("higher") ? 30 : 15;
            else if (weekInBlock == 2)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 3)
                return upperLower.equals("higher") ? 20 : 9;
            else if (weekInBlock == 4)
                return 5;
            else
                return upperLower.equals("higher") ? 40 : 20;
        }
        else if (experience.equals(experienced))
        {
            int weekInBlock = wkNr % 5;

            if (weekInBlock == 1)
                return upperLower.equals("higher") ? 30 : 15;
            else if (weekInBlock == 2)
                return upperLower.equals("higher") ? 25 : 12;
            else if (weekInBlock == 3)
                return upperLower.equals("higher") ? 20 : 9;
            else if (weekInBlock == 4 && wkNr % 15 == 4)
                return 3;
            else if (weekInBlock == 4 && wkNr % 15 == 9)
                return 5;
            else if (weekInBlock == 4 && wkNr % 15 == 14)
                return 6;
            else
                return upperLower.equals("higher") ? 40 : 20;
        }

        return 0;
    }

    /**
     * Lower-body exercises gain 5.0 and all others 2.5, except that experienced plans use 2.5 for
     * every exercise when wkNr % 5 is 4, e.g. weeks 4, 9 and 14.
     */
    private Double calculateIncrease(int wkNr, String upperLower)
    {
        return (upperLower.equals("lower") && !(experience.equals(experienced) && wkNr % 5 == 4)) ? 5.0 : 2.5;
    }

    /**
     * Main sets rest 150 and all other beginner work 90.
     */
    private Integer calculateBeginnerTimer(String mainAssistant)
    {
        return mainAssistant.equals("main") ? 150 : 90;
    }

    /**
     * Week 14 gives 180 whatever the position. Otherwise only entries marked last or main rest,
     * with timerLegs for lower-body ones and the timer field for core, upper and higher; first
     * entries get 0. For experienced plans wk is getWeek's value.
     */
    private Integer calculateOtherTimer(String firstLast, String lowerHigher, int wk)
    {
        return wk == 14 ? 180 : (firstLast.equals("last") || firstLast.equals("main")) ? lowerHigher.equals("lower") ? timerLegs : timer : 0;
    }

    /**
     * Fills startingLoads for beginners: for each beginner exercise name, in the order
     * MaxLoadsInput returns them, the entered maximum times 0.7 becomes the top set, and the four
     * lower sets are 60%, 70%, 80% and 90% of that rounded top set, each rounded again.
     */
    private void calculateLoads(HashMap<String, String> maxLoadsHM)
    {
        int index = 0;
        for (String exercise : MaxLoadsInput.getExerciseNamesBeginners(context))
        {
            Double[] loads = new Double[5];
            // The entry must parse as an int; a missing or non-integer value makes parseInt throw.
            Double loadHighest = Integer.parseInt(maxLoadsHM.get(exercise)) * 0.7;

            // Example: maximum 100 gives 70.0, rounded to 70; then 63 becomes 62.5, 56 becomes 55,
            // 49 becomes 50 and 42 becomes 42.5, so the sets are 42.5, 50, 55, 62.5 and 70.
            loads[4] = roundWeight(loadHighest);
            loads[3] = roundWeight(loads[4] * 0.9);
            loads[2] = roundWeight(loads[4] * 0.8);
            loads[1] = roundWeight(loads[4] * 0.7);
            loads[0] = roundWeight(loads[4] * 0.6);

            // Incrementing before put makes the first key 1, matching startingLoads.get(1) in
            // generateMain5x5Exercises.
            index++;
            startingLoads.put(index, loads);
        }
    }

    /**
     * Truncates to whole units, then maps the ones digit onto a 2.5 grid added to the tens: 0–1
     * give 0, 2–3 give 2.5, 4–6 give 5, 7–8 give 7.5 and 9 gives 10. newWeight / 10 is integer
     * division, so the tens are already truncated before Math.ceil.
     */
    private Double roundWeight(Double weight)
    {
        int newWeight = weight.intValue(), lastDigit = newWeight % 10;
        double digit = 0;

        switch (lastDigit)
        {
            case 2:
            case 3:
                digit = 2.5;
                break;
            case 4:
            case 5:
            case 6:
                digit = 5;
                break;
            case 7:
            case 8:
                digit = 7.5;
                break;
            case 9:
                digit = 10;
        }

        // Example: 63.9 truncates to 63, and digit 3 adds 2.5 to 60, giving 62.5; 49.0 gives 40 +
        // 10 = 50.
        return (Math.ceil(newWeight / 10) * 10) + digit;
    }

    /**
     * Collapses the first fifteen entries into one flag per main lift, true when any of its five
     * sets is marked failed. The list needs at least fifteen entries, matching the layout
     * generateMain5x5Exercises produces.
     */
    private Boolean[] checkMainFailed(ArrayList<Exercise> exercises)
    {
        Boolean[] failedMainSet = new Boolean[3];
        boolean failed = false;

        for (int i = 0; i < 15; i++)
        {
            if (exercises.get(i).isFailure())
                failed = true;
            // i % 5 == 4 marks a lift's last set, e.g. i = 9 stores flag 1 and resets failed for
            // the next lift.
            if (i % 5 == 4)
            {
                failedMainSet[i / 5] = failed;
                failed = false;
            }
        }

        return failedMainSet;
    }

    /**
     * Weeks 1–5 are cycle 1, 6–10 cycle 2 and 11 onward cycle 3; zero or negative weeks also give
     * 1.
     */
    private Integer getDefaultCycleNumber(int wkNr)
    {
        if (wkNr < 6)
            return 1;
        else if (wkNr < 11)
            return 2;
        else
            return 3;
    }
}
