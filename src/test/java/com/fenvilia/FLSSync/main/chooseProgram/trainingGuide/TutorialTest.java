/*
 * Tests the physical and mental tutorial guides as a user steps through them, checking the
 * progress label at every step. The physical guide is reached from a new program, which it
 * finishes by generating the first workout, or replayed from the user tab, which it returns to.
 * Further tests cover its timer, rotation and demo menu. The mental guide's tests cover its
 * breathing circle and the mental trainings its OK button plans for the next thirty days. Every
 * test starts from a fresh ProgramUser and an empty MentalTrainingFragment.events, and closes the
 * app's database manager at the end.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.AppStart;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramUser;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.mental.MentalGuideActivity;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.util.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.click;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.confirm;
import static com.fenvilia.FLSSync.main.chooseProgram.ProgramUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9 (the physical tutorial) and job 10 (the mental tutorial). */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    /**
     * Fourteen labels in the order the physical guide shows them, one per step; "100 %" is the
     * last step.
     */
    static final List<String> PHYSICAL = Arrays.asList("7 %", "14 %", "21 %", "28 %", "35 %", "42 %", "49 %", "56 %",
            "63 %", "71 %", "78 %", "85 %", "93 %", "100 %");
    /**
     * Twelve labels for the mental guide, in the same manner.
     */
    static final List<String> MENTAL = Arrays.asList("8 %", "16 %", "25 %", "33 %", "41 %", "50 %", "58 %", "66 %",
            "75 %", "83 %", "91 %", "100 %");

    ProgramUser user;

    @Before
    public void setUp() throws Exception {
        user = new ProgramUser();
        // events is static, so without clearing it, entries from an earlier test would still be
        // there when the planning test reads it.
        MentalTrainingFragment.events.clear();
    }

    @After
    public void tearDown() {
        user.app.closeManager();
    }

    /** Shows the first step, then presses Next to the last step and Previous back to the first. */
    static void throughEveryStep(Activity guide, int next, int previous, int progress, List<String> steps) {
        // The first label is read before any tap, so a list of n labels needs only n - 1 Next
        // taps.
        List<String> shown = new ArrayList<>();
        shown.add(label(guide, progress));
        for (int i = 1; i < steps.size(); i++) {
            shown.add(label(tap(guide, next), progress));
        }
        assertEquals(steps, shown);
        // The guide now stands on the last step, whose label starts the backward pass.
        shown.clear();
        shown.add(label(guide, progress));
        for (int i = 1; i < steps.size(); i++) {
            // Each label read going back is inserted at the front, so the list ends in
            // first-to-last order and can be compared with steps again.
            shown.add(0, label(tap(guide, previous), progress));
        }
        assertEquals(steps, shown);
        // The guide is left on its last step, where callers expect the Finish, OK or Cancel
        // buttons.
        for (int i = 1; i < steps.size(); i++) {
            tap(guide, next);
        }
    }

    static String label(Activity guide, int progress) {
        // Idling first lets UI updates posted by the last tap reach the progress text before it is
        // read.
        ShadowLooper.idleMainLooper();
        return ((TextView) guide.findViewById(progress)).getText().toString();
    }

    @Test
    public void physicalTutorialOfANewProgramFinishesByGeneratingTheWorkout() throws Exception {
        // tutorialNeeded is set, and each of the three clicks opens the next wizard screen, ending
        // on the frequency choice.
        Activity frequency = click(click(click(user.programChoice(true), R.id.choosePhysique), R.id.chooseGoal1), R.id.chooseBeginner);
        Activity guide = confirm(tap(frequency, R.id.chooseFrequency1));
        assertTrue(guide instanceof TrainingGuideActivity);
        throughEveryStep(guide, R.id.nextPhysical, R.id.previousPhysical, R.id.guideProgressPercentage, PHYSICAL);
        assertEquals("Finish", ((TextView) guide.findViewById(R.id.skipPhysicalTutorial)).getText().toString());

        // The click on Finish opens one screen, and the screen that one starts is expected to be
        // the tabs.
        assertTrue(ProgramUser.next(click(guide, R.id.skipPhysicalTutorial)) instanceof TabActivity);
        Document workout = user.workouts().get(0);
        // "(BEG)" is the first three letters of the experience in upper case, the same format
        // ProgramUser.workout builds; the test expects chooseFrequency1 to be saved as frequency
        // 2.
        assertEquals("Body fat loss (BEG) - Week 1, Training 1", workout.getProperty("workoutName"));
        assertEquals(2, workout.getProperty("frequency"));
    }

    @Test
    public void physicalTutorialReplayedFromTheUserTabReturnsToIt() throws Exception {
        Intent tabs = new Intent(user.app, TabActivity.class);
        tabs.putExtra("selectedPage", "user");
        Activity guide = click(ProgramUser.open(tabs), R.id.replayTutorialPhysical);
        throughEveryStep(guide, R.id.nextPhysical, R.id.previousPhysical, R.id.guideProgressPercentage, PHYSICAL);

        guide.findViewById(R.id.skipPhysicalTutorial).performClick();
        // This Intent is read without being opened, to check where the replayed guide leads: back
        // to the user page of the tabs, with no workout generated.
        Intent back = AppStart.nextStarted(guide, 3000);
        assertEquals(TabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("user", back.getStringExtra("selectedPage"));
        assertEquals(0, user.workouts().size());
    }

    /** The physical tutorial as the user tab's "Replay physical tutorial" opens it. */
    ActivityController<TrainingGuideActivity> replay() {
        // The activity is built straight from this Intent, without the parcelled copy
        // ProgramUser.open makes, and the controller is returned so tests can recreate or destroy
        // it.
        Intent intent = new Intent(user.app, TrainingGuideActivity.class);
        intent.putExtra("isNewWorkout", false);
        intent.putExtra("savedUserId", ProgramUser.EMAIL);
        return Robolectric.buildActivity(TrainingGuideActivity.class, intent).setup();
    }

    static String progressAfter(Activity guide, int nexts) {
        for (int i = 0; i < nexts; i++) {
            // Reading the label after each tap idles the looper between taps, as a user's pauses
            // would; from the first step, 2 Nexts give the third label, "21 %".
            label(tap(guide, R.id.nextPhysical), R.id.guideProgressPercentage);
        }
        return label(guide, R.id.guideProgressPercentage);
    }

    @Test
    public void physicalTutorialTimerStepEnteredAgainCountsDownOnce() {
        Activity guide = replay().get();
        assertEquals("21 %", progressAfter(guide, 2));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tap(tap(guide, R.id.previousPhysical), R.id.nextPhysical); // back, and to the timer again: only its new countdown runs
        // The expected 1:55 holds only if a single countdown ran, started again on re-entry; time
        // from the first visit, or a second countdown running beside it, would change the value.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        RecyclerView rows = guide.findViewById(R.id.workout_details_guide);
        assertEquals("1:55", ((TextView) rows.getChildAt(0).findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void physicalTutorialTurnedMidwayKeepsItsStep() {
        ActivityController<TrainingGuideActivity> controller = replay();
        // Seven Nexts reach the eighth step, "56 %"; after the rebuild, the seventh label is
        // expected.
        assertEquals("56 %", progressAfter(controller.get(), 7));
        controller.recreate(); // the device turned
        assertEquals("49 %", label(controller.get(), R.id.guideProgressPercentage)); // the list part starts again
        assertEquals(2, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void physicalTutorialLeftAtTheEditDemoOpensAndClosesNoMenuLater() {
        ActivityController<TrainingGuideActivity> skipped = replay();
        assertEquals("71 %", progressAfter(skipped.get(), 9));
        tap(skipped.get(), R.id.skipPhysicalTutorial);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The demo menu would open only after the edit-demo step has waited, which the three idle
        // seconds cover; leaving the guide before then must leave no dialog.
        assertNull(ShadowDialog.getLatestDialog()); // no demo menu opens on the guide left
        skipped.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // This second half asserts nothing. It passes when pressing back with the menu showing,
        // destroying the guide and idling afterwards throw no exception.
        ActivityController<TrainingGuideActivity> back = replay();
        progressAfter(back.get(), 9);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the demo menu shows
        back.get().onBackPressed();
        back.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void mentalTutorialBreathingCircleKeepsTheScreenAnswering() throws Exception {
        Intent intent = new Intent(user.app, MentalGuideActivity.class);
        intent.putExtra("savedUserId", ProgramUser.EMAIL);
        Activity guide = ProgramUser.open(intent);
        for (int i = 0; i < 9; i++) {
            tap(guide, R.id.nextMental);
        }
        // Nine Nexts from the first step give the tenth mental label.
        assertEquals("83 %", label(guide, R.id.guideMentalProgressPercentage));
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS); // ten breaths
        // One hundred seconds of looper time must take under five seconds of wall-clock time,
        // measured by System.currentTimeMillis.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    /** The next 30 days, today left out, as the mental trainings store their dates. */
    static Set<String> nextThirtyDays() {
        Set<String> days = new HashSet<>();
        for (int i = 1; i <= 30; i++) {
            // A new Calendar is taken for each day, so add always counts from now; with i running
            // from 1, today is never included.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i);
            days.add(Common.getCalendarToString(day).toString());
        }
        return days;
    }

    Set<String> plannedDays() {
        Set<String> days = new HashSet<>();
        for (Document training : user.app.getMentalTrainingDocuments(ProgramUser.EMAIL)) {
            // Each stored date is parsed and formatted again, so it compares in the same format as
            // nextThirtyDays; the set collapses duplicates, which the test's count check catches.
            days.add(Common.getCalendarToString(Common.convertStringToCalendar((String) training.getProperty("training_date"))).toString());
        }
        return days;
    }

    Activity mentalTutorial() throws Exception {
        Intent intent = new Intent(user.app, MentalGuideActivity.class);
        intent.putExtra("savedUserId", ProgramUser.EMAIL);
        Activity guide = ProgramUser.open(intent);
        throughEveryStep(guide, R.id.nextMental, R.id.previousMental, R.id.guideMentalProgressPercentage, MENTAL);
        return guide;
    }

    static void assertOpensTheMentalTab(Activity guide) throws InterruptedException {
        // AppStart.nextStarted waits up to 3000 for the guide to start a screen.
        Intent next = AppStart.nextStarted(guide, 3000);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mental", next.getStringExtra("selectedTab"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mentalTutorialOkPlansATrainingOnEachOfTheNextThirtyDaysThatHasNone() throws Exception {
        // another user planned a day on this install before Anna logged in: it is not hers
        Calendar other = Calendar.getInstance();
        other.add(Calendar.DATE, 10);
        // The other user's training falls on day 10, a day inside the planned range, so OK must
        // still plan one of Anna's own there.
        user.app.createNewMentalTraining(other.getTime(), "ben@mail.example");
        UserFixture.logIn(ProgramUser.EMAIL, UserFixture.PASSWORD, false);
        Calendar planned = Calendar.getInstance();
        planned.add(Calendar.DATE, 5);
        // Anna's own training on day 5 counts toward the thirty, so OK adds 29 and the total is 30
        // only if day 5 gets no second training.
        user.app.createNewMentalTraining(planned.getTime(), ProgramUser.EMAIL);

        assertOpensTheMentalTab(tap(mentalTutorial(), R.id.mentalGuideOk));
        assertEquals(30, user.app.getMentalTrainingDocuments(ProgramUser.EMAIL).size());
        assertEquals(nextThirtyDays(), plannedDays());
        // The entry for day 10 names the document that day opens, which must be Anna's and not the
        // other user's.
        String shown = MentalTrainingFragment.events.get(Common.getDateWithoutHours(other.getTime())).first; // what the calendar's day opens
        assertEquals(ProgramUser.EMAIL, user.app.getWorkoutDatabaseInstance().getDocument(shown).getProperty("user_id"));
    }

    @Test
    public void mentalTutorialCancelPlansNone() throws Exception {
        assertOpensTheMentalTab(tap(mentalTutorial(), R.id.mentalGuideCancel));
        // Cancel leaves the count at 0, and the tab still opens.
        assertEquals(0, user.app.getMentalTrainingDocuments(ProgramUser.EMAIL).size());
    }
}
