/*
 * Drives each statistics job through the tab's real views under Robolectric. A user is signed up
 * through the fixture, and workouts or measurements are seeded where a job needs them. The
 * statistics tab is then opened and its fields are typed or clicked. Each test checks what the
 * views show and what landed in the user document or the achievement scores. Dialog tests open one
 * calculator from its tab button and try each missing input, which must give its toast, before a
 * valid run. Several tests reopen the tab or dialog after saving, so the values checked are read
 * back from storage rather than left over in the views.
 */
package com.fenvilia.FLSSync.tabs.statistics;

import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.BodyPercentageDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.IdealBodyWeightDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.MealPlanDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.MuscleMassDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.OneRmDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.TimePlanDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 17-27 of shared/jobs.md, each run from the statistics tab as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest extends StatisticsFixture {

    @Test
    public void bodyCharacteristicsAreSavedAndTheSummaryShowsTheWorkouts() throws Exception {
        signedUp("F", "15", "5", "1990", "168", "62");
        // One workout of 3 series of 10 reps at 50 kg; the summary shows its 10 reps and 3 series,
        // and 3 × 10 × 50 = 1500 kg of work shows as 1.5 tons.
        finishedWorkout(1, 7, new Exercise("Squat", "", "", "", 3, 10, 50.0, 90));
        openStatistics();
        assertEquals("10", text(tabs, R.id.allRepsValue));
        assertEquals("3", text(tabs, R.id.allSeriesValue));
        assertEquals("1", text(tabs, R.id.allWorkoutsValue));
        assertEquals("0 years, 0 days, 1 hours", text(tabs, R.id.overallTrainingTimeValue));
        assertEquals("1.5 tons", text(tabs, R.id.overallWorkValue));

        View month = tabs.findViewById(R.id.savedUserMonth);
        enter(tabs.findViewById(R.id.savedUserDay), "20", month);
        // The comma decimal "63,5" is stored as "63.5", the form the tab shows again after
        // reopening.
        enter(tabs.findViewById(R.id.savedUserWeight), "63,5", month);
        tabs.findViewById(R.id.savedMale).performClick();
        ((Spinner) tabs.findViewById(R.id.userWeightUnit)).setSelection(1);
        // After idle(), the spinner choice and the radio click are expected to have reached the
        // user document, so the asserts below read the document rather than the views.
        idle();
        assertEquals("20", userDocument().getProperty("birthDay"));
        assertEquals("63.5", userDocument().getProperty("weight"));
        assertEquals("M", userDocument().getProperty("gender"));
        // Spinner position 1 is stored as the text "lbs", not as an index.
        assertEquals("lbs", userDocument().getProperty("weightUnit"));

        // Reopening the tab rebuilds its views, so the checks below read the saved profile back
        // rather than what was typed.
        openStatistics();
        assertEquals("20", text(tabs, R.id.savedUserDay));
        assertEquals("63.5", text(tabs, R.id.savedUserWeight));
        assertTrue(((RadioButton) tabs.findViewById(R.id.savedMale)).isChecked());
        assertEquals("lbs", ((Spinner) tabs.findViewById(R.id.userWeightUnit)).getSelectedItem());
    }

    @Test
    public void bodyFatIsMeasuredListedDeletedAndGivesTheAchievement() throws Exception {
        signedUpAged("F", 36, "168", "62");
        openStatistics();
        BodyPercentageDialog dialog = openBodyFat();

        // With no folds entered, calculation stops at the first missing one, triceps, and the
        // final count of two entries shows that this try saved nothing.
        click(dialog, R.id.calculateBodyFat);
        assertEquals("Please input value for triceps skin fold.", ShadowToast.getTextOfLatestToast());
        // Triceps, suprailiac and thigh are the folds asked for in the mode the dialog opens in;
        // this first valid calculation stores one measurement.
        type(dialog, R.id.tricepsSkinFold, "12");
        type(dialog, R.id.suprailiacSkinFold, "15");
        type(dialog, R.id.thighSkinFold, "18");
        click(dialog, R.id.calculateBodyFat);
        // After switching to seven folds only the other four are typed, so the three entered
        // before are kept and used.
        dialog.findViewById(R.id.fold7).performClick();
        type(dialog, R.id.chestSkinFold, "10");
        type(dialog, R.id.abdominalSkinFold, "20");
        type(dialog, R.id.midaxillarySkinFold, "14");
        type(dialog, R.id.subscapularSkinFold, "16");
        click(dialog, R.id.calculateBodyFat);

        // Two calculations leave two entries, and the first carries the profile weight of 62 kg
        // because no weight was typed in the dialog.
        List<Measurement> saved = Measurement.getMeasurementsFromString((String) userDocument().getProperty("bodyFatPercentages"));
        assertEquals(2, saved.size());
        assertEquals(19.38, saved.get(0).getPercentage(), 0.001);
        assertEquals(62.0, saved.get(0).getWeight(), 0.001);
        RecyclerView list = dialog.findViewById(R.id.bodyFatPercentageView);
        // The list is measured and laid out by hand so that its view holders exist before
        // findViewHolderForAdapterPosition is called.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The adapter reports one item more than the two saved measurements.
        assertEquals(3, list.getAdapter().getItemCount());

        // Long-pressing the date of the item at position 1 asks for confirmation, and the positive
        // button deletes one measurement, leaving one in the document.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bp_measurement_date).performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        saved = Measurement.getMeasurementsFromString((String) userDocument().getProperty("bodyFatPercentages"));
        assertEquals(1, saved.size());

        // Leaving the dialog after a woman's measurement sets BODY_FAT_WOMEN to 1.
        back(dialog);
        assertEquals(Integer.valueOf(1), score(AchievementType.BODY_FAT_WOMEN));
    }

    @Test
    public void idealBodyWeightIsShownForTheBodyFat() throws Exception {
        signedUpAged("F", 36, "168", "62");
        openStatistics();
        // The weight box starts with the profile's 62 kg, so only the body fat is missing at the
        // first calculation.
        IdealBodyWeightDialog dialog = open(R.id.openIdealWeight, IdealBodyWeightDialog.class);
        assertEquals("62", text(dialog, R.id.idealBodyWeightValue));
        click(dialog, R.id.calculateIdealWeight);
        assertEquals("Please input your body fat percentage.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.idealBodyPercentageValue, "20");
        click(dialog, R.id.calculateIdealWeight);
        assertEquals("58.7", text(dialog, R.id.idealBodyWeight1Value));
        assertEquals("64.5", text(dialog, R.id.idealBodyWeight5Value));
        // The fifth result row is checked to be visible once a valid calculation has run.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.idealBodyWeight5Value).getVisibility());
    }

    @Test
    public void timePlanGivesTheGoalDate() throws Exception {
        signedUp("F", "15", "5", "1990", "168", "62");
        openStatistics();
        TimePlanDialog dialog = open(R.id.openTimePlan, TimePlanDialog.class);
        click(dialog, R.id.calculateTimePlan);
        assertEquals("Please input your weight loss goal.", ShadowToast.getTextOfLatestToast());
        // A lone "." is refused as not a number, with a message other than the one for an empty
        // box.
        type(dialog, R.id.timePlanFatLossValue, ".");
        click(dialog, R.id.calculateTimePlan);
        assertEquals("Please input a valid weight loss goal.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.timePlanFatLossValue, "6");
        ((Spinner) dialog.findViewById(R.id.intensityValue)).setSelection(1);
        // With 6 kg to lose and intensity at position 1, the goal lands 90 days from today.
        click(dialog, R.id.calculateTimePlan);
        // The expected date is built from today, so the check holds on any day it runs; Calendar
        // months start at 0, hence the + 1, and the shown format has no zero padding.
        Calendar goal = Calendar.getInstance();
        goal.add(Calendar.DATE, 90);
        assertEquals(goal.get(Calendar.DAY_OF_MONTH) + "." + (goal.get(Calendar.MONTH) + 1) + "." + goal.get(Calendar.YEAR),
                text(dialog, R.id.timePlanGoalValue));
    }

    @Test
    public void mealPlanIsSimpleOrPreciseForFatLossOrGain() throws Exception {
        signedUpAged("M", 30, "180", "80");
        openStatistics();
        MealPlanDialog dialog = open(R.id.openMealPlan, MealPlanDialog.class);
        // The weight box is prefilled from the profile, so it is cleared first to reach the
        // missing-weight toast.
        type(dialog, R.id.mealPlanWeightValue, "");
        click(dialog, R.id.calculateMealPlan);
        assertEquals("Please input your weight.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.mealPlanWeightValue, "80");
        click(dialog, R.id.calculateMealPlan);
        // 1780 equals 10 × 80 + 6.25 × 180 − 5 × 30 + 5 for this 80 kg, 180 cm, 30-year-old man,
        // and the second figure is 400 kcal lower.
        assertEquals("1780 kcal", text(dialog, R.id.dailyEnergyIntakeValue));
        assertEquals("1380 kcal", text(dialog, R.id.dailyEnergyIntakeValue2));
        assertEquals("153g proteins, 95g fats, 76g carbs", text(dialog, R.id.macroNutrientsValue));
        // Here the meal figure matches the first intake split over the meals and brought down to
        // tens: 1780 / 4 = 445 shows as 440.
        assertEquals("4 meals, 440 kcal each", text(dialog, R.id.mealsValue));

        // Choosing muscle gain recomputes both figures at once, without pressing calculate again.
        dialog.findViewById(R.id.calculationMuscleGain).performClick();
        assertEquals("2800 kcal", text(dialog, R.id.dailyEnergyIntakeValue));
        assertEquals("2136 kcal", text(dialog, R.id.dailyEnergyIntakeValue2));

        // Only the second figure is checked in precise mode, because the first is hidden in that
        // mode.
        dialog.findViewById(R.id.calculationPrecise).performClick();
        type(dialog, R.id.mealPlanBodyFatValue, "20");
        click(dialog, R.id.calculateMealPlan);
        assertEquals("2102 kcal", text(dialog, R.id.dailyEnergyIntakeValue2));
    }

    @Test
    public void muscleMassGainIsShownAndBothMeasurementsAreKept() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        MuscleMassDialog dialog = open(R.id.openMuscleMassGain, MuscleMassDialog.class);
        // The start pair of 80 kg at 20 % and the end weight of 82 kg are typed, and the end
        // percentage is left out to reach its toast.
        type(dialog, R.id.muscleMassGainWeight1Value, "80");
        type(dialog, R.id.muscleMassGainPercentage1Value, "20");
        type(dialog, R.id.muscleMassGainWeight2Value, "82");
        click(dialog, R.id.calculateMuscleMassGain);
        assertEquals("Please input your ending body fat percentage.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.muscleMassGainPercentage2Value, "18");
        ((DatePicker) dialog.findViewById(R.id.muscleMassGainDate1)).updateDate(2026, 0, 10);
        ((DatePicker) dialog.findViewById(R.id.muscleMassGainDate2)).updateDate(2026, 2, 10);
        // The dates set just above are 10 January and 10 March 2026, as DatePicker months start at
        // 0.
        click(dialog, R.id.calculateMuscleMassGain);
        // The result matches weight × (1 − fat) at each end: 82 × 0.82 = 67.24 minus 80 × 0.80 =
        // 64 gives 3.24 kg.
        assertEquals("Your lean mass changed by 3.24 kg.", text(dialog, R.id.MuscleMassGainResult));
        // Finishing and reopening the dialog shows the stored values read back in double form,
        // such as "80.0", with the start date's day kept.
        dialog.finish();

        dialog = open(R.id.openMuscleMassGain, MuscleMassDialog.class);
        assertEquals("80.0", text(dialog, R.id.muscleMassGainWeight1Value));
        assertEquals("18.0", text(dialog, R.id.muscleMassGainPercentage2Value));
        assertEquals(10, ((DatePicker) dialog.findViewById(R.id.muscleMassGainDate1)).getDayOfMonth());
    }

    @Test
    public void oneRepMaxIsEstimated() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        OneRmDialog dialog = open(R.id.openOneRmDialog, OneRmDialog.class);
        click(dialog, R.id.calculateOneRm);
        assertEquals("Please input lifted weight.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.oneRmWeightValue, "100");
        ((Spinner) dialog.findViewById(R.id.oneRmRepetitionsValue)).setSelection(4);
        // Spinner position 4 sets the repetitions used with the 100 kg lift.
        click(dialog, R.id.calculateOneRm);
        assertEquals("Your estimated one-rep max: 112.5 kg", text(dialog, R.id.oneRmResultText));
    }

    @Test
    public void graphsShowWeightAndBodyFatThenRpeAndWork() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        // The first measurement is dated 20 days back and the second today, so the two graph
        // points fall on different days.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -20);
        String measurements = Measurement.parseMeasurementsToString(Arrays.asList(
                new Measurement(82.0, 20.0, first), new Measurement(80.0, 18.0, Calendar.getInstance())));
        // The current properties are copied and extended, so putProperties writes a new revision
        // that keeps the profile fields alongside the seeded measurements.
        Map<String, Object> user = new HashMap<>(userDocument().getProperties());
        user.put("bodyFatPercentages", measurements);
        userDocument().putProperties(user);
        // The two workouts give 3 × 10 × 50 = 1500 kg and 4 × 10 × 60 = 2400 kg of work, and their
        // second arguments 6 and 8 appear below as the RPE range.
        finishedWorkout(10, 6, new Exercise("Squat", "", "", "", 3, 10, 50.0, 90));
        finishedWorkout(3, 8, new Exercise("Squat", "", "", "", 4, 10, 60.0, 90));
        openStatistics();

        // The body-fat graph plots weight on its main scale, from 82 down to 80, and body fat on
        // its second scale, with 20 at the top.
        click(tabs, R.id.showBodyFatGraph);
        GraphView fat = tabs.findViewById(R.id.graphFatAndMuscles);
        assertEquals(View.VISIBLE, fat.getVisibility());
        assertEquals(82.0, fat.getSeries().get(0).getHighestValueY(), 0.0);
        assertEquals(80.0, fat.getSeries().get(0).getLowestValueY(), 0.0);
        assertEquals(20.0, fat.getSecondScale().getSeries().get(0).getHighestValueY(), 0.0);
        assertEquals(ContextCompat.getColor(app, R.color.fenvilia_blue), fat.getSeries().get(0).getColor());

        // Showing the RPE graph hides the body-fat graph.
        click(tabs, R.id.showRPEGraph);
        GraphView rpe = tabs.findViewById(R.id.graphLoadAndRpe);
        assertEquals(View.GONE, fat.getVisibility());
        assertEquals(View.VISIBLE, rpe.getVisibility());
        assertEquals(6.0, rpe.getSeries().get(0).getLowestValueY(), 0.0);
        assertEquals(8.0, rpe.getSeries().get(0).getHighestValueY(), 0.0);
        // The second scale holds the work of each workout, and its top is the larger value, 2400
        // kg.
        assertEquals(2400.0, rpe.getSecondScale().getSeries().get(0).getHighestValueY(), 0.0);
    }

    @Test
    public void strengthRecordsAreRankedAndABetterRecordIsRewarded() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        // Record boxes are found by tag; TITAN01 takes the load saved under "Bench press", and
        // TITAN04 and TITAN05 then show "120.0 kg" and rank 3.
        View titan = tabs.findViewById(R.id.recordsRanksGrid1);
        // elsewhere is a field outside the record grids, passed to every enter call below.
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        enter(titan.findViewWithTag("TITAN01"), "100", elsewhere);
        assertEquals("120.0 kg", ((TextView) titan.findViewWithTag("TITAN04")).getText().toString());
        assertEquals("3", ((TextView) titan.findViewWithTag("TITAN05")).getText().toString());
        assertEquals("New record achieved! You have gained 15 experiences.", ShadowToast.getTextOfLatestToast());
        // One record's 15 points leave the expertise level at 0, and the second record, at 30
        // points, lifts it to 3.
        assertEquals(Integer.valueOf(0), score(AchievementType.EXPERTISE_LEVEL));

        enter(tabs.findViewById(R.id.recordsRanksGrid2).findViewWithTag("SALVATION01"), "12", elsewhere);
        assertEquals(Integer.valueOf(3), score(AchievementType.EXPERTISE_LEVEL));

        // Raising the bench press to 110 is a third record, giving 3 × 15 = 45 experience points,
        // with the RECORD score at 2.
        enter(titan.findViewWithTag("TITAN01"), "110", elsewhere);
        assertEquals("110", ((Map<?, ?>) userDocument().getProperty("maxLoads")).get("Bench press"));
        assertEquals(45, userDocument().getProperty("experiencePoints"));
        assertEquals(Integer.valueOf(2), score(AchievementType.RECORD));
    }

    @Test
    public void airbikeCardsTakeEntriesAndShowBestAndTotal() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        View calories = tabs.findViewById(R.id.recordsEnduranceGrid2);
        // In these tests the airbike tags read as card, row and field: "100" and "102" are the
        // minutes and seconds of row 0 on card 1, "110" and "112" those of row 1, and "000" is the
        // calorie card's first box.
        enter(calories.findViewWithTag("000"), "25", elsewhere);
        View times = tabs.findViewById(R.id.recordsEnduranceGrid1);
        enter(times.findViewWithTag("100"), "2", elsewhere);
        // A minutes entry alone saves no time; the row is stored only once its seconds are in.
        assertNull(userDocument().getProperty("airbikeTimes"));
        enter(times.findViewWithTag("102"), "30", elsewhere);
        enter(times.findViewWithTag("110"), "3", elsewhere);
        enter(times.findViewWithTag("112"), "15", elsewhere);

        View card = card(times.findViewWithTag("112"));
        // 2:30 + 3:15 = 5:45 is the card total, and with only one total so far it is also the
        // best.
        assertEquals("5:45", ((TextView) card.findViewById(R.id.enduranceTotalValue)).getText().toString());
        assertEquals("5:45", ((TextView) card.findViewById(R.id.enduranceBestValue)).getText().toString());
        assertEquals("25", ((TextView) card(calories.findViewWithTag("000")).findViewById(R.id.enduranceBestValue)).getText().toString());
        // Each stored list holds the entries followed by the total: a single entry of 25 gives
        // ["25", "25"], and two times end with their sum.
        assertEquals(Arrays.asList("25", "25"), ((Map<?, ?>) userDocument().getProperty("airbikeCalories")).get("1 min"));
        assertEquals(Arrays.asList("2:30", "3:15", "5:45"), ((Map<?, ?>) userDocument().getProperty("airbikeTimes")).get("50+100 kcal"));
        assertEquals(Integer.valueOf(1), score(AchievementType.RECORD));
    }

    @Test
    public void mentalStatisticsCountTheMentalTrainings() throws Exception {
        signedUp("F", "15", "5", "1990", "168", "62");
        // The tabs are opened here and the mental data is written before the statistics tab is
        // tapped, so the tab shows it.
        openTabs();
        // The second and third arguments average to mindfulness (4 + 5) / 2 = 4.5 and relaxation
        // (3 + 4) / 2 = 3.5, and 0.75 h + 1.5 h = 2.25 h shows as 2 hours.
        app.updateMentalStatisticsData(45 / 60.0, 4, 3, EMAIL);
        app.updateMentalStatisticsData(90 / 60.0, 5, 4, EMAIL);
        // Index 1 of the main tabs and then index 1 of the statistics tabs lead to the page with
        // the mental values.
        tap(R.id.tab_layout, 1);
        tap(R.id.tab_layout_statistics, 1);
        assertEquals("2", text(tabs, R.id.allMentalTrainingsValue));
        assertEquals("0 years, 0 days, 2 hours", text(tabs, R.id.overallMentalTrainingTimeValue));
        assertEquals("4.5", text(tabs, R.id.averageMindfulnessValue));
        assertEquals("3.5", text(tabs, R.id.averageRelaxationValue));
    }
}
