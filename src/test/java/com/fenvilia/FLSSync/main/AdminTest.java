/*
 * Exercises AdminActivity against a local user database. setUp stores the admin, a user who signed
 * up on her own, and an older user tied to the admin by adminEmail who has one workout. It then
 * replaces replication with an offline client that records each request's Authorization header,
 * and logs in as the admin. The screen's live query updates the counters and list asynchronously,
 * so the checks wait through awaitUsers and read the views through text, rows and row. The tests
 * cover listing, adding and searching users, the screen after it is destroyed, deleting a user
 * with their workouts, and logging in as a user and logging out.
 */
package com.fenvilia.FLSSync.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.AppStart;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.main.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: the admin screen, reached by logging in with an email of ApplicationFLS.ADMIN_EMAIL_LIST. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    static final String ADMIN = "admin@company.example";

    /**
     * The controller is kept so a test can drive the screen's lifecycle, as the destroy test does.
     */
    ActivityController<AdminActivity> screen;
    /** The Authorization header of each request the app sends to the sync server. */
    final List<String> signIns = new CopyOnWriteArrayList<>();
    AdminActivity admin;

    @Before
    public void setUp() throws Exception {
        // signedUp also installs an offline client that records nothing; the later offline call
        // replaces it with one that records the headers.
        UserFixture.signedUp(ADMIN, "Ada", "Admin");
        // This document has no adminEmail, so it is not in the admin's list: the list test expects
        // a single row.
        UserFixture.signedUp("anna@mail.example", "Anna", "Novak"); // signed up herself: not the admin's
        // a user the admin added last year, as AdminActivity.saveNewUserData writes it (an older plain password)
        Map<String, Object> old = new HashMap<>();
        old.put("userName", "Olga");
        old.put("userSurname", "Stara");
        old.put("email", "olga@mail.example");
        old.put("password", "abc1234");
        old.put("anyLogin", false);
        // The old created_at keeps this user out of the new-users counter, which the list test
        // expects to read "0".
        old.put("created_at", "2020-01-15T10:00:00.000Z");
        old.put("adminEmail", ADMIN);
        UserFixture.app().getUserDatabaseInstance().getDocument("olga@mail.example").putProperties(old);
        // one of her workouts, as WorkoutList writes it
        Map<String, Object> workout = new HashMap<>();
        // The workout points at its user through user_id; the delete test expects it deleted
        // together with the user.
        workout.put("user_id", "olga@mail.example");
        workout.put("workoutName", "Legs");
        workout.put("program", "Additional workout");
        workout.put("scheduled_year", 2020);
        workout.put("scheduled_month", 0);
        workout.put("scheduled_day", 20);
        workout.put("isCompleted", false);
        workout.put("week", 1);
        workout.put("number", 1);
        workout.put("created_at", "2020-01-15T10:00:00.000Z");
        workout.put("selectedExercises", "");
        UserFixture.app().getWorkoutDatabaseInstance().getDocument("olga-workout").putProperties(workout);
        // Registered after the seeding, so the requests caught are the ones the admin screen's
        // replications send; String.valueOf records a missing header as "null".
        UserFixture.offline(request -> signIns.add(String.valueOf(request.header("Authorization"))));
        login();
    }

    /** Logs in on the login screen with the admin's email and follows the screen it opens. */
    void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText(ADMIN);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(UserFixture.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // The intent the login opened builds AdminActivity, and setup runs it through create,
        // start and resume, which starts the live query.
        screen = Robolectric.buildActivity(AdminActivity.class, AppStart.nextStarted(login, 10000)).setup();
        admin = screen.get();
        // Waits for the one user that belongs to the admin.
        awaitUsers("1");
    }

    /** Waits (real time) until the live query, on a worker thread then the main looper, shows this many users. */
    void awaitUsers(String count) throws InterruptedException {
        // Up to 100 rounds of 100 ms real sleep plus a main-looper idle, about 10 seconds. On
        // timeout it returns without failing, so the caller's own assertion reports the mismatch.
        for (int i = 0; i < 100 && !count.equals(text(R.id.allUsersNumberValue)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    String text(int id) {
        return ((TextView) admin.findViewById(id)).getText().toString();
    }

    /** The name shown in each row of the admin's list. */
    String rows() {
        RecyclerView list = admin.findViewById(R.id.adminUserView);
        StringBuilder names = new StringBuilder();
        // Only child views the RecyclerView has laid out are read, each name followed by ";", so
        // two rows give "A B;C D;".
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.userNameInAdminText)).getText()).append(";");
        }
        return names.toString();
    }

    View row(int position) {
        // position counts laid-out child views, not adapter items.
        return ((RecyclerView) admin.findViewById(R.id.adminUserView)).getChildAt(position).findViewById(R.id.userNameInAdminText);
    }

    @Test
    public void listsAddsAndSearchesTheAdminsUsers() throws Exception {
        assertEquals("Olga Stara;", rows());
        assertEquals("1", text(R.id.allUsersNumberValue));
        assertEquals("0", text(R.id.newUsersNumberValue));
        // the admin's sync of all users signs in as the sync server's admin
        String asAdmin = Credentials.basic(ApplicationFLS.SYNC_ADMIN_URL_USERNAME, ApplicationFLS.SYNC_ADMIN_URL_PASSWORD);
        // The replications send requests on their own threads, so the check waits up to about 10
        // seconds of real time.
        for (int i = 0; i < 100 && !signIns.contains(asAdmin); i++) {
            Thread.sleep(100);
        }
        assertTrue(signIns.contains(asAdmin));

        admin.findViewById(R.id.new_userButton).performClick();
        Intent asked = shadowOf(admin).getNextStartedActivity();
        NewUserActivity form = Robolectric.buildActivity(NewUserActivity.class, asked).setup().get();
        ((EditText) form.findViewById(R.id.newUserName)).setText("Petra");
        ((EditText) form.findViewById(R.id.newUserSurname)).setText("Nova");
        form.findViewById(R.id.newUserDataSave).performClick();
        // Saving without an email shows this toast, and the form takes its result only from the
        // second save.
        assertEquals("Please input email.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.newUserEmail)).setText("petra@mail.example");
        form.findViewById(R.id.newUserDataSave).performClick();
        shadowOf(admin).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        awaitUsers("2");

        assertEquals("2", text(R.id.allUsersNumberValue));
        // The user just added counts as new, so the counter goes from "0" to "1".
        assertEquals("1", text(R.id.newUsersNumberValue));
        assertTrue(rows().contains("Petra Nova;"));
        // A key property shows the password was stored hashed with a salt, which the older user's
        // document lacks.
        assertNotNull(UserFixture.app().getUserDatabaseInstance().getDocument("petra@mail.example").getProperty("key")); // password hashed

        ((EditText) admin.findViewById(R.id.userSearch)).setText("STAR");
        // Idling the looper lets the filter run before the rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Olga Stara;", rows());
        ((EditText) admin.findViewById(R.id.userSearch)).setText("petra nova");
        ShadowLooper.idleMainLooper();
        assertEquals("Petra Nova;", rows());
    }

    @Test
    public void aClosedAdminScreenNoLongerFollowsTheUsers() throws Exception {
        // After destroy the screen must no longer update, so awaitUsers("2") runs out its ten
        // seconds and the counter still reads "1".
        screen.pause().stop().destroy();
        Map<String, Object> user = new HashMap<>();
        user.put("userName", "Petra");
        user.put("email", "petra@mail.example");
        user.put("created_at", "2020-02-15T10:00:00.000Z");
        user.put("adminEmail", ADMIN);
        UserFixture.app().getUserDatabaseInstance().getDocument("petra@mail.example").putProperties(user);
        awaitUsers("2");
        assertEquals("1", text(R.id.allUsersNumberValue));
    }

    @Test
    public void deletesAUserAndTheirWorkouts() throws Exception {
        // A long click on the first row opens a confirmation dialog, and its positive button
        // confirms the delete.
        row(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUsers("0");
        assertTrue(UserFixture.app().getUserDatabaseInstance().getDocument("olga@mail.example").isDeleted());
        // The workout database is checked separately: deleting the user must also delete the
        // workouts whose user_id is that user.
        assertTrue(UserFixture.app().getWorkoutDatabaseInstance().getDocument("olga-workout").isDeleted());
        assertEquals("0", text(R.id.allUsersNumberValue));
    }

    @Test
    public void logsInAsAUserAndLogsOut() throws Exception {
        // A plain click on a row opens the user's tabs and finishes the admin screen.
        row(0).performClick();
        Intent tabs = shadowOf(admin).getNextStartedActivity();
        assertTrue(admin.isFinishing());
        com.fenvilia.FLSSync.tabs.TabActivity shown = Robolectric.buildActivity(com.fenvilia.FLSSync.tabs.TabActivity.class, tabs).setup().get();
        // The tabs show the chosen user's first name, not the admin's.
        assertEquals("Olga", ((TextView) shown.findViewById(R.id.savedUserName)).getText().toString());

        // The first admin screen is finishing, so a new login builds a fresh one to log out from.
        login();
        admin.findViewById(R.id.logout_admin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        // Logout must remove savedUserId from the userData preferences as well as return to the
        // login screen.
        assertEquals(null, UserFixture.app().getSharedPreferences("userData", 0).getString("savedUserId", null));
    }
}
