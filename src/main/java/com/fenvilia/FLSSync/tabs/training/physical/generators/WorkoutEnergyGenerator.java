/*
 * Builds the exercise lists for a strength programme and moves them forward from one session to
 * the next. generateMoreEnergyWorkout takes a base workout from the superclass, and
 * generateNewWorkout maps the training number, week, experience and frequency to template 1, 2 or
 * 3. A template either starts from scratch, with barbell main lifts at five series of five reps
 * and assistants read from the assistantExercises map, or passes the earlier exercises to
 * generateNextWorkout, which raises reps and then weight. The calculate helpers turn the week and
 * level into reps, series, rest and rep limits, which both paths share.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Levels are compared as strings through experience, experienced, beginner and intermediate, which
 * are inherited from the superclass. Any level that is neither beginner nor intermediate follows
 * the week-based wave in reps, series, limits and rest.
 */
public class WorkoutEnergyGenerator extends WorkoutGenerator {

    /**
     * When set, getInstance hands this back in place of building a new generator.
     */
    static WorkoutEnergyGenerator instance ;

    public static WorkoutEnergyGenerator getInstance(Context context, String programName, String goalName,
                                                     String experience, int frequency){
        // A null instance leads to a new generator built from the arguments. Otherwise the stored
        // one is returned and the arguments are ignored.
        if (instance == null){
            return new WorkoutEnergyGenerator(context, programName, goalName, experience, frequency);
        } return instance;
    }

    // Assistant exercises keyed by workout number, then by experience level name
    Map<Integer, Map<String, Map<String, List<String>>>> assistantExercises = generateAssistantExercisesMap();

    private WorkoutEnergyGenerator(Context context, String programName, String goalName,
                                   String experience, int frequency){
        // Java runs field initializers only after the super constructor returns, so
        // generateAssistantExercisesMap is called once per generator and sees context in whatever
        // state the superclass left it.
        super(context, programName, goalName, experience, frequency, "");
    }

    /**
     * Assistants go after the main exercises, so both sets move on together. With no assistants,
     * a fresh session is built, and its main lifts are created only if there are no main
     * exercises. When assistants exist, mainExercises must be non-null, because it is copied into
     * a new list.
     */
    protected Workout generateMoreEnergyWorkout(int weekNumber, int trainingNumber, ArrayList<Exercise> mainExercises,
                                                ArrayList<Exercise> assistants, ArrayList<String> assistingExercisesNames){
        ArrayList<Exercise> exerciseArrayList;
        // The base workout is created first and gets its exercise list only once that list is
        // fully built.
        Workout workout = generateBaseWorkout(weekNumber, trainingNumber);
        if (assistants == null || assistants.isEmpty()){
            // With null or empty mainExercises, each template builds its main lifts and assistants
            // from scratch.
            exerciseArrayList = generateNewWorkout(weekNumber, trainingNumber, mainExercises, assistingExercisesNames, true);
        } else {
            // The new list keeps the caller's two lists from being appended to. The Exercise
            // objects are still shared, so clearing a failure flag later changes the caller's
            // objects too.
            ArrayList<Exercise> allExercises= new ArrayList<>(mainExercises);
            allExercises.addAll(assistants);
            exerciseArrayList = generateNewWorkout(weekNumber, trainingNumber, allExercises, assistingExercisesNames, true);
        }
        workout.setExerciseList(exerciseArrayList);
        return workout;
    }

    /**
     * The training number picks which of the three workout templates to build. The template
     * number, not the training number, is then used as the key into the assistant map. Training
     * numbers outside 1–3 give an empty list.
     */
    private ArrayList<Exercise> generateNewWorkout(int weekNumber, int trainingNumber, ArrayList<Exercise> currentExercises, ArrayList<String> assistingExercisesNames, boolean generateNewExercises) {
        ArrayList<Exercise> exerciseArrayList = new ArrayList<>();
        // Experienced users follow a fixed 1/2/3 rotation. Other levels only ever get template 1
        // or 2.
        switch (trainingNumber){
            case 1:
                // Non-experienced users training three times a week swap the first two templates
                // in even weeks. Week 1 gives templates 1/2/1 across trainings 1–3, and week 2
                // gives 2/1/2. Any other frequency, or an odd week, keeps 1/2.
                if (experience.equals(experienced) || frequency != 3 || weekNumber % 2 != 0){
                    exerciseArrayList = generateFirstWorkout(weekNumber, 1, currentExercises, assistingExercisesNames, generateNewExercises);
                } else {
                    exerciseArrayList = generateSecondWorkout(weekNumber, 2, currentExercises, assistingExercisesNames, generateNewExercises);
                }
                break;
            case 2:
                if (experience.equals(experienced) || frequency != 3 || weekNumber % 2 != 0){
                    exerciseArrayList = generateSecondWorkout(weekNumber, 2, currentExercises, assistingExercisesNames, generateNewExercises);
                } else {
                    exerciseArrayList = generateFirstWorkout(weekNumber, 1, currentExercises, assistingExercisesNames, generateNewExercises);
                }
                break;
            case 3:
                // Only this branch reaches template 3, and only for the experienced level, which
                // is the only level stored under template 3 in the assistant map.
                if (experience.equals(experienced)){
                    exerciseArrayList = generateThirdWorkout(weekNumber, 3, currentExercises, assistingExercisesNames, generateNewExercises);
                } else {
                    // For other levels the third training alternates on week parity whatever the
                    // frequency: odd weeks give template 1 and even weeks give template 2.
                    if (weekNumber % 2 == 0){
                        exerciseArrayList = generateSecondWorkout(weekNumber, 2, currentExercises, assistingExercisesNames, generateNewExercises);
                    } else {
                        exerciseArrayList = generateFirstWorkout(weekNumber, 1, currentExercises, assistingExercisesNames, generateNewExercises);
                    }
                }
                break;
        } return exerciseArrayList;
    }

    private ArrayList<Exercise> generateFirstWorkout(int weekNumber, int templateNumber, ArrayList<Exercise> currentExercises, ArrayList<String> assistingExercisesNames, boolean generateNewExercises) {
        ArrayList<Exercise> exerciseArrayList = new ArrayList<>();
        // Earlier exercises are moved forward rather than rebuilt, so this template's lifts are
        // only created when currentExercises is null or empty.
        if (currentExercises != null && !currentExercises.isEmpty()){
            exerciseArrayList = generateNextWorkout(weekNumber, templateNumber, currentExercises,
                    assistingExercisesNames);
        } else {
            if (generateNewExercises){
                int timer = calculateTimer(weekNumber, true);
                // Main lifts start as five series of five reps at weight 0.0, with the main-lift
                // rest from calculateTimer.
                exerciseArrayList.add(new Exercise(context.getString(R.string.backSquat), "main", "lower", "BB", 5, 5, 0.0, timer));
                // Experienced users get only the back squat in template 1. Every other level also
                // benches here.
                if (!experience.equals(experienced)){
                    exerciseArrayList.add(new Exercise(context.getString(R.string.benchPress), "main", "upper",
                            "BB", 5, 5, 0.0, timer));
                }
            }
            // Assistants are appended after the main lifts, and that order is what
            // generateNextWorkout later receives.
            exerciseArrayList = generateAssistantExercises(weekNumber, templateNumber, exerciseArrayList);
        }
        return exerciseArrayList;
    }

    private ArrayList<Exercise> generateSecondWorkout(int weekNumber, int templateNumber, ArrayList<Exercise> currentExercises, ArrayList<String> assistingExercisesNames, boolean generateNewExercises) {
        ArrayList<Exercise> exerciseArrayList = new ArrayList<>();
        if (currentExercises != null && !currentExercises.isEmpty()){
            exerciseArrayList = generateNextWorkout(weekNumber, templateNumber, currentExercises,
                    assistingExercisesNames);
        } else {
            if (generateNewExercises){
                int timer = calculateTimer(weekNumber, true);
                // Other levels pair deadlift and overhead press here. Experienced users bench in
                // template 2 and deadlift in template 3, so they do one barbell main lift per
                // session.
                if (!experience.equals(experienced)){
                    exerciseArrayList.add(new Exercise(context.getString(R.string.deadLift), "main", "lower", "BB", 5, 5, 0.0, timer));
                    exerciseArrayList.add(new Exercise(context.getString(R.string.overheadPress), "main",
                            "upper", "BB", 5, 5, 0.0, timer));
                } else {
                    exerciseArrayList.add(new Exercise(context.getString(R.string.benchPress), "main", "upper",
                            "BB", 5, 5, 0.0, timer));
                }
            }
            exerciseArrayList = generateAssistantExercises(weekNumber, templateNumber, exerciseArrayList);
        }
        return exerciseArrayList;
    }

    private ArrayList<Exercise> generateThirdWorkout(int weekNumber, int templateNumber, ArrayList<Exercise> currentExercises, ArrayList<String> assistingExercisesNames, boolean generateNewExercises) {
        ArrayList<Exercise> exerciseArrayList = new ArrayList<>();
        // Other levels get an empty list from this template. The guard also keeps the assistant
        // lookup off template 3, whose map holds only the experienced entry.
        if(experience.equals(experienced)){
            if (currentExercises != null && !currentExercises.isEmpty()){
                exerciseArrayList = generateNextWorkout(weekNumber, templateNumber, currentExercises,
                        assistingExercisesNames);
            } else {
                if (generateNewExercises) {
                    int timer = calculateTimer(weekNumber, true);
                    exerciseArrayList.add(new Exercise(context.getString(R.string.deadLift), "main", "lower",
                            "BB", 5, 5, 0.0, timer));
                }
                exerciseArrayList = generateAssistantExercises(weekNumber, templateNumber, exerciseArrayList);
            }
        } return exerciseArrayList;
    }

    /**
     * Appends one exercise per assistant entry for the template and level, in the map's insertion
     * order, and returns the same list it was given. Each one gets the week's reps, series and
     * assistant rest, and a null weight. For an advanced user, week 1 gives 2 series of 15 reps
     * with 120 s rest, and week 2 gives 3 series of 10 with 90 s.
     */
    private ArrayList<Exercise> generateAssistantExercises(int weekNumber, int templateNumber, ArrayList<Exercise> whole) {
        int reps = calculateReps(weekNumber);
        int series = calculateSeries(weekNumber);
        int timer = calculateTimer(weekNumber, false);
        // Both lookups must find an entry. A template number outside 1 to 3, or a level name not
        // stored under that template, gives null, and iterating it throws a NullPointerException.
        Map<String, List<String>> map = assistantExercises.get(templateNumber).get(experience);
        for (String name: map.keySet()){
            List<String> strings = map.get(name);
            if (strings != null){
               // Each value list holds type, body region and equipment in that order, which is the
               // order the Exercise constructor takes them.
               whole.add (new Exercise(name, strings.get(0), strings.get(1), strings.get(2),
                        series, reps, null, timer));
            } else whole.add (new Exercise(name, "", "", "", series, reps, null, timer));
        }
        return whole;
    }

    /**
     * Main lifts are moved forward in their original positions. Beginner and intermediate
     * assistants are moved forward where they stand. Other levels rebuild their assistant block
     * after all main lifts, either from the template or in the order given by
     * assistingExercisesNames.
     */
    private ArrayList<Exercise> generateNextWorkout(int weekNumber, int templateNumber,
                                                    ArrayList<Exercise> currentExercises,
                                                    ArrayList<String> assistingExercisesNames) {
        ArrayList<Exercise> nextExercises = new ArrayList<>();
        Map<String, Exercise> assistingExercises = new HashMap<>();
        for (Exercise ex: currentExercises){
            // Only the exact type string main counts as a main lift. Any other type is handled as
            // an assistant.
            if (ex.getExerciseType().equals("main")){
                nextExercises.add(generateNextMainExercise(ex));
            } else {
                if (experience.equals(beginner) || experience.equals(intermediate)){
                    nextExercises.add(generateNextAssistantExercise(weekNumber, ex));
                } else {
                    // The map is keyed by name, so a later assistant with the same name replaces
                    // an earlier one and only one copy is carried over.
                    assistingExercises.put(ex.getExerciseName(), ex);
                }
            }
        }
        if (!experience.equals(beginner) && !experience.equals(intermediate)){
            // With no name order given, the saved assistants are dropped and the template's fresh
            // set for this week is appended instead.
            if (assistingExercisesNames == null || assistingExercisesNames.isEmpty()){
                nextExercises = generateAssistantExercises(weekNumber, templateNumber, nextExercises);
            } else for (String name: assistingExercisesNames){
                Exercise assistingExercise = assistingExercises.get(name);
                if (assistingExercise != null){
                    nextExercises.add(generateNextAssistantExercise(weekNumber, assistingExercise));
                } else {
                    // A name without a saved exercise starts again from its template entry.
                    for (Exercise fresh: generateAssistantExercises(weekNumber, templateNumber, new ArrayList<>())){
                        // Matching is an exact string comparison against the resolved resource
                        // names, so a name stored under a different text matches no template
                        // entry.
                        if (fresh.getExerciseName().equals(name)) nextExercises.add(fresh);
                    }
                }
            }
        } return nextExercises;
    }

    /**
     * A failed session clears the flag and returns the same object with reps and weight unchanged,
     * so the lift is repeated. Otherwise reps rise by one up to 7, and the call after that resets
     * reps to 5 and adds weight. Example: a lower-body barbell lift at 5 reps and 60.0 goes to 6,
     * then 7, then 5 reps at 65.0.
     */
    private Exercise generateNextMainExercise(Exercise ex) {
        // The flag is cleared on the given object, not on a copy, so the caller's Exercise changes
        // too.
        if (ex.isFailure()) ex.setIsFailure(false);
        else if (ex.getReps() <7){
            ex = new Exercise(ex.getExerciseName(), ex.getExerciseType(), ex.getUpperLower(),
                    ex.getTrainingMean(), ex.getSeries(), ex.getReps()+1, ex.getWeight(),
                    ex.getTimer());
        } else {
            double increase = 0.0;
            String upperLower = ex.getUpperLower();
            String trainingMean = ex.getTrainingMean();
            // The && operator binds tighter than ||, so the second test reads as lower with DB, or
            // core, or free, or upper, and all of these get 2.5. Anything matching neither test,
            // such as whole-body work with BB or DB, keeps 0.0 and only has its reps reset.
            if (upperLower.equals("lower") && trainingMean.equals("BB")){
                increase = 5.0;
            } else if (upperLower.equals("lower") && trainingMean.equals("DB")
            || upperLower.equals("core") || trainingMean.equals("free")
            || upperLower.equals("upper")){
                increase = 2.5;
            }
            // Series and timer carry over unchanged. Only reps and weight move on this step.
            ex = new Exercise(ex.getExerciseName(), ex.getExerciseType(),
                    ex.getUpperLower(), ex.getTrainingMean(),
                    ex.getSeries(), 5, ex.getWeight() + increase, ex.getTimer());
        } return ex;
    }

    /**
     * Reps rise by one until the week's limit. Then weight rises, and reps, series and timer
     * restart from the week's values. A null weight stays null, so bodyweight assistants only
     * cycle reps. Example: a beginner goes 8→15 reps, then back to 8 with more weight.
     */
    private Exercise generateNextAssistantExercise(int weekNumber, Exercise ex) {
        // As with main lifts, a failure only clears the flag on the same object and leaves reps
        // and weight for a repeat.
        if (ex.isFailure()) ex.setIsFailure(false);
        else {
            // The limit depends on the current week. For other levels in week 3 the limit is 9, so
            // an assistant carried over at 12 reps goes straight to the reset branch.
            int limit = calculateLimit(weekNumber);
            if (ex.getReps() < limit){
                ex = new Exercise(ex.getExerciseName(), ex.getExerciseType(),
                        ex.getUpperLower(), ex.getTrainingMean(),
                        ex.getSeries(), ex.getReps()+1, ex.getWeight(), ex.getTimer());
            } else {
                double increase = calculateIncrease(ex.getUpperLower(), ex.getTrainingMean());
                Double newWeight = ((ex.getWeight() == null)? null : ex.getWeight() + increase);
                // Reset values come from the week, not from the old exercise. A reset in week 2
                // for another level gives 3 series of 10 with 90 s rest.
                int reps = calculateReps(weekNumber);
                int series = calculateSeries(weekNumber);
                int timer = calculateTimer(weekNumber, false);
                ex = new Exercise(ex.getExerciseName(), ex.getExerciseType(),
                        ex.getUpperLower(), ex.getTrainingMean(), series, reps, newWeight, timer);
            }
        } return ex;
    }

    /**
     * The week is used as is, not modulo 4. In weeks 1–3 the limit is the week's starting reps
     * plus 4 (15→19, 10→14, 5→9). Week 4 allows 20→25, and every later week gets 25.
     */
    private int calculateLimit(int weekNumber) {
        // Beginner and intermediate limits ignore the week. Intermediate assistants climb from 10
        // to 20 reps before each reset.
        if (experience.equals(beginner)) return 15;
        else if (experience.equals(intermediate)) return 20;
        else switch (weekNumber) {
            case 1:
                return 19;
            case 2:
                return 14;
            case 3:
                return 9;
            default:
                return 25;
        }
    }

    /**
     * The result is in seconds. Main lifts rest 120 s for beginner and intermediate and 150 s for
     * others. Assistants rest 90 s, except for other levels in weeks 1 and 4, where they rest 120
     * s. This switch also uses the raw week.
     */
    private int calculateTimer(int weekNumber, boolean isMainExercise) {
        if (isMainExercise){
            if (experience.equals(beginner) || experience.equals(intermediate)){
                return 2*60;
            } else return 2*60 + 30;
        }else {
            if (experience.equals(beginner) || experience.equals(intermediate)){
                return 1*60 + 30;
            } else switch (weekNumber){
                case 1: case 4: return 2*60;
                default: return 1*60 + 30;
            }
        }
    }


    /**
     * For levels other than beginner and intermediate, reps follow a four-week cycle through
     * weekNumber % 4. Weeks 1, 5, 9 give 15; weeks 2, 6 give 10; weeks 3, 7 give 5; weeks 4, 8 give
     * 20.
     */
    private int calculateReps(int weekNumber) {
        // Beginner and intermediate reps stay at 8 and 10 in every week.
        if (experience.equals(beginner)) {
            return 8;
        } else if (experience.equals(intermediate)) {
            return 10;
        } else switch (weekNumber % 4) {
            case 1:
                return 15;
            case 2:
                return 10;
            case 3:
                return 5;
            default:
                return 20;
        }
    }

    /**
     * This uses the same four-week cycle as calculateReps. Weeks with 10 or 5 reps get 3 series,
     * and the others get 2.
     */
    private int calculateSeries(int weekNumber) {
        // Beginner and intermediate use 2 series in every week.
        if (experience.equals(beginner) || experience.equals(intermediate)) {
            return 2;
        } else switch (weekNumber % 4) {
            case 1:
                return 2;
            case 2:
            case 3:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Builds the nested lookup once per generator: template number, then level name, then
     * assistant name, mapped to a three-item list of type, body region and equipment.
     * LinkedHashMap keeps each level's assistants in the order they are put, and that becomes
     * their order in a generated workout.
     */
    private Map<Integer, Map<String, Map<String, List<String>>>> generateAssistantExercisesMap() {
        Map<Integer, Map<String, Map<String, List<String>>>> map = new LinkedHashMap<>();

        // Templates 1 and 2 each store four levels, keyed by the resolved level names. Template 3
        // stores only the experienced level.
        Map<String, Map<String, List<String>>> firstWorkoutMap = new LinkedHashMap<>();

        Map<String, List<String>> beginnerFirstWorkoutMap = new LinkedHashMap<>();
        // Keys are resource strings resolved through context, so the experience value and any
        // saved assistant names must equal these resolved texts for lookups to match.
        beginnerFirstWorkoutMap.put(context.getString(R.string.rdl), Arrays.asList("assistant", "lower", "BB"));
        beginnerFirstWorkoutMap.put(context.getString(R.string.lyingLegRaise), Arrays.asList("assistant", "core", "free"));
        beginnerFirstWorkoutMap.put(context.getString(R.string.tBarRow), Arrays.asList("assistant", "upper", "BB"));
        beginnerFirstWorkoutMap.put(context.getString(R.string.mountainClimber), Arrays.asList("assistant", "whole", "free"));
        beginnerFirstWorkoutMap.put(context.getString(R.string.hangingKneeBackSupport), Arrays.asList("assistant", "core", "free"));
        beginnerFirstWorkoutMap.put(context.getString(R.string.invertedRowBendedLegs), Arrays.asList("assistant", "upper", "free"));
        firstWorkoutMap.put(context.getString(R.string.beginnerName), beginnerFirstWorkoutMap);

        Map<String, List<String>> intermediateFirstWorkoutMap = new LinkedHashMap<>();
        intermediateFirstWorkoutMap.put(context.getString(R.string.stiffLeggedDeadLift), Arrays.asList("assistant", "lower", "BB"));
        intermediateFirstWorkoutMap.put(context.getString(R.string.lyingHipRaise), Arrays.asList("assistant", "core", "free"));
        intermediateFirstWorkoutMap.put(context.getString(R.string.bentOverBBRow), Arrays.asList("assistant", "upper", "BB"));
        intermediateFirstWorkoutMap.put(context.getString(R.string.standingLongJump), Arrays.asList("assistant", "whole", "free"));
        intermediateFirstWorkoutMap.put(context.getString(R.string.hangingLegBackSupport), Arrays.asList("assistant", "core", "free"));
        intermediateFirstWorkoutMap.put(context.getString(R.string.invertedRow), Arrays.asList("assistant", "upper", "free"));
        firstWorkoutMap.put(context.getString(R.string.intermediateName), intermediateFirstWorkoutMap);

        Map<String, List<String>> advancedFirstWorkoutMap = new LinkedHashMap<>();
        advancedFirstWorkoutMap.put(context.getString(R.string.standingBBHipExtension), Arrays.asList("assistant", "lower", "BB"));
        advancedFirstWorkoutMap.put(context.getString(R.string.BBAbRolloutOnKnees), Arrays.asList("assistant", "core", "free"));
        advancedFirstWorkoutMap.put(context.getString(R.string.pullUp), Arrays.asList("assistant", "upper", "free"));
        advancedFirstWorkoutMap.put(context.getString(R.string.sideJump), Arrays.asList("assistant", "whole", "free"));
        advancedFirstWorkoutMap.put(context.getString(R.string.hangingLegRaise), Arrays.asList("assistant", "core", "free"));
        advancedFirstWorkoutMap.put(context.getString(R.string.invertedRowRings), Arrays.asList("assistant", "upper", "free"));
        firstWorkoutMap.put(context.getString(R.string.advancedName), advancedFirstWorkoutMap);

        // Experienced users add these assistants to template 1, whose only main lift for this
        // level is the back squat.
        Map<String, List<String>> experiencedFirstWorkoutMap = new LinkedHashMap<>();
        experiencedFirstWorkoutMap.put(context.getString(R.string.lunge), Arrays.asList("assistant", "lower", "DB"));
        experiencedFirstWorkoutMap.put(context.getString(R.string.standingBBHipExtension), Arrays.asList("assistant", "lower", "BB"));
        experiencedFirstWorkoutMap.put(context.getString(R.string.standingDBOverheadPress), Arrays.asList("assistant", "upper", "DB"));
        experiencedFirstWorkoutMap.put(context.getString(R.string.tBarRow), Arrays.asList("assistant", "upper", "BB"));
        experiencedFirstWorkoutMap.put(context.getString(R.string.hangingLegRaise), Arrays.asList("assistant", "core", "free"));
        experiencedFirstWorkoutMap.put(context.getString(R.string.sideJump), Arrays.asList("assistant", "whole", "free"));
        firstWorkoutMap.put(context.getString(R.string.experiencedName), experiencedFirstWorkoutMap);

        // The integer keys 1, 2 and 3 are the templateNumber values that generateNewWorkout passes
        // down to generateAssistantExercises.
        map.put(1, firstWorkoutMap);

        Map<String, Map<String, List<String>>> secondWorkoutMap = new LinkedHashMap<>();

        Map<String, List<String>> beginnerSecondWorkoutMap = new LinkedHashMap<>();
        beginnerSecondWorkoutMap.put(context.getString(R.string.lunge), Arrays.asList("assistant", "lower", "DB"));
        beginnerSecondWorkoutMap.put(context.getString(R.string.declineSitUp), Arrays.asList("assistant", "core", "free"));
        beginnerSecondWorkoutMap.put(context.getString(R.string.oneArmDBRow), Arrays.asList("assistant", "upper", "DB"));
        beginnerSecondWorkoutMap.put(context.getString(R.string.oneArmCleanJerk), Arrays.asList("assistant", "whole", "DB"));
        beginnerSecondWorkoutMap.put(context.getString(R.string.benchHipExtension), Arrays.asList("assistant", "upper", "free"));
        beginnerSecondWorkoutMap.put(context.getString(R.string.pushUp), Arrays.asList("assistant", "upper", "free"));
        secondWorkoutMap.put(context.getString(R.string.beginnerName), beginnerSecondWorkoutMap);

        Map<String, List<String>> intermediateSecondWorkoutMap = new LinkedHashMap<>();
        intermediateSecondWorkoutMap.put(context.getString(R.string.splitSquat), Arrays.asList("assistant", "lower", "DB"));
        intermediateSecondWorkoutMap.put(context.getString(R.string.halfVUp), Arrays.asList("assistant", "core", "free"));
        intermediateSecondWorkoutMap.put(context.getString(R.string.headDBRow), Arrays.asList("assistant", "upper", "DB"));
        intermediateSecondWorkoutMap.put(context.getString(R.string.hangPowerCleanJerkDumbbells), Arrays.asList("assistant", "whole", "DB"));
        intermediateSecondWorkoutMap.put(context.getString(R.string.inclineBenchHipExtension), Arrays.asList("assistant", "upper", "BB"));
        intermediateSecondWorkoutMap.put(context.getString(R.string.eightCountPushup), Arrays.asList("assistant", "whole", "free"));
        secondWorkoutMap.put(context.getString(R.string.intermediateName), intermediateSecondWorkoutMap);

        Map<String, List<String>> advancedSecondWorkoutMap = new LinkedHashMap<>();
        advancedSecondWorkoutMap.put(context.getString(R.string.bulgarianSplitSquat), Arrays.asList("assistant", "lower", "DB"));
        advancedSecondWorkoutMap.put(context.getString(R.string.vUp), Arrays.asList("assistant", "core", "free"));
        advancedSecondWorkoutMap.put(context.getString(R.string.renegadeRow), Arrays.asList("assistant", "upper", "DB"));
        advancedSecondWorkoutMap.put(context.getString(R.string.burpee), Arrays.asList("assistant", "whole", "free"));
        advancedSecondWorkoutMap.put(context.getString(R.string.ghr), Arrays.asList("assistant", "lower", "free"));
        advancedSecondWorkoutMap.put(context.getString(R.string.diveBomber), Arrays.asList("assistant", "whole", "free"));
        secondWorkoutMap.put(context.getString(R.string.advancedName), advancedSecondWorkoutMap);

        // Experienced template 2 pairs these assistants with the bench press as its only main
        // lift.
        Map<String, List<String>> experiencedSecondWorkoutMap = new LinkedHashMap<>();
        experiencedSecondWorkoutMap.put(context.getString(R.string.frontSquat), Arrays.asList("assistant", "lower", "BB"));
        experiencedSecondWorkoutMap.put(context.getString(R.string.ghr), Arrays.asList("assistant", "lower", "free"));
        experiencedSecondWorkoutMap.put(context.getString(R.string.narrowPushUp), Arrays.asList("assistant", "upper", "free"));
        experiencedSecondWorkoutMap.put(context.getString(R.string.invertedRowRings), Arrays.asList("assistant", "upper", "free"));
        experiencedSecondWorkoutMap.put(context.getString(R.string.standingBarbellTwist), Arrays.asList("assistant", "core", "BB"));
        experiencedSecondWorkoutMap.put(context.getString(R.string.hangPowerCleanJerkDumbbells), Arrays.asList("assistant", "whole", "DB"));
        secondWorkoutMap.put(context.getString(R.string.experiencedName), experiencedSecondWorkoutMap);

        map.put(2, secondWorkoutMap);

        Map<String, Map<String, List<String>>> thirdWorkoutMap = new LinkedHashMap<>();

        // Only experienced users reach template 3, so this is its only level. Its main lift is the
        // deadlift.
        Map<String, List<String>> experiencedThirdWorkoutMap = new LinkedHashMap<>();
        experiencedThirdWorkoutMap.put(context.getString(R.string.pistolSquat), Arrays.asList("assistant", "lower", "free"));
        experiencedThirdWorkoutMap.put(context.getString(R.string.benchHipExtension), Arrays.asList("assistant", "lower", "free"));
        experiencedThirdWorkoutMap.put(context.getString(R.string.dip), Arrays.asList("assistant", "upper", "free"));
        experiencedThirdWorkoutMap.put(context.getString(R.string.pullUp), Arrays.asList("assistant", "upper", "free"));
        experiencedThirdWorkoutMap.put(context.getString(R.string.BBAbRolloutOnKnees), Arrays.asList("assistant", "core", "free"));
        experiencedThirdWorkoutMap.put(context.getString(R.string.burpee), Arrays.asList("assistant", "whole", "DB"));
        thirdWorkoutMap.put(context.getString(R.string.experiencedName), experiencedThirdWorkoutMap);

        map.put(3, thirdWorkoutMap);

        // The value lists come from Arrays.asList, so they are fixed in size, and readers index
        // them at 0, 1 and 2.
        return map;
    }
}
