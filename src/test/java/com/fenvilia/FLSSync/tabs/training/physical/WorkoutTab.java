package com.fenvilia.FLSSync.tabs.training.physical;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.fenvilia.FLSSync.tabs.training.TrainingUser.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * The training tab of a user with a generated fat loss program: its to-do list holds the first
 * workout. A tall screen shows every exercise row of a workout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public abstract class WorkoutTab extends TrainingUser {
    static final String FIRST = "Body fat loss (BEG) - Week 1, Training 1";

    TabActivity tabs;
    RecyclerView todo;
    RecyclerView done;

    @Before
    public void openTrainingTab() throws Exception {
        tabs = TrainingUser.openTabs().get();
        todo = tabs.findViewById(R.id.recycler_view);
        done = tabs.findViewById(R.id.recycler_view2);
        waitUntil(() -> todo.getChildCount() == 1);
    }

    /** A date as the list shows it ("d.m.yyyy"), days from today. */
    static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
    }

    static String id(RecyclerView list, int row) {
        return ((WorkoutListAdapter) list.getAdapter()).workoutList.get(row).getDocumentId();
    }

    /** Picks an item of the row's long-press menu (0 rename, 1 change date, 2 delete, 3 copy). */
    static void menu(RecyclerView list, int row, int item) {
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.workoutNameText).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the screen that from started for a result, lets the user act on it, and hands its result back. */
    static void forResult(Activity from, Consumer<Activity> user) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(activity);
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps a workout of a list: WorkoutDetail opens on it. */
    WorkoutDetail open(RecyclerView list, int row) {
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.workoutNameText).performClick();
        return Robolectric.buildActivity(WorkoutDetail.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
    }

    static View field(RecyclerView exercises, int row, int field) {
        return exercises.getLayoutManager().findViewByPosition(row).findViewById(field);
    }

    /** Drags an exercise row by rows (down if positive) with the finger, as ItemTouchHelper follows it. */
    static void drag(RecyclerView exercises, int row, int rows) {
        View view = exercises.getLayoutManager().findViewByPosition(row);
        float x = 10, y = view.getTop() + 10;
        float to = y + rows * (view.getHeight() + 20);
        float step = rows > 0 ? 20 : -20;
        long t = SystemClock.uptimeMillis();
        exercises.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float at = y + step; Math.abs(at - y) <= Math.abs(to - y); at += step) {
            // a frame passes between two moves of the finger
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            exercises.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, at, 0));
        }
        exercises.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
        ShadowLooper.idleMainLooper();
    }
}
