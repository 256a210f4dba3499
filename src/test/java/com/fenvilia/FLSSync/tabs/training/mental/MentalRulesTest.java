/*
 * Checks the bookkeeping behind mental trainings. Finishing one adds once to the user's mental
 * statistics and experience, reopening it adds nothing, deleting takes back only done trainings,
 * and finished minutes add up to the mental achievement score. Each training here is finished
 * through finish, which leaves the duration at its 20-minute default, so each adds 20 / 60 of an
 * hour.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.content.DialogInterface;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.UserFixture;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalData;
import com.fenvilia.FLSSync.tabs.training.TrainingUser;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The mental statistics and experience that mental trainings add and take back. */
public class MentalRulesTest extends MentalTab {

    /** Plans a training on a day and does it, rating relaxation 4 and mindfulness 3. */
    private void finish(int daysFromToday) {
        ActivityController<MentalTrainingDetail> detail = tap(day(daysFromToday));
        // The first press starts the training; five seconds pass before the ratings and the second
        // press, which ends it and asks for confirmation.
        detail.get().findViewById(R.id.startMindTraining).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        detail.get().findViewById(R.id.relaxation4).performClick();
        detail.get().findViewById(R.id.mindfulness3).performClick();
        detail.get().findViewById(R.id.startMindTraining).performClick();
        TrainingUser.answer(DialogInterface.BUTTON_POSITIVE);
        // back presses back only if the confirmation has not already finished the detail.
        back(detail);
    }

    /** Trainings, hours, mindfulness and relaxation. */
    private static List<Object> statistics() {
        StatsMentalData statistics = TrainingUser.app().getMentalStatisticsFromDb(TrainingUser.EMAIL);
        return Arrays.asList(statistics.getAllTrainings(), statistics.getOverallTime(), statistics.getAllMindfulness(), statistics.getAllRelaxation());
    }

    @Test
    public void aFinishedTrainingCountsOnce() throws Exception {
        finish(1);
        // opening the done training again and going back adds nothing
        back(tap(day(1)));
        assertEquals(Arrays.asList(1, 20 / 60.0, 3, 4), statistics());
        assertEquals(10, TrainingUser.user().getProperty("experiencePoints"));
    }

    @Test
    public void deletingTakesOnlyADoneTrainingOffTheStatistics() throws Exception {
        finish(1);
        // Opening day 2 and going back plans a training that is never done.
        back(tap(day(2)));
        // planned as the mental tutorial plans, never opened
        TrainingUser.app().createNewMentalTraining(day(3).getTime(), TrainingUser.EMAIL);
        delete(day(2));
        delete(day(3));
        // Neither deletion of an unfinished training changes the totals.
        assertEquals(Arrays.asList(1, 20 / 60.0, 3, 4), statistics());
        delete(day(1));
        assertEquals(Arrays.asList(0, 0.0, 0, 0), statistics());
    }

    @Test
    public void shortTrainingsAddUpToMentalHours() throws Exception {
        finish(1);
        finish(2);
        // Two trainings make 40 minutes, under a full hour, so the score is still 0; the third
        // brings the total to 60 minutes, which is one hour.
        assertEquals(0, UserFixture.score(TrainingUser.EMAIL, AchievementType.MENTAL));
        finish(3); // three trainings of 20 minutes
        assertEquals(1, UserFixture.score(TrainingUser.EMAIL, AchievementType.MENTAL));
    }
}
