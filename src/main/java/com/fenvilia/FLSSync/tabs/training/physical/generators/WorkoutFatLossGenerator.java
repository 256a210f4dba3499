/*
 * Builds fat-loss circuit workouts. In the first week it picks fixed exercise lists by experience
 * level and workout slot; in later weeks it derives each exercise from the previous week's.
 * generateFatLossWorkout is the entry point. In week 1 it dispatches by workout number to one of
 * three list builders. Otherwise generateNextWorkout rebuilds the list in the order of the
 * supplied names and progresses each matched exercise through getNextExercise. A per-level cycle
 * length (7, 8, 9 or 10 weeks) drives both the rep count from getRepsNumber and the weight changes
 * in getNextExercise, while isFirstOfBlock uses the same moduli to mark the weeks where reps reset
 * and weight moves. All exercises built for one workout share the inherited circuit number and the
 * week's rep count, and each fixed list puts the timer on its final exercise.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates Workout based on user's Training Goal - Fat Loss for Body Composition
 */

public class WorkoutFatLossGenerator extends WorkoutGenerator {

    /**
     * Value 300, given to the closing whole-body exercise of each fixed list and to an unmatched
     * name in the last position during progression; every other newly built exercise gets 0.
     */
    int timer = 5 * 60;

    public WorkoutFatLossGenerator(Context context, String programName, String goalName, String experience, int frequency) {
        // The base class receives an empty string as its sixth argument; the other constructor
        // arguments are passed through unchanged.
        super(context, programName, goalName, experience, frequency, "");
    }

    /**
     * generateFatLossWorkout() builds the workout for the given week and workout number.
     * The first week gets a fresh exercise list, later weeks progress the previous exercises.
     */
    protected Workout generateFatLossWorkout(int week, int workoutNumber, ArrayList<Exercise> exercises, ArrayList<String> names) {
        // The base workout for this week and slot comes from the shared generator; only its
        // exercise list and circuit are filled in here.
        Workout workout = generateBaseWorkout(week, workoutNumber);
        ArrayList<Exercise> exerciseList = new ArrayList<>();

        // Week 1 ignores exercises and names entirely. From week 2 on, those two lists drive the
        // result, and generateNextWorkout still falls back to the fixed lists when names is null
        // or empty.
        if(week == 1)
            exerciseList = generateNewWorkout(week, workoutNumber);
        else
            exerciseList = generateNextWorkout(week, workoutNumber, exercises, names);

        workout.setExerciseList(exerciseList);
        // The workout's circuit is read from getCircuitNumber, the same source each exercise took
        // its circuit from when built.
        workout.setCircuit(getCircuitNumber());

        return workout;
    }

    /**
     * Selects the fixed list for workout slots 1 to 3, and any other workoutNumber leaves the list
     * empty. It is reached in week 1 and, in any week, when generateNextWorkout has no names to
     * follow, so reps then come from getRepsNumber for that week.
     */
    private ArrayList<Exercise> generateNewWorkout(int week, int workoutNumber) {
        ArrayList<Exercise> exerciseList = new ArrayList<>();

        switch (workoutNumber) {
            case 1:
                exerciseList = generateFirstWorkout(week);
                break;
            case 2:
                exerciseList = generateSecondWorkout(week);
                break;
            case 3:
                exerciseList = generateThirdWorkout(week);
                break;
        }

        return exerciseList;
    }

    /**
     * Builds the first slot's list for the current experience level. Beginner, intermediate and
     * advanced get seven exercises, experienced gets six, and an experience matching none of the
     * four yields an empty list. Every entry starts at weight 0.0 with the week's reps. In week 1
     * a beginner gets 5 + 1 % 7 = 6 reps and an intermediate 7 + 1 % 8 = 8.
     */
    private ArrayList<Exercise> generateFirstWorkout(int week) {
        ArrayList<Exercise> exerciseList = new ArrayList<>();
        Integer circuit = getCircuitNumber();
        Integer reps = getRepsNumber(week);

        if (experience.equals(beginner)) {
            // Only the beginner lists mark their first exercise as "main"; every other entry at
            // every level is "assistant".
            exerciseList.add(new Exercise(context.getString(R.string.rdl), "main", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.lyingLegRaise), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.tBarRow), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.boxSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingBBOverheadPress), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingCalfHighReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            // The final entry is the only one in the list built with the timer instead of 0.
            exerciseList.add(new Exercise(context.getString(R.string.sideJump), "assistant", "whole", "free", circuit, reps, 0.0, timer));
        } else if (experience.equals(intermediate)) {
            exerciseList.add(new Exercise(context.getString(R.string.stiffLeggedDeadLift), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.lyingHipRaise), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.bentOverBBRow), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.backSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingDBOverheadPress), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.donkeyCalfHighReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingLongJump), "assistant", "whole", "free", circuit, reps, 0.0, timer));

        } else if (experience.equals(advanced)) {
            exerciseList.add(new Exercise(context.getString(R.string.elevatedRdl), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.BBAbRolloutOnKnees), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.chinUp), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.frontSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.kneelingLandminePress), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingElevatedCalfHighReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingSquatJump), "assistant", "whole", "free", circuit, reps, 0.0, timer));

        } else if (experience.equals(experienced)) {
            exerciseList.add(new Exercise(context.getString(R.string.standingBBHipExtensionCalfRaise), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingBBAbRollout), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.zercherSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingCurlPressDB), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.widePullUp), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.squatJumpLongJump), "assistant", "whole", "free", circuit, reps, 0.0, timer));
        }

        return exerciseList;
    }

    /**
     * Second slot, built like the first: a per-level list at weight 0.0 with the shared circuit
     * and reps, and the timer on the last entry only.
     */
    private ArrayList<Exercise> generateSecondWorkout(int week) {
        ArrayList<Exercise> exerciseList = new ArrayList<>();
        Integer circuit = getCircuitNumber();
        Integer reps = getRepsNumber(week);

        if (experience.equals(beginner)) {
            exerciseList.add(new Exercise(context.getString(R.string.raisedTrapBarDeadlift), "main", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.LyingWindmills), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.oneArmBBRow), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.lunge), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.pushUp), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.benchHipTrust), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangOneArmCleanJerk), "assistant", "whole", "DB", circuit, reps, 0.0, timer));
        } else if (experience.equals(intermediate)) {
            exerciseList.add(new Exercise(context.getString(R.string.trapBarDeadlift), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingBarbellTwist), "assistant", "core", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.oneArmDBRow), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.splitSquat), "assistant", "lower", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.tricepsPushUp), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.ghr), "assistant", "lower", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.oneArmCleanJerk), "assistant", "whole", "DB", circuit, reps, 0.0, timer));

        } else if (experience.equals(advanced)) {
            exerciseList.add(new Exercise(context.getString(R.string.conventionalDeadlift), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.russianTwist), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.headDBRow), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.bulgarianSplitSquat), "assistant", "lower", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.dip), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.russianLegCurl), "assistant", "lower", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangPowerCleanJerkDumbbells), "assistant", "whole", "DB", circuit, reps, 0.0, timer));

        } else if (experience.equals(experienced)) {
            exerciseList.add(new Exercise(context.getString(R.string.sumoDeadlift), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.russianTwistOnBench), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.bentOverDBRow), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.pistolSquat), "assistant", "lower", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.diveBomber), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangPowerCleanJerkBarbell), "assistant", "whole", "BB", circuit, reps, 0.0, timer));
        }

        return exerciseList;
    }

    /**
     * Third slot, built the same way. In week 1 an advanced user gets 9 + 1 % 9 = 10 reps and an
     * experienced user 11 + 1 % 10 = 12.
     */
    private ArrayList<Exercise> generateThirdWorkout(int week) {
        ArrayList<Exercise> exerciseList = new ArrayList<>();
        Integer circuit = getCircuitNumber();
        Integer reps = getRepsNumber(week);

        if (experience.equals(beginner)) {
            exerciseList.add(new Exercise(context.getString(R.string.benchHipExtension), "main", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.declineSitUp), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.invertedRowBendedLegs), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.ballSquat), "assistant", "lower", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.BBFloorPress), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingCalfLowReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.jumpingJacks), "assistant", "whole", "free", circuit, reps, 0.0, timer));
        } else if (experience.equals(intermediate)) {
            exerciseList.add(new Exercise(context.getString(R.string.inclineBenchHipExtension), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangingKneeRaise), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.invertedRow), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.scrapeRackFrontSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.BBBenchPress), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.donkeyCalfLowReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.mountainClimber), "assistant", "whole", "free", circuit, reps, 0.0, timer));

        } else if (experience.equals(advanced)) {
            exerciseList.add(new Exercise(context.getString(R.string.standingBBHipExtension), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangingLegBackSupport), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.invertedRowRings), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.sissySquat), "assistant", "lower", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.inclineDBBenchPress), "assistant", "upper", "DB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.standingElevatedCalfLowReps), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.pushUpRenegadeRow), "assistant", "whole", "DB", circuit, reps, 0.0, timer));

        } else if (experience.equals(experienced)) {
            exerciseList.add(new Exercise(context.getString(R.string.benchHipExtensionGhr), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.hangingLegRaise), "assistant", "core", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.pullUpRings), "assistant", "upper", "free", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.overheadSquat), "assistant", "lower", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.guillotineToBench), "assistant", "upper", "BB", circuit, reps, 0.0, 0));
            exerciseList.add(new Exercise(context.getString(R.string.burpee), "assistant", "whole", "free", circuit, reps, 0.0, timer));
        }
        return exerciseList;
    }

    /**
     * Rebuilds a workout from the previous one. names fixes the order and membership of the new
     * list, while exercises supplies the prior state for each name. The result therefore follows
     * names even if exercises is ordered differently or holds extra entries.
     */
    private ArrayList<Exercise> generateNextWorkout(int week, int workoutNumber, ArrayList<Exercise> exercises, ArrayList<String> names) {
        ArrayList<Exercise> exerciseList = new ArrayList<>();

        Map<String, Exercise> map = new HashMap<>();
        Integer circuit = getCircuitNumber();
        Integer reps = getRepsNumber(week);

        // With no names to follow, the fixed lists for this slot are used instead. In that case
        // exercises is never read.
        if (names == null)
            return generateNewWorkout(week, workoutNumber);
        else if (names.isEmpty())
            return generateNewWorkout(week, workoutNumber);

        // Indexes the previous exercises by name. When a name appears twice, the first occurrence
        // wins, because an entry is stored only if none exists yet.
        for (Exercise ex : exercises) {
            Exercise exer = map.get(ex.getExerciseName());
            if (exer == null) {
                map.put(ex.getExerciseName(), ex);
            }
        }

        // Holds the 1-based position within names, so the last name can be recognised for the
        // timer.
        int count = 0;

        for (String name : names) {
            count = count + 1;
            Exercise exercise = map.get(name);
            // A matched name is progressed from its previous state and keeps that exercise's own
            // timer.
            if (exercise != null) {
                exerciseList.add(getNextExercise(week, circuit, reps, exercise));
            } else {
                // Only the last exercise of the circuit gets the timer
                int time = 0;
                // With six names, only an unmatched sixth name gets the timer; unmatched names
                // earlier in the list get 0.
                if (count == names.size()) {
                    time = timer;
                }
                // An unknown name is kept rather than dropped. It becomes a bare entry with empty
                // type, body-part and equipment fields and a null weight.
                exerciseList.add(new Exercise(name, "", "", "", circuit, reps, null, time));
            }
        }
        return exerciseList;
    }

    /**
     * Progresses one exercise by a week. On a block-start week, reps reset to the week's computed
     * value and the weight may move by calculateIncrease. On any other week the weight stays the
     * same and reps rise by one, unless the exercise was marked as failed, in which case reps stay
     * too.
     */
    private Exercise getNextExercise(int week, Integer circuit, Integer reps, Exercise exercise) {
        Exercise nextExercise;
        Double weight;
        if (isFirstOfBlock(week, experience)) {
            int changeInWeek = getBodyFatLossCycleLengths().get(experience);
            // Weight goes up only when a new cycle begins after the first one. For a beginner with
            // a cycle of 7, week 8 gives 8 % 7 = 1 and 8 > 7, so it increases. Weeks 4 (4 % 7 = 4)
            // and 7 (7 % 7 = 0) are block starts that take the other branches.
            if (week > changeInWeek && week % changeInWeek == 1) {
                Double increment = calculateIncrease(exercise.getUpperLower(), exercise.getTrainingMean());
                weight = exercise.getWeight() + increment;
            } else if (exercise.getWeight().equals(0.0))
                weight = 0.0;
            else {
                // Other block starts lower a non-zero weight by the same step an increase would
                // add. A weight of exactly 0.0 stays 0.0 without calling calculateIncrease.
                Double decrement = calculateIncrease(exercise.getUpperLower(), exercise.getTrainingMean());
                weight = exercise.getWeight() - decrement;
                // Clamped, so a step larger than the current weight leaves 0.0 rather than a
                // negative load.
                if (weight < 0.0)
                    weight = 0.0;
            }
            // Name, type, body part, equipment and timer carry over. reps here is the freshly
            // computed week value, so a beginner in week 8 restarts at 5 + 8 % 7 = 6.
            nextExercise = new Exercise(exercise.getExerciseName(), exercise.getExerciseType(), exercise.getUpperLower(),
                    exercise.getTrainingMean(), circuit, reps, weight, exercise.getTimer());
        } else {
            if (!exercise.isFailure()) {
                // Only the local copy of reps changes. For a beginner, 6 reps in week 8 becomes 7
                // in week 9, since 9 % 7 = 2 is not a block start.
                reps = exercise.getReps() + 1;
                nextExercise = new Exercise(exercise.getExerciseName(), exercise.getExerciseType(), exercise.getUpperLower(),
                        exercise.getTrainingMean(), circuit, reps, exercise.getWeight(), exercise.getTimer());

            } else {
                // A failed exercise repeats unchanged in reps and weight.
                nextExercise = new Exercise(exercise.getExerciseName(), exercise.getExerciseType(), exercise.getUpperLower(),
                        exercise.getTrainingMean(), circuit, exercise.getReps(), exercise.getWeight(), exercise.getTimer());
            }
        }

        return nextExercise;
    }

    /**
     * Marks the weeks where a block begins. Residues 1 and 4 count at every level, 7 counts for
     * intermediate, advanced and experienced, and 0 (the cycle's last week) counts for beginner
     * and experienced. The moduli 7 to 10 match getBodyFatLossCycleLengths. A level matching none
     * of the four returns false.
     */
    private boolean isFirstOfBlock(int week, String level) {
        boolean isBlockStart = false;
        if (level.equals(beginner)) {
            if (week % 7 == 1 || (week % 7) == 4 || (week % 7) == 0)
                isBlockStart = true;
        } else if (level.equals(intermediate)) {
            if (week % 8 == 1 || (week % 8) == 4 || (week % 8) == 7)
                isBlockStart = true;
        } else if (level.equals(advanced)) {
            if (week % 9 == 1 || (week % 9) == 4 || (week % 9) == 7)
                isBlockStart = true;
        } else if (level.equals(experienced)) {
            if (week % 10 == 1 || (week % 10) == 4 || (week % 10) == 7 || (week % 10) == 0)
                isBlockStart = true;
        }
        return isBlockStart;
    }

    /**
     * Reps are a per-level base (5, 7, 9 or 11) plus the week's position within the cycle, so they
     * climb through a cycle and drop back at its end. A beginner gets 5 + 6 = 11 in week 6 and 5 +
     * 0 = 5 in week 7. experience must be one of the four level keys, since the map lookup is
     * unboxed into an int.
     */
    private Integer getRepsNumber(int week) {
        Integer reps = 0;
        int cycleOffset = (week % getBodyFatLossCycleLengths().get(experience));

        if (experience.equals(beginner))
            reps = 5 + cycleOffset;
        else if (experience.equals(intermediate))
            reps = 7 + cycleOffset;
        else if (experience.equals(advanced))
            reps = 9 + cycleOffset;
        else if (experience.equals(experienced))
            reps = 11 + cycleOffset;

        return reps;
    }

    /**
     * @return the fat-loss cycle length for each experience level
     */
    private Map<String, Integer> getBodyFatLossCycleLengths() {
        // A new ArrayMap is built on each call. These lengths must stay in step with the moduli
        // hard-coded in isFirstOfBlock, because getNextExercise combines both to decide weight
        // changes.
        Map<String, Integer> changeWeeks = new ArrayMap<>();
        changeWeeks.put(beginner, 7);
        changeWeeks.put(intermediate, 8);
        changeWeeks.put(advanced, 9);
        changeWeeks.put(experienced, 10);
        return changeWeeks;
    }
}
