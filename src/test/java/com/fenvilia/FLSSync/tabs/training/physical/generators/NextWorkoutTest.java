/*
 * Checks how WorkoutGenerator moves a program from one training to the next. Each test builds or
 * fakes an earlier workout, then edits its read-back exercises to stand for what was logged (reps,
 * weight, failure). It passes them through next() into a generator constructed from the earlier
 * workout's name. The new workout's exercises are read back from their stored string and compared
 * on reps, weight, failure, series, timer or names. first() and energy() build a starting workout
 * from resource ids, while next() and nextEnergy() take the program, goal and experience as text.
 * The context and the max-loads map, filled in the constructor, are the only state the tests
 * share.
 */
package com.fenvilia.FLSSync.tabs.training.physical.generators;

import android.content.Context;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.MaxLoadsInput;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * What each generator puts in the workouts after the first, called as WorkoutDetail calls it when a
 * workout is finished: with the stored exercises of the earlier training, their names, the saved max
 * loads and muscle group order, and the muscle cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class NextWorkoutTest {
    /**
     * This is the Robolectric application, used to resolve resource ids to strings and arrays.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same nine lifts at "100" as in FirstWorkoutTest, so first workouts here start from the
     * same loads.
     */
    final HashMap<String, String> maxLoads = new HashMap<>();

    public NextWorkoutTest() {
        for (String lift : new String[]{"Power clean", "Box squat", "Bench press", "Pull-up", "Front squat", "Overhead press", "Deadlift", "Back squat", "Floor press"}) {
            maxLoads.put(lift, "100");
        }
    }

    /** The exercises of a workout as they are stored and read back. */
    static ArrayList<Exercise> stored(Workout workout) {
        // Tests edit the list this returns to play the logged training before handing it to
        // next().
        return Exercise.parseExerciseListString(workout.getSelectedExercises());
    }

    /**
     * Names are kept in list order. The energy tests compare them position by position with the
     * generated assistants.
     */
    static ArrayList<String> names(List<Exercise> exercises) {
        ArrayList<String> names = new ArrayList<>();
        for (Exercise exercise : exercises) {
            names.add(exercise.getExerciseName());
        }
        return names;
    }

    /** Reps, weight and failure of an exercise. */
    static String load(Exercise exercise) {
        // For example, "7 40.0 false" is 7 reps at weight 40.0, not failed; a missing weight
        // prints "null".
        return exercise.getReps() + " " + exercise.getWeight() + " " + exercise.isFailure();
    }

    /**
     * The program id is picked from the goal: fat loss and muscle mass map to physique, any other
     * goal to vitality. The exercise count is 0, the muscle group order is empty and there is no
     * cycle.
     */
    Workout first(int goal, int experience, int frequency) {
        return new WorkoutGenerator(context, goal == R.string.fatLossName || goal == R.string.muscleMassName ? R.string.physiqueName : R.string.vitalityName,
                goal, experience, frequency, 0).generateWorkout(1, 1, null, null, maxLoads, new ArrayList<>(), null);
    }

    /** The next workout from the earlier training's stored exercises (key 0) and its second list (key 1). */
    Workout next(Workout earlier, String program, String goal, String experience, int frequency, int week, int number,
                 ArrayList<Exercise> exercises, ArrayList<Exercise> second, ArrayList<String> names, ArrayList<String> order, Integer cycle) {
        // Key 0 goes through generateExerciseString and back, so the generator sees the list in
        // its stored form. Key 1 is passed as given and may be null.
        Map<Integer, ArrayList<Exercise>> previous = new HashMap<>();
        previous.put(0, Exercise.parseExerciseListString(Exercise.generateExerciseString(exercises, false)));
        previous.put(1, second);
        // This constructor takes text names plus the earlier workout's name instead of resource
        // ids. The week and training number passed to generateWorkout appear in the expected
        // names, e.g. "Week 2, Training 1".
        return new WorkoutGenerator(context, program, goal, experience, frequency, earlier.getWorkoutName())
                .generateWorkout(week, number, previous, names, maxLoads, order, cycle);
    }

    @Test
    public void fatLossAddsARepUnlessFailedAndRaisesTheWeightOnANewCycle() {
        Workout week1 = first(R.string.fatLossName, R.string.beginnerName, 3);
        ArrayList<Exercise> done = stored(week1);
        // Row 0 is the Romanian deadlift at 2x6 in week 1. With its weight set to 40, week 2
        // expects 7 reps at 40.0. Row 2 is marked failed, so it keeps 6 reps, and the circuits
        // stay at 2.
        done.get(0).setWeight("40");
        done.get(2).setIsFailure(true);

        Workout week2 = next(week1, "Physique", "Body fat loss", "Beginner", 3, 2, 1, done, null, names(done), new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("Body fat loss (BEG) - Week 2, Training 1", week2.getWorkoutName());
        assertEquals(Arrays.asList("Romanian deadlift", "7 40.0 false", "6 0.0 false", 2),
                Arrays.asList(exercises.get(0).getExerciseName(), load(exercises.get(0)), load(exercises.get(2)), week2.getCircuit()));

        // Week 8 starts the beginner's second cycle of 7 weeks: reps start again, a barbell lower-body lift gains 5 kg.
        Workout week8 = next(week1, "Physique", "Body fat loss", "Beginner", 3, 8, 1, done, null, names(done), new ArrayList<>(), null);
        // The earlier workout passed here is still week 1, so week 8's 45.0 comes from the logged
        // 40 plus 5.
        assertEquals("6 45.0 false", load(stored(week8).get(0)));
    }

    @Test
    public void muscleMassBeginnerAddsWeightToEachLiftNotFailedAlsoInAProcessStartedAgain() {
        Workout week1 = first(R.string.muscleMassName, R.string.beginnerName, 3);
        ArrayList<Exercise> done = stored(week1);
        // Only row 12 is marked failed. The expectations below keep bench press weights (42.5 on
        // row 10, 70.0 on row 14) while power clean rises: 42.5 + 5 = 47.5 on row 0.
        done.get(12).setIsFailure(true);
        // A process started again: MaxLoadsInput never opened in it.
        MaxLoadsInput.exerciseNamesBeginners = null;

        // The names argument is an empty list, unlike the fat-loss test, which passes names(done).
        Workout week2 = next(week1, "Physique", "Muscle mass", "Beginner", 3, 2, 1, done, null, new ArrayList<>(), new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("Muscle mass (BEG) - Week 2, Training 1", week2.getWorkoutName());
        // The count matches the 17 exercises of week 1.
        assertEquals(17, exercises.size());
        // Power clean (lower body) +5 kg on each of its five sets; the failed bench press repeats; the assistants add a rep.
        assertEquals(Arrays.asList("Power clean", "5 47.5 false", "5 75.0 false", "Bench press", "5 42.5 false", "5 70.0 false", "11 null false"),
                Arrays.asList(exercises.get(0).getExerciseName(), load(exercises.get(0)), load(exercises.get(4)),
                        exercises.get(10).getExerciseName(), load(exercises.get(10)), load(exercises.get(14)), load(exercises.get(15))));
    }

    @Test
    public void muscleMassAddsARepUpToTheLimitThenWeight() {
        Workout week1 = first(R.string.muscleMassName, R.string.intermediateName, 3);
        ArrayList<Exercise> done = stored(week1);
        // Row 0 is logged at 15 reps and weight 50, and comes back as 12 reps at 55.0, i.e. 5
        // more. Row 1 is failed and stays at 12 with no weight. Row 2 is at weight 40 and gains
        // one rep, to 13.
        done.get(0).setReps("15");
        done.get(0).setWeight("50");
        done.get(1).setIsFailure(true);
        done.get(2).setWeight("40");

        Workout week2 = next(week1, "Physique", "Muscle mass", "Intermediate", 3, 2, 1, done, null, names(done), new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("Muscle mass (INT) - Week 2, Training 1", week2.getWorkoutName());
        assertEquals(Arrays.asList("Front squat", "12 55.0 false", "12 null false", "13 40.0 false"),
                Arrays.asList(exercises.get(0).getExerciseName(), load(exercises.get(0)), load(exercises.get(1)), load(exercises.get(2))));
    }

    @Test
    public void experiencedMuscleGroupOrderDecidesTheDays() {
        // A bare Workout carrying only a name stands in as the earlier training. With empty
        // exercise and name lists, each day's first exercise depends only on the day, the order
        // and the cycle.
        Workout week1 = new Workout();
        week1.setWorkoutName("Muscle mass (EXP) - Week 1, Training 1");
        List<String> firstExercises = new ArrayList<>();
        for (int day = 1; day <= 4; day++) {
            // A new list is built for each day, so any change the generator makes to the order on
            // one day cannot carry into the next.
            ArrayList<String> order = new ArrayList<>(Arrays.asList("Legs", "Back and triceps", "Chest and biceps", "Shoulders and abs"));
            // Week 1 with cycle 1. The assertion pairs day n with a first exercise from the nth
            // group: day 1 a barbell stiff-legged deadlift (legs), day 2 a wide pull-up (back),
            // and so on.
            firstExercises.add(stored(next(week1, "Physique", "Muscle mass", "Experienced", 4, 1, day, new ArrayList<>(), null, new ArrayList<>(), order, 1)).get(0).getExerciseName());
        }
        // The second cycle orders the upper and lower body, each trained twice a week.
        for (int day = 1; day <= 4; day++) {
            ArrayList<String> order = new ArrayList<>(Arrays.asList("Lower body", "Upper body"));
            Workout week6 = next(week1, "Physique", "Muscle mass", "Experienced", 4, 6, day, new ArrayList<>(), null, new ArrayList<>(), order, 2);
            // getUpperLower returns "lower" or "upper". With the order [Lower body, Upper body],
            // days 1 to 4 alternate lower, upper, lower, upper.
            firstExercises.add(stored(week6).get(0).getUpperLower());
        }
        assertEquals(Arrays.asList("Barbell stiff-legged deadlift", "Wide pull-up", "Incline dumbbell bench press", "Seated dumbbell overhead press",
                "lower", "upper", "lower", "upper"), firstExercises);
    }

    @Test
    public void noPainAddsRepsUpToTheCapUnlessFailed() {
        Workout week1 = first(R.string.noPainName, 0, 2);
        ArrayList<Exercise> done = stored(week1);
        // Row 1 is logged at 14 reps and expects 15 with a 90 s rest. Row 2 is failed and stays at
        // 10. Row 3 is already at 20 and stays there.
        done.get(1).setReps("14");
        done.get(2).setIsFailure(true);
        done.get(3).setReps("20");

        // The experience is "" and the names are null. The expected name has no bracketed level,
        // unlike the other programs.
        Workout week2 = next(week1, "Vitality", "Pain relief", "", 2, 2, 1, done, null, null, new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("Pain relief - Week 2, Training 1", week2.getWorkoutName());
        // 15 reps rest 90 s; a bridge gains 5 reps and rests as many seconds; a position stays as it is.
        assertEquals(Arrays.asList("Standing 0x0", "Wide squat 2x15 90", "Heel raise 2x10 60", "Hip extension at waist 2x20 60", "Ab bridge 2x20 20"),
                Arrays.asList(exercises.get(0).getExerciseName() + " " + exercises.get(0).getSeries() + "x" + exercises.get(0).getReps(),
                        sets(exercises.get(1)), sets(exercises.get(2)), sets(exercises.get(3)), sets(exercises.get(10))));
    }

    /**
     * Prints name, series x reps and rest timer, the fields the pain relief expectations use.
     */
    static String sets(Exercise exercise) {
        return exercise.getExerciseName() + " " + exercise.getSeries() + "x" + exercise.getReps() + " " + exercise.getTimer();
    }

    @Test
    public void energyAddsARepToTheMainLiftsUpToSevenThenWeight() {
        Workout week1 = first(R.string.energyName, R.string.beginnerName, 2);
        ArrayList<Exercise> done = stored(week1);
        done.get(0).setReps("7");
        done.get(0).setWeight("60");
        done.get(2).setReps("15");
        done.get(2).setWeight("20");
        done.get(3).setIsFailure(true);
        // A beginner energy workout has two main lifts, rows 0 and 1, so they go in key 0 and the
        // rest go in key 1 as assistants. The expected list keeps that order, mains first.
        ArrayList<Exercise> main = new ArrayList<>(done.subList(0, 2));
        ArrayList<Exercise> assistants = new ArrayList<>(done.subList(2, done.size()));

        // The failed row 3 is expected at 8 reps with no weight, and row 4 at 9.
        Workout week2 = next(week1, "Vitality", "Optimal well-being", "Beginner", 2, 2, 1, main, assistants, new ArrayList<>(), new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("Optimal well-being (BEG) - Week 2, Training 1", week2.getWorkoutName());
        // Back squat from 7 reps to 5 with 5 kg more; bench press a rep more; an assistant at its 15 reps back to 8 with more weight.
        assertEquals(Arrays.asList("5 65.0 false", "6 0.0 false", "8 25.0 false", "8 null false", "9 null false"),
                Arrays.asList(load(exercises.get(0)), load(exercises.get(1)), load(exercises.get(2)), load(exercises.get(3)), load(exercises.get(4))));
    }

    @Test
    public void myProgramCopiesTheRowsWithARepMoreUnlessFailed() {
        // The custom program is built with 2 exercises and needs no max loads, order or cycle, so
        // all three are null.
        Workout week1 = new WorkoutGenerator(context, R.string.customProgramName, 0, 0, 2, 2).generateWorkout(1, 1, null, null, null, null, null);
        ArrayList<Exercise> done = stored(week1);
        done.get(0).setExerciseName("Squat");
        // Squat at 10 reps and 80 expects 11 at 80.0. Plank at 3 reps is marked failed and expects
        // 3 again, with no weight.
        done.get(0).setReps("10");
        done.get(0).setWeight("80");
        done.get(1).setExerciseName("Plank");
        done.get(1).setReps("3");
        done.get(1).setIsFailure(true);

        Workout week2 = next(week1, "My program", "", "", 2, 2, 1, done, null, new ArrayList<>(), new ArrayList<>(), null);
        List<Exercise> exercises = stored(week2);
        assertEquals("My program - Week 2, Training 1", week2.getWorkoutName());
        assertEquals(Arrays.asList("Squat", "11 80.0 false", "Plank", "3 null false"),
                Arrays.asList(exercises.get(0).getExerciseName(), load(exercises.get(0)), exercises.get(1).getExerciseName(), load(exercises.get(1))));
    }

    /** The next energy training after an earlier one, with the assistants whose loads were found (key 1) and the names to follow. */
    Workout nextEnergy(int experience, int week, int number, Workout earlier, int found, ArrayList<String> names) {
        // The mains are the first rows of the earlier training: one for experienced, two for any
        // other level. The `found` rows right after them go in key 1. For example, advanced with
        // found 4 takes rows 0–1 as mains and rows 2–5 as assistants.
        ArrayList<Exercise> done = stored(earlier);
        int mains = experience == R.string.experiencedName ? 1 : 2;
        ArrayList<Exercise> assistants = new ArrayList<>(done.subList(mains, mains + found));
        // getString turns the experience id into the text name next() expects. The frequency is
        // fixed at 3.
        return next(earlier, "Vitality", "Optimal well-being", context.getString(experience), 3, week, number,
                new ArrayList<>(done.subList(0, mains)), assistants, names, new ArrayList<>(), null);
    }

    Workout energy(int experience, int week, int number) {
        // Builds any week and training straight from the template, with no earlier data.
        return new WorkoutGenerator(context, R.string.vitalityName, R.string.energyName, experience, 3, 0)
                .generateWorkout(week, number, null, null, maxLoads, new ArrayList<>(), null);
    }

    @Test
    public void energyAssistantsWithoutLoadsStartAfreshEachOnce() {
        // advanced: the week's first training takes the names of the week before's second; loads were found for four of them
        Workout earlier = energy(R.string.advancedName, 1, 2);
        // The names of rows 2 to 7, the six assistants after the two mains.
        ArrayList<String> names = names(stored(earlier).subList(2, 8));
        // Only four assistants go in with loads, yet all six names are expected back, in the same
        // order.
        List<Exercise> exercises = stored(nextEnergy(R.string.advancedName, 2, 1, earlier, 4, names));
        assertEquals(names, names(exercises.subList(2, exercises.size())));
    }

    @Test
    public void energyAssistantsOfAnAdvancedThirdTrainingComeFromItsTemplate() {
        // the third training of an even week takes its assistants from the same template as the week's first
        Workout earlier = energy(R.string.advancedName, 2, 1);
        ArrayList<String> names = names(stored(earlier).subList(2, 8));
        // The earlier training is week 2, training 1, and five loads go in. The first and last
        // assistants, rows 2 and 7, are expected at 11 and 10 reps.
        List<Exercise> exercises = stored(nextEnergy(R.string.advancedName, 2, 3, earlier, 5, names));
        assertEquals(names, names(exercises.subList(2, exercises.size())));
        assertEquals(Arrays.asList("11 null false", "10 null false"), Arrays.asList(load(exercises.get(2)), load(exercises.get(7))));
    }

    @Test
    public void energyAssistantsOfTheTemplateWithoutEarlierNames() {
        // experienced, with no assistant names from the earlier training
        Workout earlier = energy(R.string.experiencedName, 1, 1);
        // Experienced has one main and no assistants with loads, and no names are given. The whole
        // list of names, main included, must match the earlier training.
        List<Exercise> exercises = stored(nextEnergy(R.string.experiencedName, 2, 1, earlier, 0, new ArrayList<>()));
        assertEquals(names(stored(earlier)), names(exercises));
    }
}
