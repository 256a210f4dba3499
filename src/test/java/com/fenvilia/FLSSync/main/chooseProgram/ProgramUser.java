package com.fenvilia.FLSSync.main.chooseProgram;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.android.AndroidContext;
import com.fenvilia.FLSSync.AppStart;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


/**
 * A signed-up user with a profile, written the way SignUpActivity and UserActivity write it, and
 * the steps of the program wizard as a user takes them. The app's replications stay off the
 * network.
 */
public class ProgramUser {
    public static final String EMAIL = "anna@mail.example";

    public final ApplicationFLS app = (ApplicationFLS) RuntimeEnvironment.getApplication();

    public ProgramUser() throws CouchbaseLiteException {
        this(new HashMap<>());
    }

    /**
     * The user as an earlier run of the app left them, with these properties and workouts saved
     * too: this run reads them from its databases, as an app started again does.
     */
    @SafeVarargs
    public ProgramUser(Map<String, Object> saved, Map<String, Object>... workouts) throws CouchbaseLiteException {
        Map<String, Object> props = UserFixture.profile(EMAIL, "Anna", "Novak");
        props.putAll(saved);
        try {
            Manager earlierRun = new Manager(new AndroidContext(app), Manager.DEFAULT_OPTIONS);
            earlierRun.getDatabase(ApplicationFLS.DATABASE_USERDATA).getDocument(EMAIL).putProperties(props);
            for (int i = 0; i < workouts.length; i++) {
                earlierRun.getDatabase(ApplicationFLS.DATABASE_WORKOUTDATA).getDocument("earlier-" + i).putProperties(workouts[i]);
            }
            earlierRun.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putString("savedUserId", EMAIL).commit();
        UserFixture.offline();
    }

    /** A workout of this user scheduled for today, saved as WorkoutNew and WorkoutDetail save them. */
    public static Map<String, Object> workout(String program, String goal, String experience, int frequency,
                                              int week, int number, List<Exercise> exercises) {
        Map<String, Object> workout = new HashMap<>();
        workout.put("user_id", EMAIL);
        workout.put("email", EMAIL);
        workout.put("workoutName", (goal.equals("") ? program : goal) + (experience.equals("") ? "" : " (" + experience.substring(0, 3).toUpperCase() + ")")
                + " - Week " + week + ", Training " + number);
        Calendar today = Calendar.getInstance();
        workout.put("scheduled_year", today.get(Calendar.YEAR));
        workout.put("scheduled_month", today.get(Calendar.MONTH));
        workout.put("scheduled_day", today.get(Calendar.DAY_OF_MONTH));
        workout.put("week", week);
        workout.put("number", number);
        workout.put("isCompleted", false);
        workout.put("hasSuperSeries", false);
        workout.put("selectedExercises", Exercise.generateExerciseString(exercises, false));
        workout.put("program", program);
        workout.put("goal", goal);
        workout.put("experience", experience);
        workout.put("frequency", frequency);
        workout.put("created_at", "2024-01-01T10:00:00.000Z");
        workout.put("programStarted", "2024-01-01T10:00:00.000Z");
        return workout;
    }

    public Document document() {
        return app.getUserDatabaseInstance().getDocument(EMAIL);
    }

    /** The user's workouts as WorkoutList lists them, latest first. */
    public List<Document> workouts() throws CouchbaseLiteException {
        List<Document> workouts = new ArrayList<>();
        Query query = app.getUserWorkoutsView(EMAIL).createQuery();
        query.setDescending(true);
        for (QueryRow row : query.run()) {
            workouts.add(row.getDocument());
        }
        return workouts;
    }

    public static List<Exercise> exercises(Document workout) {
        return Exercise.parseExerciseListString((String) workout.getProperty("selectedExercises"));
    }

    /** ProgramActivity as UserActivity opens it (tutorialNeeded) or the user tab (without it). */
    public Activity programChoice(boolean tutorialNeeded) throws Exception {
        Intent intent = new Intent(app, ProgramActivity.class);
        intent.putExtra("savedUserId", EMAIL);
        intent.putExtra("email", EMAIL);
        if (tutorialNeeded) {
            intent.putExtra("tutorialNeeded", true);
        }
        return open(intent);
    }

    /** Builds the activity an Intent of the app names, as the system would: from a parcelled copy. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(screen, delivered).setup().get();
    }

    /** Clicks the view and opens the screen the click starts. */
    public static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** Clicks the view, which stays on this screen. */
    public static Activity tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Clicks a button of the dialog that shows. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks Yes on the dialog that shows and opens the screen that follows. */
    public static Activity confirm(Activity activity) throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
        return next(activity);
    }

    /** Opens a workout of the training tab's to-do list. */
    public static Activity openWorkout(Activity tabs, int row) throws Exception {
        RecyclerView toDo = shown(tabs, R.id.recycler_view, row + 1);
        toDo.getChildAt(row).findViewById(R.id.workoutNameText).performClick();
        return next(tabs);
    }

    public static Activity next(Activity activity) throws Exception {
        Intent intent = AppStart.nextStarted(activity, 3000);
        if (intent == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
        }
        return open(intent);
    }

    /** Waits, running the main looper, until the list shows that many rows. */
    public static RecyclerView shown(Activity activity, int id, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        for (int i = 0; i < 100 && list.getChildCount() < rows; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return list;
    }

    /** Drags a row of the list by its button onto another row, as a finger would. */
    public static void drag(RecyclerView list, int from, int to) {
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(from);
        View target = list.getChildAt(to);
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float end = target.getBottom() - 1;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, end, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
