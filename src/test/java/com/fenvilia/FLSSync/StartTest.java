/*
 * Tests the start routing and the disclaimer gate. Each routing case edits the "userData"
 * preferences and possibly the user document, then calls nextStart to build a fresh splash and see
 * which screen it opens. Helpers and EMAIL come from AccountTest. The achievement map is static,
 * so it is cleared after each test to keep the entry one test adds from reaching the others.
 */
package com.fenvilia.FLSSync;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.fenvilia.FLSSync.main.UserActivity;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.main.login.DisclaimerActivity;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.user.achievements.Achievement;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementFragment;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.fenvilia.FLSSync.AccountTest.EMAIL;
import static com.fenvilia.FLSSync.AccountTest.nextStart;
import static com.fenvilia.FLSSync.AccountTest.putUser;
import static com.fenvilia.FLSSync.AccountTest.screen;
import static com.fenvilia.FLSSync.AccountTest.userData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-2: the start routing and accepting the terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void forgetAchievements() {
        // One test puts an Achievement into this static map by hand.
        AchievementFragment.allAchievementMap.clear();
    }

    @Test
    public void freshInstallShowsTheDisclaimer() throws Exception {
        // With nothing stored, the chain that launch follows ends on the disclaimer.
        Activity shown = AppStart.launch();
        assertTrue(shown instanceof DisclaimerActivity);
    }

    @Test
    public void acceptingTheTermsOpensLoginAndTheNextStartSkipsThem() throws Exception {
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        disclaimer.findViewById(R.id.confirmTerms).performClick();
        // While the box is unchecked, the confirm button shows a toast, starts nothing and leaves
        // the screen open.
        assertEquals("You must agree with the terms to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        assertFalse(disclaimer.isFinishing());

        ((CheckBox) disclaimer.findViewById(R.id.disclaimer)).setChecked(true);
        disclaimer.findViewById(R.id.confirmTerms).performClick();
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(disclaimer).getNextStartedActivity()));
        // Confirming stores the acceptance, so a new splash goes straight to login.
        assertEquals(LoginActivity.class.getName(), screen(nextStart()));
    }

    @Test
    public void aRememberedUserGoesToTheProfileFormProgramChoiceOrTabsAndOthersToLogin() throws Exception {
        putUser(EMAIL, new HashMap<>());
        userData().edit().putBoolean("disclaimerConfirmed", true).commit();
        // The user document exists, but with no remember-me flag the splash still sends the user
        // to login.
        assertEquals(LoginActivity.class.getName(), screen(nextStart()));

        // With remember-me and a saved id, but no userName in preferences, the splash opens the
        // profile form.
        userData().edit().putBoolean("isRememberMe", true).putString("savedUserId", EMAIL).putString("email", EMAIL).commit();
        Intent next = nextStart();
        assertEquals(UserActivity.class.getName(), screen(next));
        assertEquals(EMAIL, next.getStringExtra("savedUserId"));

        // The userName is written to preferences only, not to the document, and it is enough to
        // move the routing on to program choice.
        userData().edit().putString("userName", "Ann").commit();
        next = nextStart();
        assertEquals(ProgramActivity.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("tutorialNeeded", false));

        userData().edit().putBoolean("isProgramSelected", true).commit();
        assertEquals(TabActivity.class.getName(), screen(nextStart()));

        // With isAdmin set, the same remembered user is sent to login instead of the tabs.
        userData().edit().putBoolean("isAdmin", true).commit();
        assertEquals(LoginActivity.class.getName(), screen(nextStart()));
    }

    @Test
    public void anAchievementReachedByAnAutomaticLoginIsShownAndTheTabsOpen() throws Exception {
        Map<String, Object> score = new HashMap<>();
        // Stored progress for achievement 13, level 0, with a score of 9 on the user document. The
        // test expects the automatic login to unlock it, as the toast check shows.
        score.put("id", 13);
        score.put("level", 0);
        score.put("scores", 9);
        score.put("rewardClaimed", false);
        Map<String, Object> profile = new HashMap<>();
        profile.put("achievements", Collections.singletonList(score));
        putUser(EMAIL, profile);
        // Registers the matching Achievement under the same id and level so that the unlock toast
        // can find its title.
        AchievementFragment.allAchievementMap.put(new AchievementKey(13, 0), new Achievement(13, 0, "Welcome back", "", 10, 10));
        userData().edit().putBoolean("disclaimerConfirmed", true).putBoolean("isRememberMe", true).putString("savedUserId", EMAIL)
                .putString("userName", "Ann").putBoolean("isProgramSelected", true).commit();

        assertEquals(TabActivity.class.getName(), screen(nextStart()));
        // Runs the work still queued on the main thread after the tabs open, which is where the
        // toast is expected to come from.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Achievement 'Welcome back' unlocked!"));
    }
}
