/*
 * Turns a program, goal and experience level into one session's Workout, either by building a
 * custom session itself or by handing off to a goal-specific generator. Both constructors store
 * the chosen strings and then call generateStrings, which loads the localized names that every
 * later comparison uses, so routing and naming work on display text rather than IDs.
 * generateWorkout picks the generator, generateBaseWorkout gives each session its week, number,
 * title and optional circuit count, and subclasses add exercises to that base. calculateIncrease
 * and getCircuitNumber are shared rules available to the subclasses.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkoutGenerator {

    /**
     * Program, goal and experience hold localized display strings; they are matched with equals
     * against the names loaded by generateStrings, so they only route correctly when they come
     * from the same resources and locale.
     */
    String programName;
    String goalName;
    String experience;
    String workoutName;
    /**
     * Null when built from strings; generateCustomWorkout then creates one blank exercise in week
     * 1.
     */
    Integer allExercisesNumber;
    int frequency;
    String physique;
    String vitality;
    String power;
    String myProgram;
    String fatLoss;
    String muscleMass;
    String noPain;
    String moreEnergy;
    String beginner;
    String intermediate;
    String advanced;
    String experienced;

    Context context;


    /**
     * Takes string resource IDs; a goal ID of zero or less leaves goalName null, and an experience
     * ID of zero or less gives an empty experience, which generateBaseWorkout then leaves out of
     * the title.
     */
    public WorkoutGenerator(Context context, int programName, int goalName, int experience, int frequency, Integer allExercisesNumber) {

        this.context = context;

        this.programName = context.getString(programName);

        if(goalName > 0)
        this.goalName = context.getString(goalName);

        if(experience > 0)
        this.experience = context.getString(experience);
        else
            this.experience = "";

        this.frequency = frequency;

        this.allExercisesNumber = allExercisesNumber;

        workoutName = "";

        generateStrings();
    }

    /**
     * Takes already resolved strings, as the subclasses do with an empty workoutName, and leaves
     * allExercisesNumber null.
     */
    public WorkoutGenerator(Context context, String programName, String goalName, String experience, int frequency, String workoutName) {

        this.context = context;

        this.programName =  programName;

        this.goalName = goalName;

        this.experience = experience;

        this.frequency = frequency;

        allExercisesNumber = null;

        this.workoutName = workoutName;

        generateStrings();
    }


    /**
     * Entry 0 of previousWorkouts holds the last training's exercises. Entry 1 is read only for
     * the energy goal and supplies the assistant exercises. Returns null when the program matches
     * none of the known names.
     */
    public Workout generateWorkout(int weekNumberInt, int trainingNumber,
                                   Map<Integer, ArrayList<Exercise>> previousWorkouts,
                                   ArrayList<String> currentDbExercises,
                                   HashMap<String, String> maxLoadsHM,
                                   ArrayList<String> muscleGroupsOrder, Integer muscleCycleNr) {

        // Starts as an empty list so the generators below see no previous exercises rather than
        // null when no history is passed.
        ArrayList<Exercise> prevTrainingExercises = new ArrayList<>();

        if(previousWorkouts != null && !previousWorkouts.isEmpty())
             prevTrainingExercises = previousWorkouts.get(0);

        Workout workout = null;

        // A missing or empty program name is handled like the custom program.
        if(programName == null || programName.equals("") || programName.equals(myProgram))
            workout = generateCustomWorkout(weekNumberInt, trainingNumber, prevTrainingExercises);

        else if(programName.equals(physique)) {

            // Within the physique program every goal other than fat loss goes to the muscle-mass
            // generator.
            if (goalName.equals(fatLoss))
                workout = new WorkoutFatLossGenerator(context, programName, goalName, experience, frequency).generateFatLossWorkout(weekNumberInt, trainingNumber, prevTrainingExercises, currentDbExercises);

            else
                workout = WorkoutMuscleMassGenerator.getInstance(context, programName, goalName, experience, frequency, maxLoadsHM).generateMuscleMassWorkout(weekNumberInt, trainingNumber, prevTrainingExercises, currentDbExercises, muscleGroupsOrder, muscleCycleNr);
        }

        else if(programName.equals(vitality)) {

            if(goalName.equals(noPain))
                workout = new WorkoutPainFreeGenerator(context, programName, goalName, experience, frequency).generatePainFreeWorkout(weekNumberInt, trainingNumber, prevTrainingExercises);

            else {

                ArrayList<Exercise> assistantExercises = new ArrayList<>();

                if(previousWorkouts != null && !previousWorkouts.isEmpty())
                    assistantExercises = previousWorkouts.get(1);

                workout = WorkoutEnergyGenerator.getInstance(context, programName, goalName, experience, frequency).generateMoreEnergyWorkout(weekNumberInt, trainingNumber, prevTrainingExercises, assistantExercises, currentDbExercises);
            }
        }

        else if(programName.equals(power)) {

            // Power beginners reuse the muscle-mass generator, without a muscle group order or a
            // muscle cycle.
            if(experience.equals(beginner))
                workout = WorkoutMuscleMassGenerator.getInstance(context, programName, goalName, experience, frequency, maxLoadsHM).generateMuscleMassWorkout(weekNumberInt, trainingNumber, prevTrainingExercises, currentDbExercises, null, null);


            else
                workout = new WorkoutPowerGenerator(context, programName, goalName, experience, frequency, maxLoadsHM).generatePowerWorkout(weekNumberInt, trainingNumber, prevTrainingExercises);
        }

        return workout;
    }

    /**
     * Builds the shell shared by all generators. With no program the stored workoutName is used
     * unchanged; otherwise the title is a base name, an optional experience code and a
     * week/training suffix. For the custom program after its first session the base is the stored
     * name cut before its week suffix: "Legs - Week 3, Training 2" cut at index 5 gives "Legs ",
     * trimmed to "Legs", and week 4 training 1 for a beginner yields "Legs (BEG) - Week 4,
     * Training 1".
     */
    protected Workout generateBaseWorkout(int weekNumber, int trainingNumber) {

        Workout workout = new Workout();

        workout.setWeek(weekNumber);
        workout.setNumber(trainingNumber);

        String name = "";

        if(programName == null || programName.equals("")) {

            name = workoutName;

        }

        else {

            if(programName.equals(context.getString(R.string.customProgramName))) {

                if ( weekNumber != 1 || trainingNumber != 1) {
                    // Four spellings of the suffix are tried in turn; a match only counts at an
                    // index above zero, so a name that starts with the suffix or lacks it is kept
                    // whole.
                    int indexWeek = workoutName.indexOf("- Week");

                    if (indexWeek < 0) {
                        indexWeek = workoutName.indexOf("- week");
                        if (indexWeek < 0)
                            indexWeek = workoutName.indexOf("-Week");
                        if (indexWeek < 0)
                            indexWeek = workoutName.indexOf("-week");
                    }

                    if (indexWeek > 0) {
                        String basicName = workoutName.substring(0, indexWeek);

                        name = basicName;
                        // Drops the single space before the dash; indexWeek - 1 is the trimmed
                        // length because basicName is exactly indexWeek characters long.
                        if (name.endsWith(" "))
                            name = name.substring(0, indexWeek - 1);

                    } else {
                        name = workoutName;
                    }

                }

                else {
                    // The first session of the custom program is titled with the program name
                    // itself.
                    name = programName;
                }

            }

            else {

                // Other programs are titled by goal when one is set, otherwise by program.
                if(goalName != null && !goalName.equals(""))
                    name = goalName;
                else
                    name = programName;
            }

            if(experience != null && !experience.equals("")) {
                String experienceShort = getShortCode(experience);
                name = name + " (" + experienceShort + ")";
            }

            name = name + " - Week " + weekNumber + ", Training " + trainingNumber;
        }

        workout.setWorkoutName(name);

        // Only fat-loss workouts get a circuit count.
        if(goalName != null && goalName.equals(context.getString(R.string.fatLossName)))
            workout.setCircuit(getCircuitNumber());

        return workout;

    }

    /**
     * Maps the four known experience names to three-letter codes and returns an empty string for
     * any other value.
     */
    private String getShortCode(String experience) {

        String experienceShort = "";

        if(experience.equals(beginner))
            experienceShort = "BEG";

        else if(experience.equals(intermediate))
            experienceShort = "INT";

        else if(experience.equals(advanced))
                experienceShort = "ADV";

        else if(experience.equals(experienced))
            experienceShort = "EXP";


        return experienceShort;
    }

    /**
     * Week 1 gets allExercisesNumber blank exercises for the user to fill. Later weeks copy each
     * previous exercise with the same sets, weight and timer, add one rep unless it was marked as
     * failure, and clear the failure flag; for example 8 reps without failure become 9, with
     * failure they stay 8. An empty previous list after week 1 yields an empty session.
     */
    protected Workout generateCustomWorkout(int weekNumber, int trainingNumber, ArrayList<Exercise> prevExercises) {

        Workout workout = generateBaseWorkout(weekNumber, trainingNumber);

        ArrayList<Exercise> exerciseList = new ArrayList<>();

        if(weekNumber == 1) {

            int exerciseNumber = 1;
            if(allExercisesNumber != null)
                exerciseNumber = allExercisesNumber;

            for(int i = 0; i < exerciseNumber; i++) {

                Exercise newExercise = new Exercise();
                exerciseList.add(newExercise);
            }
        }

        else {

            for (Exercise e : prevExercises) {

                int newReps = e.getReps();
                if(!e.isFailure())
                    newReps++;

                Exercise newExercise = new Exercise(e.getExerciseName(), e.getExerciseType(),
                        e.getUpperLower(), e.getTrainingMean(), e.getSeries(), newReps, e.getWeight(),
                        e.getTimer(), false);
                exerciseList.add(newExercise);
            }
        }

        workout.setExerciseList(exerciseList);
        return workout;
    }



    /**
     * Has to run before any routing or naming, since every comparison in this class and its
     * subclasses uses these fields.
     */
    private void generateStrings() {

        physique = context.getString(R.string.physiqueName);
        vitality = context.getString(R.string.vitalityName);
        power = context.getString(R.string.powerName);
        myProgram = context.getString(R.string.customProgramName);
        fatLoss = context.getString(R.string.fatLossName);
        muscleMass = context.getString(R.string.muscleMassName);
        moreEnergy = context.getString(R.string.energyName);
        noPain = context.getString(R.string.noPainName);
        beginner = context.getString(R.string.beginnerName);
        intermediate = context.getString(R.string.intermediateName);
        advanced = context.getString(R.string.advancedName);
        experienced = context.getString(R.string.experiencedName);
    }

    /**
     * Returns 2 circuits for beginners, 3 for intermediate or advanced, 4 for experienced, and
     * null for any other goal or level.
     */
    protected Integer getCircuitNumber() {

        Integer circuitNumber = null;

        if(goalName.equals(fatLoss)) {

            if(experience.equals(beginner))
                circuitNumber = 2;
            else if(experience.equals(advanced) || experience.equals(intermediate))
                circuitNumber = 3;
            else if(experience.equals(experienced))
                circuitNumber = 4;
        }

        return circuitNumber;
    }

    /**
     * Load step for progression: lower-body barbell gets 5.0; dumbbell, core, free or upper
     * exercises get 2.5; any other combination gets 0.0. The tests run in order, so a lower-body
     * dumbbell exercise gets 2.5 from the second test.
     */
    protected Double calculateIncrease(String upperLower, String exerciseType) {

        Double increase = 0.0;
        if(upperLower.equals("lower") && exerciseType.equals("BB"))
            increase = 5.0;
        else if(exerciseType.equals("DB"))
            increase = 2.5;
        else if(upperLower.equals("core") || exerciseType.equals("free"))
            increase = 2.5;
        else if(upperLower.equals("upper"))
            increase = 2.5;

        return increase;
    }
}
