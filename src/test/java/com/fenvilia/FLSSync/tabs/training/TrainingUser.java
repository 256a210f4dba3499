package com.fenvilia.FLSSync.tabs.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.AppStart;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


/**
 * A signed-up user with a profile and a generated program (physique / fat loss, beginner, 3 a
 * week), set up as the app does it, and the tabs opened on it.
 */
public abstract class TrainingUser {
    public static final String EMAIL = "ana@example.com";

    public static ApplicationFLS app() {
        return (ApplicationFLS) RuntimeEnvironment.getApplication();
    }

    /** The user document as SignUpActivity and UserActivity write it, with FrequencyActivity's choices. */
    private static void signUp() throws Exception {
        UserFixture.offline();
        // as in a new process, the calendar's map starts empty
        MentalTrainingFragment.events.clear();
        Map<String, Object> user = UserFixture.profile(EMAIL, "Ana", "Novak");
        user.put("weight", "60");
        user.put("program", app().getString(R.string.physiqueName));
        user.put("goal", app().getString(R.string.fatLossName));
        user.put("experience", app().getString(R.string.beginnerName));
        user.put("frequency", 3);
        user.put("isProgramSelected", true);
        app().getUserDatabaseInstance().getDocument(EMAIL).putProperties(user);
        app().getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
                .putString("savedUserId", EMAIL).putBoolean("isProgramSelected", true).commit();
    }

    /** The wizard's last step starts WorkoutNew with FrequencyActivity's extras; it opens the tabs. */
    public static ActivityController<TabActivity> openTabs() throws Exception {
        signUp();
        Intent intent = new Intent(app(), WorkoutNew.class);
        intent.putExtra("savedUserId", EMAIL);
        intent.putExtra("email", EMAIL);
        intent.putExtra("programName", R.string.physiqueName);
        intent.putExtra("goalName", R.string.fatLossName);
        intent.putExtra("experienceName", R.string.beginnerName);
        intent.putExtra("frequencyId", 3);
        Activity workoutNew = Robolectric.buildActivity(WorkoutNew.class, intent).setup().get();
        Intent tabs = AppStart.nextStarted(workoutNew, 5000);
        return Robolectric.buildActivity(TabActivity.class, tabs).setup();
    }

    public static Document user() {
        return app().getUserDatabaseInstance().getDocument(EMAIL);
    }

    public static Document workout(String id) {
        return app().getWorkoutDatabaseInstance().getDocument(id);
    }

    /** The rows of a workout list as "date name". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            rows.add(((TextView) row.findViewById(R.id.dateText)).getText() + " "
                    + ((TextView) row.findViewById(R.id.workoutNameText)).getText());
        }
        return rows;
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, in real time, until the condition holds or 20 s pass. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
