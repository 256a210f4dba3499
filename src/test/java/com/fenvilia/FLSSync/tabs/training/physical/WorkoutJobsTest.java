/*
 * Walks through the physical workout list of the training tab: adding, ordering and opening
 * workouts, editing and finishing one in WorkoutDetail, and renaming, redating, copying and
 * deleting from a row's long-press menu. The to-do and done lists, the generated workout FIRST and
 * helpers such as open, field, drag, menu and forResult are inherited from WorkoutTab. List
 * contents are checked through waitUntil, so each check holds once the list has caught up rather
 * than at the first frame.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.fenvilia.FLSSync.tabs.training.TrainingUser.rows;
import static com.fenvilia.FLSSync.tabs.training.TrainingUser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 11-14: the workout list of the training tab and what it opens. */
public class WorkoutJobsTest extends WorkoutTab {

    @Test
    public void job11_listShowsWorkoutsNewestFirstAndTapOpensOne() throws Exception {
        // The adapter exposes its WorkoutList fragment, which is used here to add dated workouts
        // directly.
        WorkoutList list = ((WorkoutListAdapter) todo.getAdapter()).fragment;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        list.createWorkoutItem("Run", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Adding 8 days to yesterday gives a date 7 days ahead, matching day(7) below.
        c.add(Calendar.DATE, 8);
        list.createWorkoutItem("Swim", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        waitUntil(() -> todo.getChildCount() == 3);
        // Rows run newest date first: 7 days ahead, then today, then yesterday.
        assertEquals(Arrays.asList(day(7) + " Swim", day(0) + " " + FIRST, day(-1) + " Run"), rows(todo));
        // None of the three is finished, so the done list stays empty.
        assertEquals(0, done.getChildCount());

        // Row 1 is today's generated workout, between Swim and Run.
        WorkoutDetail detail = open(todo, 1);
        assertEquals(FIRST, ((TextView) detail.findViewById(R.id.workout_name)).getText().toString());
        assertEquals(day(0), ((TextView) detail.findViewById(R.id.workout_date)).getText().toString());
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        // The generated workout has seven exercises, each laid out as a child of the list.
        assertEquals(7, exercises.getChildCount());
        assertEquals("Romanian deadlift", ((TextView) field(exercises, 0, R.id.exerciseNameInWorkout)).getText().toString());
    }

    @Test
    public void job12_doAWorkoutAndFinishIt() throws Exception {
        String id = id(todo, 0);
        WorkoutDetail detail = open(todo, 0);
        RecyclerView exercises = detail.findViewById(R.id.workout_exercises);
        EditText notes = detail.findViewById(R.id.workoutNotes);
        // an edit is kept when its field loses the focus
        int[] fields = {R.id.exerciseReps, R.id.exerciseSeries, R.id.exerciseWeight};
        String[] values = {"12", "3", "40"};
        for (int i = 0; i < fields.length; i++) {
            // Focusing each field before setting it makes the previous field lose focus and save
            // its value; the notes field takes the focus last, so the weight is saved too.
            field(exercises, 0, fields[i]).requestFocus();
            ((EditText) field(exercises, 0, fields[i])).setText(values[i]);
        }
        notes.requestFocus();
        // This click sets the failure flag that is read back below through isFailure.
        field(exercises, 0, R.id.failureSelected).performClick();
        // in a circuit only the last row has a rest time; a long press on it opens TimerDialog
        field(exercises, 6, R.id.timer).performLongClick();
        // The TimerDialog started for a result is answered with 2 minutes 15 seconds, which is 135
        // seconds in all.
        forResult(detail, timer -> {
            ((NumberPicker) timer.findViewById(R.id.timerMinutes)).setValue(2);
            ((NumberPicker) timer.findViewById(R.id.timerSeconds)).setValue(15);
            timer.findViewById(R.id.timerOK).performClick();
        });
        assertEquals("2:15", ((TextView) field(exercises, 6, R.id.timer)).getText().toString());
        detail.findViewById(R.id.new_exercise).performClick();
        // new_exercise appends an eighth row, and waitUntil covers its layout.
        waitUntil(() -> exercises.getChildCount() == 8);
        // drag moves the first row one place down, so Romanian deadlift and its edits end up at
        // index 1, with Lying leg raise ahead of it.
        drag(exercises, 0, 1);
        assertEquals("Romanian deadlift", ((TextView) field(exercises, 1, R.id.exerciseNameInWorkout)).getText().toString());
        notes.setText("felt strong");
        detail.findViewById(R.id.rpe7).performClick();
        // Finishing asks for confirmation, and accepting it finishes the detail.
        detail.findViewById(R.id.finish_workout).performClick();
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());

        Map<String, Object> saved = TrainingUser.workout(id).getProperties();
        // 5760 traced: the edited row gives 12 reps × 3 series × 40 kg = 1440. The six others, at
        // the generated 2 series of 6 reps with the 60 kg body weight, give 6 × 2 × 6 × 60 = 4320.
        // The added row adds nothing.
        assertEquals(5760, saved.get("overallWork")); // body-weight rows count the user's 60 kg
        assertEquals(Arrays.asList(true, "felt strong", 7), Arrays.asList(saved.get("isCompleted"), saved.get("notes"), saved.get("rpeRating")));
        List<Exercise> list = Exercise.parseExerciseListString((String) saved.get("selectedExercises"));
        assertEquals(Arrays.asList("Lying leg raise", "Romanian deadlift"), Arrays.asList(list.get(0).getExerciseName(), list.get(1).getExerciseName()));
        Exercise edited = list.get(1);
        // The edited values come back from the stored exercise list, with the weight as a double.
        assertEquals(Arrays.asList(12, 3, 40.0, true), Arrays.asList(edited.getReps(), edited.getSeries(), edited.getWeight(), edited.isFailure()));
        // the added row is last and takes over the circuit's rest time
        assertEquals(Arrays.asList(8, 0, 135), Arrays.asList(list.size(), list.get(6).getTimer(), list.get(7).getTimer()));
        // statisticsData appears once the finish is processed, so the experience check waits for
        // it; one finished workout gives 20 points.
        waitUntil(() -> TrainingUser.user().getProperty("statisticsData") != null);
        assertEquals(20, TrainingUser.user().getProperty("experiencePoints"));
        waitUntil(() -> rows(done).equals(Arrays.asList(day(0) + " " + FIRST)));
        // Finishing plans the program's next training for tomorrow: week 1, training 2.
        assertEquals(Arrays.asList(day(1) + " Body fat loss (BEG) - Week 1, Training 2"), rows(todo));
    }

    @Test
    public void job13_renameRedateCopyAndDeleteFromTheLongPressMenu() throws Exception {
        // The row's document is remembered so that its stored name and, at the end, its deletion
        // can be checked.
        String id = id(todo, 0);
        // menu(list, row, item) picks a long-press item; as the effects below show, 0 renames, 1
        // redates, 3 copies and 2 deletes.
        menu(todo, 0, 0);
        forResult(tabs, rename -> {
            ((EditText) rename.findViewById(R.id.workoutNameChangedText)).setText("Legs");
            rename.findViewById(R.id.workoutNameChangeCancel).performClick();
        });
        // Cancel leaves the stored name as generated.
        assertEquals(FIRST, TrainingUser.workout(id).getProperty("workoutName"));
        menu(todo, 0, 0);
        forResult(tabs, rename -> {
            ((EditText) rename.findViewById(R.id.workoutNameChangedText)).setText("Legs");
            rename.findViewById(R.id.workoutNameChangeOK).performClick();
        });
        waitUntil(() -> rows(todo).equals(Arrays.asList(day(0) + " Legs")));

        menu(todo, 0, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        // Confirming the picker moves the workout to 3 days ahead.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> rows(todo).equals(Arrays.asList(day(3) + " Legs")));

        // The copy keeps the name plus "-copy" and is dated tomorrow, so it is listed after the
        // later original.
        menu(todo, 0, 3);
        waitUntil(() -> rows(todo).equals(Arrays.asList(day(3) + " Legs", day(1) + " Legs-copy")));

        menu(todo, 0, 2);
        waitUntil(() -> rows(todo).equals(Arrays.asList(day(1) + " Legs-copy")));
        // Deleting drops the row and also marks the stored document deleted.
        assertTrue(TrainingUser.workout(id).isDeleted());
    }

    @Test
    public void job14_anExtraWorkoutJoinsTheListOnItsDate() throws Exception {
        // The button opens the extra-workout window, which forResult answers below.
        tabs.findViewById(R.id.new_workoutButton).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 2);
        TimeZone zone = TimeZone.getDefault();
        // a device on Tokyo time
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The default zone is restored in finally, so a failure inside cannot leave other tests on
        // Tokyo time.
        try {
            forResult(tabs, extra -> {
                ((EditText) extra.findViewById(R.id.additionalWorkoutName)).setText("Climbing");
                ((DatePicker) extra.findViewById(R.id.additionalWorkoutDate)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                extra.findViewById(R.id.additionalWorkoutOK).performClick();
            });
        } finally {
            TimeZone.setDefault(zone);
        }
        waitUntil(() -> todo.getChildCount() == 2);
        // The row keeps the picked date, although the zone changed while it was picked, and being
        // 2 days ahead puts it first.
        assertEquals(Arrays.asList(day(2) + " Climbing", day(0) + " " + FIRST), rows(todo));
        // created_at is UTC, as its Z says
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A Tokyo local time stored behind that Z would be hours off from now, and the one-minute
        // bound rejects it.
        long createdAt = utc.parse((String) TrainingUser.workout(id(todo, 0)).getProperty("created_at")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - createdAt) < 60000);
    }
}
