package com.fenvilia.FLSSync.tabs.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.statistics.physical.BodyPercentageDialog;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementScore;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;


/**
 * A user as SignUpActivity and UserActivity write them, logged in with remember me, and the tabs
 * opened on the statistics page as LoginActivity opens them.
 */
public abstract class StatisticsFixture {
    protected static final String EMAIL = "ana@mail.example";

    protected ApplicationFLS app;
    protected TabActivity tabs;
    private ShadowActivity.IntentForResult bodyFatRequest;

    @Before
    public void noSyncServer() {
        app = (ApplicationFLS) RuntimeEnvironment.getApplication();
        UserFixture.offline();
    }

    /** The user document of a signed-up user who filled in the profile form. */
    protected void signedUp(String gender, String day, String month, String year, String height, String weight) throws Exception {
        Map<String, Object> user = UserFixture.profile(EMAIL, "Ana", "Novak");
        user.put("birthDay", day);
        user.put("birthMonth", month);
        user.put("birthYear", year);
        user.put("height", height);
        user.put("weight", weight);
        user.put("gender", gender);
        userDocument().putProperties(user);
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
                .putBoolean("isRememberMe", true).putString("email", EMAIL).putString("savedUserId", EMAIL)
                .putString("userName", "Ana").putBoolean("isProgramSelected", true).putBoolean("anyLogin", true)
                .apply();
    }

    /** A signed-up user whose birthday is today, so the age is exactly the given number of years. */
    protected void signedUpAged(String gender, int years, String height, String weight) throws Exception {
        Calendar today = Calendar.getInstance();
        signedUp(gender, "" + today.get(Calendar.DAY_OF_MONTH), "" + (today.get(Calendar.MONTH) + 1),
                "" + (today.get(Calendar.YEAR) - years), height, weight);
    }

    /**
     * A workout finished some days ago, its document as WorkoutDetail's finish leaves it, and the
     * statistics update that the finish makes; waits for the statistics to be written.
     */
    protected void finishedWorkout(int daysAgo, int rpe, Exercise... done) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String exercises = Exercise.generateExerciseString(Arrays.asList(done), false);
        Map<String, Object> workout = new HashMap<>();
        workout.put("user_id", EMAIL);
        workout.put("email", EMAIL);
        workout.put("workoutName", "Workout");
        workout.put("week", 1);
        workout.put("number", 1);
        workout.put("created_at", Common.convertCalendarToString(day));
        workout.put("isCompleted", true);
        workout.put("scheduled_day", day.get(Calendar.DAY_OF_MONTH));
        workout.put("scheduled_month", day.get(Calendar.MONTH));
        workout.put("scheduled_year", day.get(Calendar.YEAR));
        workout.put("rpeRating", rpe);
        workout.put("overallWork", Exercise.calculateOverallWork(0.0, exercises));
        workout.put("selectedExercises", exercises);
        workout.put("updated_at", Common.getCurrentTime());
        app.getWorkoutDatabaseInstance().createDocument().putProperties(workout);
        String before = (String) userDocument().getProperty("statisticsData");
        app.updateStatisticsData(exercises, false, EMAIL);
        long end = System.currentTimeMillis() + 20000;
        while (Objects.equals(before, userDocument().getProperty("statisticsData")) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
    }

    protected Document userDocument() {
        return app.getUserDatabaseInstance().getDocument(EMAIL);
    }

    /** Opens the tabs as LoginActivity does. */
    protected void openTabs() {
        Intent intent = new Intent(app, TabActivity.class).putExtra("savedUserId", EMAIL).putExtra("email", EMAIL);
        tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        idle();
    }

    /** Opens the tabs and taps the statistics tab. */
    protected void openStatistics() {
        openTabs();
        tap(R.id.tab_layout, 1);
    }

    protected void tap(int tabLayout, int tab) {
        ((TabLayout) tabs.findViewById(tabLayout)).getTabAt(tab).select();
        idle();
    }

    /** The score of one of the user's achievements, null when it has none. */
    protected Integer score(AchievementType type) {
        for (AchievementScore score : app.pullAchievementScoresFromDB(EMAIL))
            if (score.getId() == type.getValue())
                return score.getScores();
        return null;
    }

    protected void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types into a field and moves the focus on, as a user leaving the field does. */
    protected void enter(View field, String value, View next) {
        field.requestFocus();
        ((TextView) field).setText(value);
        next.requestFocus();
        idle();
    }

    /** Types into a field as the keyboard does, through the field's filters, and moves the focus on. */
    protected void key(View field, String value, View next) {
        field.requestFocus();
        ((TextView) field).getEditableText().replace(0, ((TextView) field).length(), value);
        next.requestFocus();
        idle();
    }

    /** The body-fat calculator that its button started for a result, and the request it answers. */
    protected BodyPercentageDialog openBodyFat() {
        click(tabs, R.id.openBodyFatDialog);
        bodyFatRequest = Shadows.shadowOf(tabs).peekNextStartedActivityForResult();
        return started(BodyPercentageDialog.class);
    }

    /** Back in the body-fat calculator, its result handed to the statistics tab as the app hands it. */
    protected void back(BodyPercentageDialog dialog) {
        dialog.onBackPressed();
        Shadows.shadowOf(tabs).receiveResult(bodyFatRequest.intent, Shadows.shadowOf(dialog).getResultCode(),
                Shadows.shadowOf(dialog).getResultIntent());
        idle();
    }

    /** The airbike card that holds a field. */
    protected static View card(View field) {
        while (field.getId() != R.id.enduranceCardView)
            field = (View) field.getParent();
        return field;
    }

    /** Taps a calculator's button on the statistics tab and follows the Intent it sends. */
    protected <T extends Activity> T open(int button, Class<T> screen) {
        click(tabs, button);
        return started(screen);
    }

    /** The activity that the last click started, built from the app's own Intent. */
    protected <T extends Activity> T started(Class<T> screen) {
        Intent next = Shadows.shadowOf(tabs).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("started " + next.getComponent());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
