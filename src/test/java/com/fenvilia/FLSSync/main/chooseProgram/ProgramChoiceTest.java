/*
 * Walks a fresh user through the program-choice screens with ProgramUser, whose chained click, tap
 * and confirm calls each take an activity and return the next one. Each test then checks the
 * choice saved on the user document and the first workout created for it. chosen is the shared
 * check: program, goal, experience, frequency and isProgramSelected on the user, and week 1,
 * training 1 with the same four values on the first workout. setUp gives each test its own
 * ProgramUser, and tearDown closes the app's database manager. The tests cover fat loss, muscle
 * mass at four levels, both vitality goals, the user's own program, a new choice at the end of the
 * muscle-mass program, and the description screens.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.click;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.confirm;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7 (choose a program and get the first workout) on each path, and job 8 (descriptions). */
@RunWith(RobolectricTestRunner.class)
public class ProgramChoiceTest {
    /**
     * Holds this test's app and user document; workouts() and document() read from it.
     */
    ProgramUser user;

    @Before
    public void setUp() throws Exception {
        user = new ProgramUser();
    }

    @After
    public void tearDown() {
        user.app.closeManager();
    }

    /** The user document holds the choice, and the new workout is week 1, training 1. */
    private Document chosen(String program, String goal, String experience, int frequency) throws Exception {
        // Both sides are compared as whole lists, so one failure shows every mismatched field.
        // Integer equality applies, so frequency must be stored as the number 3, not "3".
        Map<String, Object> props = user.document().getProperties();
        assertEquals(Arrays.asList(program, goal, experience, frequency, true),
                Arrays.asList(props.get("program"), props.get("goal"), props.get("experience"), props.get("frequency"), props.get("isProgramSelected")));
        // Index 0 is taken as the workout the choice just created.
        Document workout = user.workouts().get(0);
        assertEquals(Arrays.asList(1, 1, program, goal, experience, frequency),
                Arrays.asList(workout.getProperty("week"), workout.getProperty("number"), workout.getProperty("program"),
                        workout.getProperty("goal"), workout.getProperty("experience"), workout.getProperty("frequency")));
        return workout;
    }

    @Test
    public void fatLossLevelThenFrequencyOpensTheTabsWithTheWorkout() throws Exception {
        // Physique, then goal 1 (fat loss), then intermediate, lands on the frequency screen.
        Activity frequency = click(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal1), R.id.chooseIntermediate);
        // The second frequency button is labelled 3, the frequency the checks below expect.
        assertEquals("3", ((TextView) frequency.findViewById(R.id.chooseFrequency2)).getText().toString());
        Activity tabs = ProgramUser.next(confirm(tap(frequency, R.id.chooseFrequency2)));

        Document workout = chosen("Physique", "Body fat loss", "Intermediate", 3);
        assertEquals("Body fat loss (INT) - Week 1, Training 1", workout.getProperty("workoutName"));
        assertEquals(3, workout.getProperty("circuits"));
        // Seven exercises of the intermediate fat-loss first day, done in three circuits.
        assertEquals(7, ProgramUser.exercises(workout).size());
        assertTrue(tabs instanceof TabActivity);
        // The workout must also appear as the first row of the to-do list in the tabs.
        RecyclerView toDo = ProgramUser.shown(tabs, R.id.recycler_view, 1);
        assertEquals("Body fat loss (INT) - Week 1, Training 1",
                ((TextView) toDo.getChildAt(0).findViewById(R.id.workoutNameText)).getText().toString());
    }

    @Test
    public void muscleMassBeginnerTakesTheLoadsFromTheMaxLoads() throws Exception {
        Activity maxLoads = confirm(tap(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal2), R.id.chooseBeginner));
        // The nine fields are filled with 100, 110, … 180, so the first field is Power clean (100)
        // and the ninth Floor press (100 + 10 × 8 = 180).
        int[] fields = {R.id.maxLoad1, R.id.maxLoad2, R.id.maxLoad3, R.id.maxLoad4, R.id.maxLoad5, R.id.maxLoad6, R.id.maxLoad7, R.id.maxLoad8, R.id.maxLoad9};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) maxLoads.findViewById(fields[i])).setText(String.valueOf(100 + 10 * i));
        }
        ProgramUser.next(click(maxLoads, R.id.confirmMaxLoads));

        // The max loads are saved as a map from exercise name to the text typed.
        Map<?, ?> saved = (Map<?, ?>) user.document().getProperty("maxLoads");
        assertEquals("100", saved.get("Power clean"));
        assertEquals("180", saved.get("Floor press"));
        List<Exercise> exercises = ProgramUser.exercises(chosen("Physique", "Muscle mass", "Beginner", 3));
        assertEquals(17, exercises.size());
        // Power clean max 100: the top set is 70 % of it, the others ramp up to it.
        assertEquals("Power clean", exercises.get(0).getExerciseName());
        // Indices 0 to 4 are the five Power clean sets, ending in the 70.0 top set.
        assertEquals(Arrays.asList(42.5, 50.0, 55.0, 62.5, 70.0), Arrays.asList(exercises.get(0).getWeight(),
                exercises.get(1).getWeight(), exercises.get(2).getWeight(), exercises.get(3).getWeight(), exercises.get(4).getWeight()));
        // Box squat max 110 gives a top set of 77, rounded to 77.5.
        assertEquals("Box squat", exercises.get(5).getExerciseName());
        // Box squat starts at index 5, and index 9 is taken as its top set: 0.7 × 110 = 77, stored
        // as 77.5.
        assertEquals(77.5, exercises.get(9).getWeight(), 0);
    }

    @Test
    public void muscleMassIntermediateAndAdvancedGetTheirFirstDay() throws Exception {
        for (int level : new int[]{R.id.chooseIntermediate, R.id.chooseAdvanced}) {
            // Each level runs the whole path again for the same user and creates a further
            // workout.
            ProgramUser.next(confirm(tap(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal2), level)));
            String experience = level == R.id.chooseIntermediate ? "Intermediate" : "Advanced";
            List<Exercise> exercises = ProgramUser.exercises(chosen("Physique", "Muscle mass", experience, 3));
            Exercise first = exercises.get(0);
            if (level == R.id.chooseIntermediate) {
                // Compared as [exercise count, first exercise, series, reps] for each level.
                assertEquals(Arrays.asList(9, "Front squat", 2, 12), Arrays.asList(exercises.size(), first.getExerciseName(), first.getSeries(), first.getReps()));
            } else {
                assertEquals(Arrays.asList(6, "Dumbbell skull crusher", 3, 12), Arrays.asList(exercises.size(), first.getExerciseName(), first.getSeries(), first.getReps()));
            }
        }
    }

    @Test
    public void muscleMassExperiencedSavesAndUsesTheMuscleGroupOrder() throws Exception {
        Activity order = confirm(tap(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal2), R.id.chooseExperienced));
        // Moves the group at position 0 to position 1, so Legs heads the saved order.
        ProgramUser.drag(order.findViewById(R.id.muscleGroupsRecyclerView), 0, 1);
        ProgramUser.next(click(order, R.id.confirmMuscleGroups));

        // The order is saved as a JSON array string, not as a list property.
        assertEquals("[\"Legs\",\"Back and triceps\",\"Chest and biceps\",\"Shoulders and abs\"]", user.document().getProperty("muscleGroupsOrder"));
        Document workout = chosen("Physique", "Muscle mass", "Experienced", 4);
        // The first training of the experienced program starts at muscle cycle 1.
        assertEquals(1, workout.getProperty("currentMuscleCycle"));
        // Day 1 trains the first group of the order: legs.
        assertEquals("Barbell stiff-legged deadlift", ProgramUser.exercises(workout).get(0).getExerciseName());
    }

    @Test
    public void muscleMassExperiencedAgainAfterTheSecondCycleOrder() throws Exception {
        // The second cycle of the program saved its upper/lower order under the same name.
        user.document().update((UnsavedRevision revision) -> {
            Map<String, Object> props = revision.getUserProperties();
            // A two-group order saved under the same key that the experienced path reads.
            props.put("muscleGroupsOrder", "[\"Lower body\",\"Upper body\"]");
            revision.setUserProperties(props);
            return true;
        });
        Activity order = confirm(tap(click(click(user.programChoice(false), R.id.choosePhysique), R.id.chooseGoal2), R.id.chooseExperienced));
        // The order screen still offers the four muscle groups, so the saved two-group order is
        // not reused.
        assertEquals(4, ProgramUser.shown(order, R.id.muscleGroupsRecyclerView, 4).getChildCount());
        ProgramUser.next(click(order, R.id.confirmMuscleGroups));

        // The first day follows the four-group order on screen, not the saved upper/lower one.
        assertEquals("Wide pull-up", ProgramUser.exercises(chosen("Physique", "Muscle mass", "Experienced", 4)).get(0).getExerciseName());
    }

    @Test
    public void energyLevelThenFrequency() throws Exception {
        // Vitality, then goal 1 (well-being), then beginner; the first frequency button gives
        // frequency 2.
        Activity frequency = click(click(click(user.programChoice(false), R.id.chooseVitality), R.id.chooseGoal1), R.id.chooseBeginner);
        ProgramUser.next(confirm(tap(frequency, R.id.chooseFrequency1)));

        List<Exercise> exercises = ProgramUser.exercises(chosen("Vitality", "Optimal well-being", "Beginner", 2));
        // Eight exercises, starting with back squat at 5 series of 5 reps, then bench press.
        assertEquals(8, exercises.size());
        assertEquals(Arrays.asList("Back squat", 5, 5), Arrays.asList(exercises.get(0).getExerciseName(), exercises.get(0).getSeries(), exercises.get(0).getReps()));
        assertEquals("Bench press", exercises.get(1).getExerciseName());
    }

    @Test
    public void noPainOnEachFrequency() throws Exception {
        int[] buttons = {R.id.chooseFrequency1, R.id.chooseFrequency2, R.id.chooseFrequency3};
        for (int i = 0; i < buttons.length; i++) {
            // Pain relief has no level screen: goal 2 goes straight to the frequency screen.
            Activity frequency = click(click(user.programChoice(false), R.id.chooseVitality), R.id.chooseGoal2);
            ProgramUser.next(confirm(tap(frequency, buttons[i])));

            Document workout = user.workouts().get(0);
            // Button i saves frequency i + 1, on both the workout and the user.
            assertEquals(i + 1, workout.getProperty("frequency"));
            assertEquals(i + 1, user.document().getProperty("frequency"));
            assertEquals("Pain relief - Week 1, Training 1", workout.getProperty("workoutName"));
            // Routine A: five positions, each heading its exercises.
            assertEquals("Standing", ProgramUser.exercises(workout).get(0).getExerciseName());
        }
        // Each round adds one workout, so three rounds leave three.
        assertEquals(3, user.workouts().size());
    }

    @Test
    public void myProgramGetsThatManyBlankRows() throws Exception {
        // The user's own program skips goal and level: the fourth frequency button gives 4, and
        // the next screen asks for the number of exercises.
        Activity number = click(click(user.programChoice(false), R.id.chooseMyProgram), R.id.chooseFrequency4);
        ((EditText) number.findViewById(R.id.exerciseNumber)).setText("5");
        ProgramUser.next(confirm(tap(number, R.id.buttonDone)));

        // No goal or level is chosen, so both are saved as empty strings.
        List<Exercise> exercises = ProgramUser.exercises(chosen("My program", "", "", 4));
        assertEquals(5, exercises.size());
        // The five rows are blank, ready to be filled in by the user.
        assertEquals("", exercises.get(4).getExerciseName());
        assertEquals("My program - Week 1, Training 1", user.workouts().get(0).getProperty("workoutName"));
    }

    @Test
    public void fatLossChosenAtTheEndOfTheMuscleMassProgram() throws Exception {
        // The last training of the experienced muscle-mass program: week 15, training 4, cycle 3.
        Map<String, Object> last = ProgramUser.workout("Physique", "Muscle mass", "Experienced", 4, 15, 4,
                Arrays.asList(new Exercise("Front squat", "first", "lower", "BB", 2, 15, 60.0, 0)));
        // Cycle 3 with week 15, training 4 marks this as the program's last training.
        last.put("currentMuscleCycle", 3);
        user.app.getWorkoutDatabaseInstance().getDocument("last").putProperties(last);

        // Opens the seeded workout from the tabs' list.
        Activity workout = ProgramUser.openWorkout(ProgramUser.open(new Intent(user.app, TabActivity.class)), 0);
        tap(workout, R.id.finish_workout);
        // The two dialog answers, positive then negative, lead to a level screen with no program
        // or goal screen before it, yet the result is Physique with Body fat loss.
        ProgramUser.answer(DialogInterface.BUTTON_POSITIVE);
        ProgramUser.answer(DialogInterface.BUTTON_NEGATIVE);
        Activity frequency = click(ProgramUser.next(workout), R.id.chooseBeginner);
        ProgramUser.next(confirm(tap(frequency, R.id.chooseFrequency2)));

        // The new program's first workout replaces the finished one at index 0 of the workouts.
        Document workout1 = chosen("Physique", "Body fat loss", "Beginner", 3);
        assertEquals("Body fat loss (BEG) - Week 1, Training 1", workout1.getProperty("workoutName"));
    }

    @Test
    public void readMoreOpensTheProgramAndGoalDescriptions() throws Exception {
        Activity program = user.programChoice(true);
        // Read more on the program screen opens ProgramDescription.
        assertTrue(click(program, R.id.readMore) instanceof ProgramDescription);
        Activity physique = click(program, R.id.choosePhysique);
        Activity goals = click(physique, R.id.readMoreGoals);
        // Each goal screen's description page shows its two goals' texts from string resources:
        // fat loss and muscle mass for Physique.
        assertEquals(physique.getString(R.string.fatLossDescription), ((TextView) goals.findViewById(R.id.goal1Description)).getText().toString());
        assertEquals(physique.getString(R.string.muscleMassDescription), ((TextView) goals.findViewById(R.id.goal2Description)).getText().toString());
        // The same check for Vitality: well-being and pain relief.
        goals = click(click(program, R.id.chooseVitality), R.id.readMoreGoals);
        assertEquals(physique.getString(R.string.wellBeingDescription), ((TextView) goals.findViewById(R.id.goal1Description)).getText().toString());
        assertEquals(physique.getString(R.string.painReliefDescription), ((TextView) goals.findViewById(R.id.goal2Description)).getText().toString());
    }
}
