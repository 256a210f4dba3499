/*
 * Drives the mental page end to end under Robolectric. Calendar taps open MentalTrainingDetail on
 * the day's training, a long press deletes it, and SoundWindow results set the start, end and
 * music sounds. Every test starts from the page that MentalTab opens, and shares its `tabs` and
 * calendar with the helpers tap, back and delete. Those calls must alternate, because tap sends
 * the tabs to the background and back brings them forward again. Timers advance only by idling the
 * main looper, so each clock text asserted here follows from the seconds idled.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalData;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-16: the mental training calendar and a mental training. */
public class MentalJobsTest extends MentalTab {

    /**
     * Picks a sound as a user does. The button starts SoundWindow for a result, the radio child at
     * index choice is clicked and OK is pressed. The window's result code and intent are then
     * handed back to the tabs through receiveResult, which delivers them to onActivityResult.
     */
    private void chooseSound(int button, int choice) {
        tabs.get().findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tabs.get()).getNextStartedActivityForResult();
        Activity window = Robolectric.buildActivity(SoundWindow.class, started.intent).setup().get();
        ((RadioGroup) window.findViewById(R.id.chooseSoundRadio)).getChildAt(choice).performClick();
        window.findViewById(R.id.soundOK).performClick();
        shadowOf(tabs.get()).receiveResult(started.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    @Test
    public void job15_calendarPlansOpensAndDeletesTrainingsAndKeepsTheSounds() throws Exception {
        // Tomorrow has no training yet, so the first tap plans one; the second tap below must open
        // the same document rather than plan a second one.
        Calendar tomorrow = day(1);
        ActivityController<MentalTrainingDetail> detail = tap(tomorrow);
        String id = detail.get().getIntent().getStringExtra("documentId");
        assertEquals(text(tomorrow), ((TextView) detail.get().findViewById(R.id.mentalTrainingDate)).getText().toString());
        back(detail);
        assertTrue(planned(tomorrow));
        assertEquals(id, tap(tomorrow).get().getIntent().getStringExtra("documentId"));
        // tap left the tabs stopped, so they are brought forward before the long press on the
        // calendar.
        tabs.restart().start().resume();
        delete(tomorrow);
        assertFalse(planned(tomorrow));
        // The deletion reaches the stored document, not only the calendar cell.
        assertTrue(TrainingUser.workout(id).isDeleted());

        // Radio index 0 on the start list and index 1 on the end and music lists are the gong, the
        // alarm clock and the river, as the texts below confirm.
        chooseSound(R.id.soundStartButton, 0);
        chooseSound(R.id.soundEndButton, 1);
        chooseSound(R.id.musicButton, 1);
        // kept: the tabs opened again show them, and a training gets them
        TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals(Arrays.asList("gong", "alarm clock", "river"), Arrays.asList(
                ((Button) again.findViewById(R.id.soundStartButton)).getText().toString(),
                ((Button) again.findViewById(R.id.soundEndButton)).getText().toString(),
                ((Button) again.findViewById(R.id.musicButton)).getText().toString()));
        tabs.get().finish();
        // The deletion left tomorrow unplanned, so this tap plans a new training, and its intent
        // carries the chosen music under backgroundMusic.
        assertEquals("river", tap(tomorrow).get().getIntent().getStringExtra("backgroundMusic"));
    }

    @Test
    public void job16_doAMentalTraining() throws Exception {
        ActivityController<MentalTrainingDetail> controller = tap(day(1));
        MentalTrainingDetail detail = controller.get();
        String id = detail.getIntent().getStringExtra("documentId");
        TextView date = detail.findViewById(R.id.mentalTrainingDate);
        // Tapping the date opens a DatePickerDialog; moving it to the day after tomorrow and
        // confirming relabels the date in the text(...) form.
        date.performClick();
        Calendar later = day(2);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(later), date.getText().toString());

        ((EditText) detail.findViewById(R.id.mentalTrainingDuration)).setText("15");
        // The 15 typed above replaces the default duration; this one button both starts and later
        // ends the training.
        Button button = detail.findViewById(R.id.startMindTraining);
        button.performClick();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // Eight seconds of looper time take only five seconds off 15:00, the rest going to the
        // start delay before the countdown runs.
        assertEquals("14:55", ((TextView) detail.findViewById(R.id.mentalTimer)).getText().toString());
        detail.findViewById(R.id.relaxation4).performClick();
        detail.findViewById(R.id.mindfulness3).performClick();
        // Pressing it again while the training runs ends it, after the confirmation answered
        // below.
        button.performClick();
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        back(controller);

        Map<String, Object> training = TrainingUser.workout(id).getProperties();
        // The clicked ratings are stored as the numbers 4 and 3, and the duration in minutes.
        assertEquals(Arrays.asList(true, 4, 3, 15), Arrays.asList(training.get("isFinished"), training.get("relaxation"), training.get("mindfulness"), training.get("duration")));
        // %tF renders the Calendar as yyyy-MM-dd, so only the date part of training_date is
        // compared, not its time.
        assertTrue(((String) training.get("training_date")).startsWith(String.format("%tF", later)));
        // Moving the date removes the planned mark from the original day, and the new day shows
        // the done background.
        assertFalse(planned(day(1)));
        assertTrue(done(later));
        assertEquals(10, TrainingUser.user().getProperty("experiencePoints"));
        StatsMentalData statistics = TrainingUser.app().getMentalStatisticsFromDb(TrainingUser.EMAIL);
        // Overall time is kept in hours, so 15 minutes become 15 / 60 = 0.25.
        assertEquals(Arrays.asList(1, 15 / 60.0, 3, 4), Arrays.asList(statistics.getAllTrainings(), statistics.getOverallTime(), statistics.getAllMindfulness(), statistics.getAllRelaxation()));
    }

    @Test
    public void soundPreviewsAreReleased() throws Exception {
        tabs.get().findViewById(R.id.soundStartButton).performClick();
        ActivityController<SoundWindow> window = Robolectric.buildActivity(SoundWindow.class, shadowOf(tabs.get()).getNextStartedActivityForResult().intent).setup();
        RadioGroup sounds = window.get().findViewById(R.id.chooseSoundRadio);
        sounds.getChildAt(0).performClick();
        // Each radio click starts a preview in nowPlaying; the first player is kept before the
        // second click replaces it.
        MediaPlayer gong = window.get().nowPlaying;
        sounds.getChildAt(1).performClick();
        MediaPlayer alarm = window.get().nowPlaying;
        window.get().findViewById(R.id.soundCancel).performClick();
        // The controller then takes the window through pause, stop and destroy, and six seconds of
        // looper time run any delayed work before the states are read.
        window.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // END is the state a ShadowMediaPlayer reaches after release, so both previews must have
        // been released, not only the last one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }

    /** A finger tap, which a view that is not clickable ignores. */
    private static void touch(View view) {
        // DOWN and UP share one timestamp at (1, 1) inside the view, so the pair goes through the
        // view's own touch handling, unlike performClick.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on ACTION_UP, so idling is what runs it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void leavingAStartedTrainingStopsItsTimer() throws Exception {
        // the duration cleared, start, back in the start delay: the 20 minutes stay and no timer runs on
        ActivityController<MentalTrainingDetail> controller = tap(day(1));
        String id = controller.get().getIntent().getStringExtra("documentId");
        TextView timer = controller.get().findViewById(R.id.mentalTimer);
        ((EditText) controller.get().findViewById(R.id.mentalTrainingDuration)).setText("");
        // With the duration field emptied, the training falls back to its default duration.
        controller.get().findViewById(R.id.startMindTraining).performClick();
        back(controller);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Had a timer kept running, these ten seconds would have changed the text.
        assertEquals("20:00", timer.getText().toString());
        assertEquals(20, TrainingUser.workout(id).getProperty("duration"));

        // start tapped twice, then back while the timer runs: no timer runs on
        controller = tap(day(1));
        timer = controller.get().findViewById(R.id.mentalTimer);
        Button start = controller.get().findViewById(R.id.startMindTraining);
        start.performClick();
        // The second start goes through touch, so it counts only if the button is still clickable
        // while the timer runs.
        touch(start);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        back(controller);
        // The text at the moment of leaving is the reference, and ten more seconds must leave it
        // unchanged.
        String shown = timer.getText().toString();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(shown, timer.getText().toString());
    }
}
