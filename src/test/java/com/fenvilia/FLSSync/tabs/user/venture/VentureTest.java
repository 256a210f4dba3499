/*
 * Robolectric tests that drive the venture screen as a user would. Each test signs a user up and
 * opens VentureActivity from the intent that the user tab's button starts. It then moves through
 * and taps the pages of a ViewPager, and checks both the views and the "ventures" list saved on
 * the user's database document. VentureActivity.usersVentures is static, so it is cleared before
 * each test and again in the middle of one; any days that still show must then have been read back
 * from the document.
 */
package com.fenvilia.FLSSync.tabs.user.venture;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: the three 28-day ventures, opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class VentureTest {

    static final String EMAIL = "anna@mail.example";
    static final String BEN = "ben@mail.example";

    /**
     * The activity opened last; page() and tickDays read it, so openVentures must run before them.
     */
    VentureActivity ventures;

    @Before
    public void setUp() throws Exception {
        VentureActivity.usersVentures.clear(); // a new process for each test
        UserFixture.signedUp(EMAIL, "Anna", "Novak");
    }

    /** Clicks "venture" on the user tab and opens the screen it starts. */
    VentureActivity openVentures() {
        return openVentures(EMAIL);
    }

    VentureActivity openVentures(String email) {
        TabActivity tabs = UserFixture.userTab(email);
        tabs.findViewById(R.id.startVenture).performClick();
        // Robolectric does not start the activity that the click asks for: the shadow records the
        // intent, and the activity is built from it here so that any extras set by the tab arrive.
        ventures = Robolectric.buildActivity(VentureActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        return ventures;
    }

    /** The page shown, as the user sees it (FragmentPagerAdapter tags its pages by position). */
    View page() {
        // The fragment is looked up again on every call, so after a click that turns the page,
        // call page() again rather than keeping an old view.
        int shown = ((ViewPager) ventures.findViewById(R.id.pagerVenture)).getCurrentItem();
        return ventures.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerVenture + ":" + shown).getView();
    }

    /** Taps day cells 1..n of the page shown. */
    void tickDays(int n) {
        GridLayout grid = page().findViewById(R.id.ventureLayout);
        for (int day = 1; day <= n; day++) {
            // The grid holds one extra child before each row of seven day cells (children 0, 8,
            // 16, 24). So day 1 is child 1, day 8 is 8 + 1 = 9, day 27 is 27 + 3 = 30 and day 28
            // is 28 + 3 = 31, as the second test checks.
            grid.getChildAt(day + (day - 1) / 7).performClick();
        }
    }

    /** The venture of this type on the user document, read back as VentureActivity reads it. */
    Venture stored(VentureType type) {
        return stored(EMAIL, type);
    }

    Venture stored(String email, VentureType type) {
        Object ventures = UserFixture.app().getUserDatabaseInstance().getDocument(email).getProperty("ventures");
        Gson gson = new Gson();
        // The property is written out with Gson and parsed back through a TypeToken, because a
        // generic List<Venture> cannot be named as a class; this turns the list form held by the
        // document into Venture objects.
        List<Venture> list = gson.fromJson(gson.toJson(ventures, List.class), new TypeToken<List<Venture>>() { }.getType());
        for (Venture venture : list) {
            if (venture.getVentureType() == type) {
                return venture;
            }
        }
        // No venture of this type is stored; a caller that goes on to getDoneDays fails there.
        return null;
    }

    @Test
    public void venturesPageTickFinishAndReset() throws Exception {
        openVentures();
        assertEquals("Fasting", ((TextView) page().findViewById(R.id.ventureTitle)).getText().toString());
        page().findViewById(R.id.goRightVenture).performClick();
        page().findViewById(R.id.goRightVenture).performClick();
        // Two moves right from Fasting reach Meditation, and one move back reaches Workout, so the
        // pages run Fasting, Workout, Meditation.
        assertEquals("Meditation", ((TextView) page().findViewById(R.id.ventureTitle)).getText().toString());
        page().findViewById(R.id.goLeftVenture).performClick();
        assertEquals("Workout", ((TextView) page().findViewById(R.id.ventureTitle)).getText().toString());

        tickDays(3);
        ventures.onBackPressed();
        // Back starts the tab activity on its "user" page, and the three ticked days are saved on
        // the document by then.
        assertEquals("user", shadowOf(ventures).getNextStartedActivity().getStringExtra("selectedPage"));
        assertEquals(List.of(1, 2, 3), stored(VentureType.Workout).getDoneDays());

        openVentures();
        page().findViewById(R.id.goRightVenture).performClick();
        // A newly opened screen starts on Fasting again, so one move right shows Workout. Its day
        // 1 cell (child 1) shows no text because that day was ticked.
        assertEquals("", ((TextView) ((GridLayout) page().findViewById(R.id.ventureLayout)).getChildAt(1)).getText().toString());
        tickDays(28); // days 1-3 are kept ticked: this unticks them
        // After 28 taps, days 1-3 are unticked and days 4-28 ticked; tapping days 1-3 again ticks
        // all 28, which finishing then rewards.
        tickDays(3);
        page().findViewById(R.id.finishVenture).performClick();
        // Runs the work queued on the main looper, so the toast and the view changes have happened
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Venture completed! You have gained 50 experiences."));
        assertEquals(50, UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL).getProperty("experiencePoints"));
        assertTrue(page().findViewById(R.id.finishedVentureText).isShown());
        assertEquals(1, UserFixture.score(EMAIL, AchievementType.VENTURE_WORKOUT));

        // Reset clears the done days and the finished mark on the stored venture and shows the
        // grid again.
        page().findViewById(R.id.resetVenture).performClick();
        assertTrue(page().findViewById(R.id.ventureLayout).isShown());
        assertEquals(List.of(), stored(VentureType.Workout).getDoneDays());
        assertNull(stored(VentureType.Workout).getVentureFinished());
    }

    @Test
    public void daysAreKeptAcrossARestartAndMissingDaysGiveNoReward() throws Exception {
        openVentures();
        // The first page is Fasting, so 27 of its 28 days are ticked.
        tickDays(27);
        ventures.onBackPressed();
        VentureActivity.usersVentures.clear(); // the app starts again

        openVentures();
        GridLayout grid = page().findViewById(R.id.ventureLayout);
        // Day 27 is child 27 + 26 / 7 = 30 and shows no text because it was ticked, while day 28
        // keeps its number.
        assertEquals("", ((TextView) grid.getChildAt(30)).getText().toString()); // day 27 ticked
        assertEquals("28", ((TextView) grid.getChildAt(31)).getText().toString());
        page().findViewById(R.id.finishVenture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You have finished this venture.\nStart a new venture whenever you are ready.",
                ((TextView) page().findViewById(R.id.finishedVentureText)).getText().toString());
        // Finishing with one day missing still ends the venture but gives no achievement score and
        // sets no experiencePoints.
        assertEquals(0, UserFixture.score(EMAIL, AchievementType.VENTURE_FASTING));
        assertNull(UserFixture.app().getUserDatabaseInstance().getDocument(EMAIL).getProperty("experiencePoints"));

        grid.getChildAt(31).performClick(); // a finished venture takes no more days
        assertEquals("28", ((TextView) grid.getChildAt(31)).getText().toString());

        // a second user in the same process sees and saves none of these days
        UserFixture.signedUp(BEN, "Ben", "Horak");
        openVentures(BEN);
        // Ben's day 27 still shows its number.
        assertEquals("27", ((TextView) ((GridLayout) page().findViewById(R.id.ventureLayout)).getChildAt(30)).getText().toString());
        ventures.onBackPressed();
        // Leaving the screen saves a Fasting venture on Ben's document, with no days.
        assertEquals(List.of(), stored(BEN, VentureType.Fasting).getDoneDays());
    }
}
