/*
 * Pins down the rules behind the workout jobs: when finishing is refused, how statistics and
 * experience follow finished and deleted workouts, and which training is planned next. It also
 * covers how a cycle's last training continues, how exercise rows are deleted and how rest timers
 * behave. Several tests first rewrite the first to-do workout into another program's first
 * training through becomes, then open it in WorkoutDetail. Lists and rows are checked through
 * waitUntil, so each check holds once they have caught up.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.StatisticsData;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;
import com.fenvilia.FLSSync.tabs.training.physical.generators.WorkoutGenerator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.fenvilia.FLSSync.tabs.training.TrainingUser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the workout jobs rest on. */
public class WorkoutRulesTest extends WorkoutTab {

    @Test
    public void finishIsRefusedForANamedRowWithoutALoadOnly() throws Exception {
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        // The new, unnamed row is appended as the eighth.
        detail.findViewById(R.id.new_exercise).performClick();
        waitUntil(() -> exercises.getChildCount() == 8);
        // Dragging it up one place puts the unnamed row at index 6 and the generated last row,
        // Side jump, at index 7.
        drag(exercises, 7, -1);
        assertEquals("Side jump", ((TextView) field(exercises, 7, R.id.exerciseNameInWorkout)).getText().toString());
        // an unnamed row, wherever it is, is no reason to refuse
        ShadowDialog.reset();
        // With only the unnamed row lacking a load, finishing still asks for confirmation, and
        // NEGATIVE declines it.
        detail.findViewById(R.id.finish_workout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        TrainingUser.answer(DialogInterface.BUTTON_NEGATIVE);
        // Resetting clears the latest dialog, so the null check below sees only what the refused
        // finish shows.
        ShadowDialog.reset();
        field(exercises, 6, R.id.exerciseNameInWorkout).requestFocus();
        ((EditText) field(exercises, 6, R.id.exerciseNameInWorkout)).setText("Plank");
        // Moving the focus away saves the name; now a named row has no load, so finishing shows a
        // toast and no dialog.
        detail.findViewById(R.id.workoutNotes).requestFocus();
        detail.findViewById(R.id.finish_workout).performClick();
        assertEquals("Please input all your loads.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Opens a workout of a list and finishes it as it was generated. */
    private WorkoutDetail finish(RecyclerView list, int row) {
        WorkoutDetail detail = open(list, row);
        detail.findViewById(R.id.finish_workout).performClick();
        // The detail is returned because a further dialog can follow, as it does for the last
        // training of a cycle.
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        return detail;
    }

    private static int rowOf(RecyclerView list, String name) {
        List<String> rows = TrainingUser.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Rows end in a space plus the name, so FIRST does not match a row for FIRST-copy; the
            // first match wins.
            if (rows.get(i).endsWith(" " + name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    /** Workouts, reps, series and work (tons) of the user's statistics. */
    private static List<Object> statistics() {
        // statisticsData is kept on the user as a string and parsed on each call, so each call
        // sees the latest save.
        StatisticsData data = StatisticsData.getStatisticsDataFromString((String) TrainingUser.user().getProperty("statisticsData"));
        return Arrays.asList(data.getAllWorkouts(), data.getAllReps(), data.getAllSeries(), data.getOverallWork());
    }

    private static String training(int week, int number) {
        return "Body fat loss (BEG) - Week " + week + ", Training " + number;
    }

    @Test
    public void statisticsAndExperienceFollowFinishedAndDeletedWorkouts() throws Exception {
        // a generated training: 7 exercises, 2 series of 6 reps, no load (so the body weight, 60 kg)
        List<Object> one = Arrays.asList(1, 42, 14, 5.04);
        // Traced: 7 exercises × 6 reps = 42 reps, 7 × 2 series = 14 series, and 7 × 2 × 6 × 60 kg
        // = 5040 kg, which is 5.04 tons; a second such workout doubles each figure.
        finish(todo, 0);
        waitUntil(() -> TrainingUser.user().getProperty("statisticsData") != null);
        assertEquals(one, statistics());
        // Before the second finish, this waits until week 1, training 2 is the only to-do row.
        waitUntil(() -> TrainingUser.rows(todo).size() == 1 && TrainingUser.rows(todo).get(0).endsWith(training(1, 2)));
        finish(todo, 0);
        assertEquals(Arrays.asList(2, 84, 28, 10.08), statistics());
        // Each finished workout gives 20 points.
        assertEquals(40, TrainingUser.user().getProperty("experiencePoints"));

        waitUntil(() -> done.getChildCount() == 2 && todo.getChildCount() == 1);
        // Deleting the unfinished to-do leaves the totals alone, while deleting the done FIRST
        // takes off its share; the points stay at 40 either way.
        menu(todo, 0, 2);
        assertEquals(Arrays.asList(2, 84, 28, 10.08), statistics());
        menu(done, rowOf(done, FIRST), 2);
        assertEquals(one, statistics());
        assertEquals(40, TrainingUser.user().getProperty("experiencePoints"));
    }

    @Test
    public void theNextWorkoutIsTheWeeksNextTrainingThenTheNextWeeksFirst() throws Exception {
        for (String next : new String[]{training(1, 2), training(1, 3), training(2, 1)}) {
            finish(todo, 0);
            waitUntil(() -> TrainingUser.rows(todo).equals(Arrays.asList(day(1) + " " + next)));
        }
    }

    @Test
    public void theLastTrainingOfACycleOffersToContinueWithTheNextWeek() throws Exception {
        menu(todo, 0, 3);
        waitUntil(() -> todo.getChildCount() == 2);
        // the copy made the last training of the beginner's 7-week cycle
        Document copy = TrainingUser.workout(id(todo, rowOf(todo, FIRST + "-copy")));
        // The mutable copy holds all properties, so the current revision goes back with the
        // update, which Couchbase Lite's putProperties needs.
        Map<String, Object> properties = new HashMap<>(copy.getProperties());
        properties.put("week", 7);
        properties.put("number", 3);
        copy.putProperties(properties);
        WorkoutDetail detail = finish(todo, rowOf(todo, FIRST + "-copy"));
        // Finishing the last training does not close the detail at once but asks whether to go on.
        // Accepting finishes the detail, starts TabActivity and plans week 8, training 1 for
        // tomorrow.
        assertFalse(detail.isFinishing());
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertEquals(TabActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> TrainingUser.rows(todo).contains(day(1) + " " + training(8, 1)));
    }

    /** Makes the to-do workout the first training of another program, as WorkoutNew stores it. */
    private void becomes(int program, int goal, int experience) throws Exception {
        // Nine lifts are each given a maximum load of 100, kept as strings.
        HashMap<String, String> maxLoads = new HashMap<>();
        for (String lift : new String[]{"Power clean", "Box squat", "Bench press", "Pull-up", "Front squat", "Overhead press", "Deadlift", "Back squat", "Floor press"}) {
            maxLoads.put(lift, "100");
        }
        Document workout = TrainingUser.workout(id(todo, 0));
        Map<String, Object> properties = new HashMap<>(workout.getProperties());
        // The old circuits entry is dropped, and the generated exercises replace the selected
        // ones.
        properties.remove("circuits");
        properties.put("program", tabs.getString(program));
        properties.put("goal", tabs.getString(goal));
        properties.put("experience", tabs.getString(experience));
        // Week 1, training 1 of the chosen program is generated, and only its exercise list is
        // stored.
        properties.put("selectedExercises", new WorkoutGenerator(tabs, program, goal, experience, 3, 0)
                .generateWorkout(1, 1, null, null, maxLoads, new ArrayList<>(), null).getSelectedExercises());
        workout.putProperties(properties);
    }

    private static void delete(RecyclerView exercises, int row) throws Exception {
        // The count is taken first, so the wait below knows when the deletion has reached the
        // adapter.
        int rows = exercises.getAdapter().getItemCount();
        // A long press on a row's name asks whether to delete that row.
        field(exercises, row, R.id.exerciseNameInWorkout).performLongClick();
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> exercises.getAdapter().getItemCount() == rows - 1);
    }

    @Test
    public void rowsCanBeDeletedToTheLastOne() throws Exception {
        RecyclerView exercises = open(todo, 0).findViewById(R.id.workout_exercises);
        // Seven deletions at row 0 empty the generated workout, and each one, the last included,
        // must drop the count by one.
        for (int rows = 7; rows > 0; rows--) {
            delete(exercises, 0);
        }
    }

    @Test
    public void aBeginnersMuscleMassTrainingOpensAgainWithRowsDeleted() throws Exception {
        // three of the seventeen rows deleted
        becomes(R.string.physiqueName, R.string.muscleMassName, R.string.beginnerName);
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        // Deleting from the highest index down keeps the lower indexes pointing at the same rows.
        for (int row : new int[]{10, 5, 0}) {
            delete(exercises, row);
        }
        // Going back and reopening must show 17 − 3 = 14 rows.
        detail.onBackPressed();
        exercises = open(todo, 0).findViewById(R.id.workout_exercises);
        assertEquals(14, exercises.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsItsRestTime() throws Exception {
        // a muscle mass training: a row that runs straight into the next one shows no rest time
        becomes(R.string.physiqueName, R.string.muscleMassName, R.string.intermediateName);
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        // INVISIBLE hides the rest time but keeps its space in the row.
        assertEquals(View.INVISIBLE, field(exercises, 0, R.id.timer).getVisibility());
        delete(exercises, 0);
        waitUntil(() -> exercises.getChildCount() == 8);
        // The new first row's rest time is set to 1:30 through TimerDialog, and it must show even
        // if its view is one that hid its timer before.
        field(exercises, 0, R.id.timer).performLongClick();
        forResult(detail, timer -> {
            ((NumberPicker) timer.findViewById(R.id.timerMinutes)).setValue(1);
            ((NumberPicker) timer.findViewById(R.id.timerSeconds)).setValue(30);
            timer.findViewById(R.id.timerOK).performClick();
        });
        TextView rest = (TextView) field(exercises, 0, R.id.timer);
        assertEquals(Arrays.asList("1:30", View.VISIBLE), Arrays.asList(rest.getText().toString(), rest.getVisibility()));
    }

    @Test
    public void aCountdownStartedWhileTheAlarmRingsCanBeStopped() throws Exception {
        // The alarm sound needs media info for ShadowMediaPlayer to accept its source, so every
        // source gets 60 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        becomes(R.string.vitalityName, R.string.energyName, R.string.experiencedName);
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        TextView first = (TextView) field(exercises, 0, R.id.timer);
        TextView second = (TextView) field(exercises, 1, R.id.timer);
        // The first two rows rest 150 and 120 seconds.
        assertEquals(Arrays.asList("2:30", "2:00"), Arrays.asList(first.getText().toString(), second.getText().toString()));
        first.performClick();
        // 151 seconds run the first 150-second countdown out.
        ShadowLooper.idleMainLooper(151, TimeUnit.SECONDS);
        // the first countdown is over and its alarm rings for three seconds
        second.performClick();
        // Four seconds bring the second countdown from 2:00 to 1:56, and the next click stops it
        // there.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        second.performClick();
        String stopped = second.getText().toString();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten more seconds leave the stopped 1:56 in place, and the first timer is back at its
        // 2:30.
        assertEquals(Arrays.asList("1:56", "1:56", "2:30"), Arrays.asList(stopped, second.getText().toString(), first.getText().toString()));
    }
}
