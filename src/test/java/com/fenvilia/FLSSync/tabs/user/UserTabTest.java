/*
 * Drives the user tab of TabActivity for one signed-up user kept in the app's database. setUp
 * creates the user, gives them 250 experience points, and writes max loads and other records
 * straight into the user document. Each test opens the tab with userTab(), acts on its views
 * (profile fields, password change, log out, achievements, program change, tutorials), and checks
 * both what is shown and what the document stores. changePassword() and achievementRow() drive the
 * sub-screen and the achievement list. The later tests pin down the rules behind them: level
 * thresholds, how achievement scores combine, and how one claim collects several levels.
 */
package com.fenvilia.FLSSync.tabs.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.AppStart;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.main.chooseProgram.GoalActivity;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.mental.MentalGuideActivity;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.main.loading.LoadingActivityTwo;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-33: the user tab as the app opens it, page 2 of TabActivity. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

    /**
     * This is the user document's key and the login name in every test. After the profile test
     * changes the stored email, the document is still read under this key.
     */
    static final String EMAIL = "anna@mail.example";

    /**
     * Each userTab() call replaces this field. text() and achievementRow() read from whichever tab
     * was opened last.
     */
    TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        UserFixture.signedUp(EMAIL, "Anna", "Novak");
        // With 250 points the tab shows level 1 and "150/200". Level 1 starts at 100 and spans 200
        // points: 250 − 100 = 150.
        UserFixture.app().addExperiencePointsToDB(250, EMAIL);
        // records entered on the statistics tab, as RecordsFragment saves them: rank 2 in each of them (weight 65, "F")
        Map<String, String> loads = new TreeMap<>();
        loads.put("Bench press", "45");
        loads.put("Deadlift", "70");
        loads.put("Front squat", "55");
        loads.put("Back Squats", "70");
        Map<String, String> others = new TreeMap<>();
        others.put("Pull-ups", "4");
        others.put("Dips", "7");
        others.put("Glute ham raises", "3");
        others.put("Airbike 300", "28:00");
        others.put("Juggernaut 400", "55:00");
        others.put("Potentiathlon", "250");
        // Starts from the document's full current properties, so the user's other fields stay when
        // the whole map is written back.
        Map<String, Object> user = new HashMap<>(UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL).getProperties());
        user.put("maxLoads", loads);
        user.put("maxOthers", others);
        UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL).putProperties(user);
    }

    void userTab() {
        // Opens a fresh TabActivity on the user page for EMAIL.
        tabs = UserFixture.userTab(EMAIL);
    }

    /**
     * This works for the EditText fields too, since EditText extends TextView.
     */
    String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsEditedAndSavedAndShowsLevel() throws Exception {
        userTab();
        assertEquals("Anna", text(R.id.savedUserName));
        assertEquals("1", text(R.id.experienceLevel));
        assertEquals("150/200", text(R.id.experienceScore));
        // 150 of 200 points is 75 percent.
        assertEquals(75, ((ProgressBar) tabs.findViewById(R.id.experienceBar)).getProgress());
        assertEquals("Apprentice", text(R.id.expertRankValue));

        EditText name = tabs.findViewById(R.id.savedUserName);
        EditText surname = tabs.findViewById(R.id.savedUserSurname);
        EditText email = tabs.findViewById(R.id.savedUserEmail);
        name.requestFocus();
        name.setText("Hana");
        surname.requestFocus(); // a field is saved when it loses focus
        surname.setText("Kral");
        email.requestFocus();
        email.setText("hana@mail.example");
        // Each setText happens while its field has focus. Moving focus away from a field is what
        // saves it, so the last edit is saved here.
        name.requestFocus();
        // The document is still found under the old key after the email changed.
        Document user = UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL);
        assertEquals("Hana", user.getProperty("userName"));
        assertEquals("Kral", user.getProperty("userSurname"));
        assertEquals("hana@mail.example", user.getProperty("email"));

        email.requestFocus();
        email.setText(""); // an empty email is not saved
        name.requestFocus();
        assertEquals("hana@mail.example", user.getProperty("email"));

        // the new email logs in with "remember me", and the tabs open on the same user
        assertNotNull(UserFixture.logIn("hana@mail.example", UserFixture.PASSWORD, true));
        // The reopened tab looks the user up by EMAIL, yet shows the new email and the same score.
        userTab();
        assertEquals("hana@mail.example", text(R.id.savedUserEmail));
        assertEquals("150/200", text(R.id.experienceScore));
    }

    /** Clicks "change password", types the old and new password, and hands the result back as the app does. */
    void changePassword(String oldPassword, String newPassword) throws Exception {
        // The change screen is built from the intent the tab started, then filled in and
        // confirmed.
        tabs.findViewById(R.id.changePassword).performClick();
        Intent asked = shadowOf(tabs).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, asked).setup().get();
        ((EditText) change.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) change.findViewById(R.id.newPassword)).setText(newPassword);
        change.findViewById(R.id.changePasswordConfirm).performClick();
        // The result goes back only when the screen finishes. A rejected old password leaves the
        // screen open, and the toast is the only outcome.
        if (change.isFinishing()) {
            // The result code and intent reach the tab as they would after startActivityForResult.
            shadowOf(tabs).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void passwordIsChangedAndLogsIn() throws Exception {
        userTab();
        changePassword("wrong", "newSecret1");
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());

        changePassword(UserFixture.PASSWORD, "newSecret1");
        Document user = UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL);
        String hash = (String) user.getProperty("password");
        // The stored value differs from the typed password. verifyUserPassword checks it against
        // the value stored under "key".
        assertNotEquals("newSecret1", hash);
        assertTrue(SecurePasswordProvider.verifyUserPassword("newSecret1", hash, (String) user.getProperty("key")));

        // With remember-me off, a successful login returns the next screen's intent, carrying the
        // user id as "savedUserId".
        Intent next = UserFixture.logIn(EMAIL, "newSecret1", false);
        assertNotNull(next);
        assertEquals(EMAIL, next.getStringExtra("savedUserId"));
    }

    @Test
    public void logOutGoesBackToLoginAlsoOnTheNextStart() throws Exception {
        // Remember-me is on, so the later app start shows whether logging out cleared it.
        UserFixture.logIn(EMAIL, UserFixture.PASSWORD, true);
        userTab();
        tabs.findViewById(R.id.logout).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.loginButton).isShown());
        // A new LoadingActivityTwo stands in for a fresh app start. It must still lead to
        // LoginActivity.
        Intent start = AppStart.nextStarted(Robolectric.buildActivity(LoadingActivityTwo.class).setup().get(), 30000);
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
    }

    /** The row of the achievement list whose name is shown as given. */
    View achievementRow(String name) {
        // Only rows currently laid out are children, so a name outside them is not found and the
        // test fails with an AssertionError.
        RecyclerView list = tabs.findViewById(R.id.achievementsView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.achievementName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void reachedAchievementIsClaimed() throws Exception {
        UserFixture.app().increaseAchievement(AchievementType.WORKOUT, 5, EMAIL); // five completed workouts
        userTab();
        tabs.findViewById(R.id.showAchievements).performClick();
        ShadowLooper.idleMainLooper();

        // Five workouts reach the first level. After the claim, the assertions look the row up as
        // "Regular", at level 1 with progress 5/25.
        View row = achievementRow("First steps");
        assertEquals("Claim reward", ((TextView) row.findViewById(R.id.achievementProgressText)).getText().toString());
        assertEquals(0, ((RatingBar) row.findViewById(R.id.achievementLevelBar)).getRating(), 0);
        row.findViewById(R.id.achievementProgressBar).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Reward claimed. You have gained 20 experiences.", ShadowToast.getTextOfLatestToast());
        row = achievementRow("Regular");
        assertEquals(1, ((RatingBar) row.findViewById(R.id.achievementLevelBar)).getRating(), 0);
        assertEquals("5/25", ((TextView) row.findViewById(R.id.achievementProgressText)).getText().toString());
        // After the claim, the progress bar no longer responds to clicks.
        assertFalse(row.findViewById(R.id.achievementProgressBar).isClickable());
        // 250 + 20 = 270 points, and 270 − 100 = 170 of level 1's 200.
        assertEquals("170/200", text(R.id.experienceScore));
        Document user = UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL);
        assertEquals(270, user.getProperty("experiencePoints"));
    }

    @Test
    public void changeProgramAndReplayTutorials() throws Exception {
        userTab();
        tabs.findViewById(R.id.confirmChangeProgram).performClick();
        Intent program = shadowOf(tabs).getNextStartedActivity();
        assertEquals(EMAIL, program.getStringExtra("savedUserId"));
        Robolectric.buildActivity(ProgramActivity.class, program).setup().get().findViewById(R.id.choosePhysique).performClick();
        // GoalActivity is started on the application, not the activity, so its intent is read from
        // the application's shadow.
        assertEquals(GoalActivity.class.getName(), shadowOf(UserFixture.app()).getNextStartedActivity().getComponent().getClassName());

        tabs.findViewById(R.id.replayTutorialPhysical).performClick();
        // Replaying a tutorial finishes the tabs. Going back from the guide starts a screen with
        // selectedPage "user".
        assertTrue(tabs.isFinishing());
        TrainingGuideActivity physical = Robolectric.buildActivity(TrainingGuideActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        physical.onBackPressed();
        assertEquals("user", shadowOf(physical).getNextStartedActivity().getStringExtra("selectedPage"));

        // The earlier tab is finishing, so a new one is opened before the mental tutorial.
        userTab();
        tabs.findViewById(R.id.replayTutorialMental).performClick();
        MentalGuideActivity mental = Robolectric.buildActivity(MentalGuideActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        mental.onBackPressed();
        assertEquals("user", shadowOf(mental).getNextStartedActivity().getStringExtra("selectedPage"));
    }

    // The rules the jobs rest on.

    UserFragment userFragment() {
        // The tab's fragments are searched for the UserFragment, whose setExperiencePoints the
        // level test calls directly.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                return (UserFragment) f;
            }
        }
        throw new AssertionError("no user tab");
    }

    @Test
    public void experienceLevelsFollowTheThresholds() throws Exception {
        // Pairs are {points, level}. Each boundary pair marks where a level starts: 100 → 1, 5500
        // → 10, 36500 → 20, 42800 → 21, 356000 → 50.
        int[][] levels = {{99, 0}, {100, 1}, {5499, 9}, {5500, 10}, {36499, 19}, {36500, 20}, {42800, 21}, {355999, 49}, {356000, 50}};
        for (int[] level : levels) {
            assertEquals("points " + level[0], level[1], (int) UserFragment.calculateExperienceLevel(level[0]));
        }
        userTab();
        // Triples are {points, level, score}. 5500 starts level 10, giving 0/2200. 36499 is one
        // point short of level 20, and 3999/4000 puts level 19's start at 32500. 42799 − 36500 =
        // 6299 of level 20's 6300.
        String[][] shown = {{"5500", "10", "0/2200"}, {"36499", "19", "3999/4000"}, {"42799", "20", "6299/6300"}};
        for (String[] points : shown) {
            userFragment().setExperiencePoints(Integer.valueOf(points[0]));
            assertEquals(points[1], text(R.id.experienceLevel));
            assertEquals(points[2], text(R.id.experienceScore));
        }
        // The toast names level 10, the level that 5500 points reach.
        UserFixture.app().addExperiencePointsToDB(5250, EMAIL); // 250 + 5250 = 5500
        assertEquals("New level 10 reached!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangesTwiceInOneVisit() throws Exception {
        userTab();
        changePassword(UserFixture.PASSWORD, "newSecret1");
        // The second change gives the first change's new password as the old one, within the same
        // opened tab.
        changePassword("newSecret1", "newSecret2");
        Document user = UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL);
        assertTrue(SecurePasswordProvider.verifyUserPassword("newSecret2", (String) user.getProperty("password"), (String) user.getProperty("key")));
    }

    @Test
    public void achievementScoresAddSetAndCountDistinctValues() throws Exception {
        ApplicationFLS app = UserFixture.app();
        // increaseAchievement adds, so two calls of 1 give 2.
        app.increaseAchievement(AchievementType.WORKOUT, 1, EMAIL);
        app.increaseAchievement(AchievementType.WORKOUT, 1, EMAIL);
        assertEquals(2, UserFixture.score(EMAIL, AchievementType.WORKOUT));
        app.setAchievement(AchievementType.REPS, 500, EMAIL);
        // setAchievement replaces the value: 500 then 300 leaves 300.
        app.setAchievement(AchievementType.REPS, 300, EMAIL);
        assertEquals(300, UserFixture.score(EMAIL, AchievementType.REPS));
        app.setAchievement(AchievementType.BODY_FAT_WOMEN, 2, EMAIL);
        app.setAchievement(AchievementType.BODY_FAT_WOMEN, 1, EMAIL); // body fat only rises
        assertEquals(2, UserFixture.score(EMAIL, AchievementType.BODY_FAT_WOMEN));
        app.increaseAchievement(AchievementType.CHALLENGE, 1, "TITAN", EMAIL);
        // The challenge score counts distinct challenge names, so TITAN twice and INFERNAL once
        // give 2.
        app.increaseAchievement(AchievementType.CHALLENGE, 1, "TITAN", EMAIL); // the same challenge again
        app.increaseAchievement(AchievementType.CHALLENGE, 1, "INFERNAL", EMAIL);
        assertEquals(2, UserFixture.score(EMAIL, AchievementType.CHALLENGE));
    }

    @Test
    public void claimTakesEveryLevelTheScoresReach() throws Exception {
        UserFixture.app().setAchievement(AchievementType.BODY_FAT_WOMEN, 3, EMAIL); // the best body fat level
        UserFixture.app().increaseAchievement(AchievementType.WORKOUT, 30, EMAIL);
        userTab();
        tabs.findViewById(R.id.showAchievements).performClick();
        ShadowLooper.idleMainLooper();

        // Thirty workouts reach more than one level, and a single claim pays 70 points for all of
        // them. The row then shows level 2 with 30/100.
        achievementRow("First steps").findViewById(R.id.achievementProgressBar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Reward claimed. You have gained 70 experiences.", ShadowToast.getTextOfLatestToast());
        View row = achievementRow("Workout master");
        assertEquals(2, ((RatingBar) row.findViewById(R.id.achievementLevelBar)).getRating(), 0);
        assertEquals("30/100", ((TextView) row.findViewById(R.id.achievementProgressText)).getText().toString());

        // Body fat at level 3 is claimed at once for 190 points. The row then shows 3 stars and
        // hides its progress bar.
        achievementRow("Fit").findViewById(R.id.achievementProgressBar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Reward claimed. You have gained 190 experiences.", ShadowToast.getTextOfLatestToast());
        row = achievementRow("Toned");
        assertEquals(3, ((RatingBar) row.findViewById(R.id.achievementLevelBar)).getRating(), 0);
        assertFalse(row.findViewById(R.id.achievementProgressBar).isShown());
        // 250 from setUp plus 70 and 190 from the two claims gives 510 stored points.
        assertEquals(250 + 70 + 190, UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL).getProperty("experiencePoints"));
    }
}
