/*
 * Checks the numbers and edge cases behind the statistics calculators and record grids, using the
 * same fixture helpers as the job tests. Each test signs a user up, opens the tab and drives views
 * by id or tag. It then checks the toasts, the shown text, the user document and the achievement
 * scores. Missing or unparseable input is tried before valid input to show that it is refused with
 * its own message. Several tests enter the same field twice to pin down what counts as a new
 * record and what is stored only once.
 */
package com.fenvilia.FLSSync.tabs.statistics;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.BodyPercentageDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.IdealBodyWeightDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.MealPlanDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.MuscleMassDialog;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementScore;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The formulas and rules that the statistics jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest extends StatisticsFixture {

    @Test
    public void bodyFatFormulasForMenAndTheirAchievementLevel() throws Exception {
        // Chest, abdominal and thigh are enough for a man's three-fold calculation, unlike the
        // triceps and suprailiac a woman's needs.
        signedUpAged("M", 36, "180", "80");
        openStatistics();
        BodyPercentageDialog dialog = openBodyFat();
        type(dialog, R.id.chestSkinFold, "15");
        type(dialog, R.id.abdominalSkinFold, "25");
        type(dialog, R.id.thighSkinFold, "20");
        // A lone "." in the weight box is refused even though every fold is filled.
        type(dialog, R.id.bodyPercentageWeight, ".");
        click(dialog, R.id.calculateBodyFat);
        assertEquals("Please input a valid weight.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.bodyPercentageWeight, "80");
        click(dialog, R.id.calculateBodyFat);
        // The seven-fold mode reuses the chest, abdominal and thigh already typed, so only four
        // more folds are entered.
        dialog.findViewById(R.id.fold7).performClick();
        type(dialog, R.id.tricepsSkinFold, "10");
        type(dialog, R.id.suprailiacSkinFold, "12");
        type(dialog, R.id.midaxillarySkinFold, "9");
        type(dialog, R.id.subscapularSkinFold, "9");
        click(dialog, R.id.calculateBodyFat);
        List<Measurement> saved = Measurement.getMeasurementsFromString((String) userDocument().getProperty("bodyFatPercentages"));
        assertEquals(18.58, saved.get(0).getPercentage(), 0.001);
        assertEquals(15.39, saved.get(1).getPercentage(), 0.001);

        back(dialog);
        // Measuring as a man sets BODY_FAT_MEN rather than the women's type.
        assertEquals(Integer.valueOf(1), score(AchievementType.BODY_FAT_MEN));
    }

    @Test
    public void backWithNothingMeasuredKeepsTheTabAndGivesNoAchievement() throws Exception {
        signedUp("F", "15", "5", "1990", "168", "62");
        openStatistics();
        // Going back straight after opening, with nothing calculated, returns to the tab with the
        // profile still shown, and no body-fat score exists at all (null, not 0).
        back(openBodyFat());
        assertEquals("62", text(tabs, R.id.savedUserWeight));
        assertNull(score(AchievementType.BODY_FAT_WOMEN));
    }

    @Test
    public void idealWeightAsksForTheWeightAndUsesTheOldestAgeGroup() throws Exception {
        // An empty profile weight leaves the weight box blank, so the dialog asks for it.
        signedUpAged("M", 70, "180", "");
        openStatistics();
        IdealBodyWeightDialog dialog = open(R.id.openIdealWeight, IdealBodyWeightDialog.class);
        type(dialog, R.id.idealBodyPercentageValue, "20");
        click(dialog, R.id.calculateIdealWeight);
        assertEquals("Please input your weight.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.idealBodyWeightValue, ".");
        click(dialog, R.id.calculateIdealWeight);
        assertEquals("Please input a valid number.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.idealBodyWeightValue, "80");
        click(dialog, R.id.calculateIdealWeight);
        // With 80 kg at 20 %, this 70-year-old man gets 75.56 and 83.66 kg as the first and fifth
        // ideal weights.
        assertEquals("75.56", text(dialog, R.id.idealBodyWeight1Value));
        assertEquals("83.66", text(dialog, R.id.idealBodyWeight5Value));
    }

    @Test
    public void mealPlanForWomenAndPreciseModeWithoutBodyFat() throws Exception {
        signedUpAged("F", 30, "168", "62");
        openStatistics();
        MealPlanDialog dialog = open(R.id.openMealPlan, MealPlanDialog.class);
        click(dialog, R.id.calculateMealPlan);
        // 1359 equals 10 × 62 + 6.25 × 168 − 5 × 30 − 161 for this woman, and the second figure is
        // 250 kcal lower, against 400 kcal for the man in the job test.
        assertEquals("1359 kcal", text(dialog, R.id.dailyEnergyIntakeValue));
        assertEquals("1109 kcal", text(dialog, R.id.dailyEnergyIntakeValue2));
        // 1359 / 3 = 453 shows as 450 per meal, and this woman gets 3 meals where the man got 4.
        assertEquals("3 meals, 450 kcal each", text(dialog, R.id.mealsValue));

        dialog.findViewById(R.id.calculationPrecise).performClick();
        // Switching to precise mode hides the first intake figure straight away.
        assertEquals(View.GONE, dialog.findViewById(R.id.dailyEnergyIntakeValue).getVisibility());
        click(dialog, R.id.calculateMealPlan);
        // Without a body fat value, precise mode refuses to calculate even though the profile
        // supplies the weight.
        assertEquals("Please input your body fat percentage.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mealPlanAsksForAWeightThatIsMissingOrNoNumber() throws Exception {
        signedUpAged("F", 30, "168", "");
        openStatistics();
        MealPlanDialog dialog = open(R.id.openMealPlan, MealPlanDialog.class);
        // Precise mode with body fat typed shows that the missing weight is still reported.
        dialog.findViewById(R.id.calculationPrecise).performClick();
        type(dialog, R.id.mealPlanBodyFatValue, "20");
        click(dialog, R.id.calculateMealPlan);
        assertEquals("Please input your weight.", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.calculationSimple).performClick();
        type(dialog, R.id.mealPlanWeightValue, ".");
        click(dialog, R.id.calculateMealPlan);
        // The failed calculation leaves the first intake figure hidden.
        assertEquals("Please input a valid number.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.dailyEnergyIntakeValue).getVisibility());
    }

    @Test
    public void muscleMassCalculatedTwiceStoresEachMeasurementOnce() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        MuscleMassDialog dialog = open(R.id.openMuscleMassGain, MuscleMassDialog.class);
        type(dialog, R.id.muscleMassGainWeight1Value, "84");
        type(dialog, R.id.muscleMassGainPercentage1Value, "22");
        type(dialog, R.id.muscleMassGainWeight2Value, "80");
        type(dialog, R.id.muscleMassGainPercentage2Value, "20");
        ((DatePicker) dialog.findViewById(R.id.muscleMassGainDate1)).updateDate(2026, 0, 10);
        ((DatePicker) dialog.findViewById(R.id.muscleMassGainDate2)).updateDate(2026, 2, 10);
        // Calculating twice with the same inputs must not add the pair again, and 84 × 0.78 =
        // 65.52 against 80 × 0.80 = 64 gives −1.52 kg.
        click(dialog, R.id.calculateMuscleMassGain);
        click(dialog, R.id.calculateMuscleMassGain);
        assertEquals("Your lean mass changed by -1.52 kg.", text(dialog, R.id.MuscleMassGainResult));
        assertEquals(2, Measurement.getMeasurementsFromString((String) userDocument().getProperty("bodyFatPercentages")).size());
    }

    @Test
    public void titanRecordsAndCalculatorsWaitForGenderAndWeight() throws Exception {
        // No gender and an empty weight: ranks need both, and the body-fat and meal-plan dialogs
        // need the gender.
        signedUp(null, "15", "5", "1990", "180", "");
        openStatistics();
        View titan = tabs.findViewById(R.id.recordsRanksGrid1);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        enter(titan.findViewWithTag("TITAN01"), "100", elsewhere);
        assertEquals("Please enter your gender and body weight first to see your ranks.", ShadowToast.getTextOfLatestToast());
        assertNull(userDocument().getProperty("maxLoads"));
        // Both dialogs are refused with the same gender toast, while the ideal-weight button
        // starts no activity at all.
        click(tabs, R.id.openBodyFatDialog);
        assertEquals("Please select your gender first.", ShadowToast.getTextOfLatestToast());
        click(tabs, R.id.openMealPlan);
        assertEquals("Please select your gender first.", ShadowToast.getTextOfLatestToast());
        click(tabs, R.id.openIdealWeight);
        assertNull(Shadows.shadowOf(tabs).getNextStartedActivity());

        tabs.findViewById(R.id.savedMale).performClick();
        enter(tabs.findViewById(R.id.savedUserWeight), "80", elsewhere);
        // An invalid "." does not overwrite the saved weight of 80.
        enter(tabs.findViewById(R.id.savedUserWeight), ".", elsewhere);
        assertEquals("80", userDocument().getProperty("weight"));
        // Once gender and weight are set, the same entry is stored, and the earlier male click is
        // saved as "M".
        enter(titan.findViewWithTag("TITAN01"), "100", elsewhere);
        assertEquals("M", userDocument().getProperty("gender"));
        assertEquals("100", ((Map<?, ?>) userDocument().getProperty("maxLoads")).get("Bench press"));
    }

    @Test
    public void timedRecordsRankTheFasterTimeHigherAndOnlyAFasterOneIsARecord() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View limitless = tabs.findViewById(R.id.recordsRanksGrid3);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        // LIMITLESS11 and LIMITLESS13 hold the minutes and seconds of the "Airbike 300" time,
        // stored together as "20:30", and LIMITLESS14 and LIMITLESS15 then show 18 and rank 3.
        key(limitless.findViewWithTag("LIMITLESS11"), "20-", elsewhere);
        enter(limitless.findViewWithTag("LIMITLESS13"), "30", elsewhere);
        assertEquals("20:30", ((Map<?, ?>) userDocument().getProperty("maxOthers")).get("Airbike 300"));
        assertEquals("18", ((TextView) limitless.findViewWithTag("LIMITLESS14")).getText().toString());
        assertEquals("3", ((TextView) limitless.findViewWithTag("LIMITLESS15")).getText().toString());

        // The toast count is taken here so the slower entry can be shown to raise no record toast.
        int toasts = ShadowToast.shownToastCount();
        enter(limitless.findViewWithTag("LIMITLESS11"), "22", elsewhere);
        // 22:30 is slower, yet it still replaces the stored time; only the toast and the RECORD
        // count leave it out.
        assertEquals("22:30", ((Map<?, ?>) userDocument().getProperty("maxOthers")).get("Airbike 300"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(Integer.valueOf(1), score(AchievementType.RECORD));
    }

    @Test
    public void airbikeTimeBoxesTakeAStrayColonAndAClearedSecondsField() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View times = tabs.findViewById(R.id.recordsEnduranceGrid1);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        // With "2:" in the first minutes box, the card shows no total even though every seconds
        // box is filled.
        enter(times.findViewWithTag("100"), "2:", elsewhere);
        enter(times.findViewWithTag("102"), "30", elsewhere);
        enter(times.findViewWithTag("110"), "3", elsewhere);
        enter(times.findViewWithTag("112"), "15", elsewhere);
        assertEquals("", ((TextView) card(times.findViewWithTag("112")).findViewById(R.id.enduranceTotalValue)).getText().toString());

        // Clearing the seconds of row 0 is saved as an empty box, and row 1 keeps its 15 after
        // reopening.
        enter(times.findViewWithTag("100"), "2", elsewhere);
        enter(times.findViewWithTag("102"), "", elsewhere);
        openStatistics();
        times = tabs.findViewById(R.id.recordsEnduranceGrid1);
        assertEquals("2", ((TextView) times.findViewWithTag("100")).getText().toString());
        assertEquals("", ((TextView) times.findViewWithTag("102")).getText().toString());
        assertEquals("15", ((TextView) times.findViewWithTag("112")).getText().toString());
    }

    @Test
    public void fillingAllFiveRecordsOfAChallengeCompletesIt() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View salvation = tabs.findViewById(R.id.recordsRanksGrid2);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        // The tag is built by string concatenation, so "SALVATION" + 0 + 1 is "SALVATION01"; the
        // loop fills rows 0 to 3 of the five.
        for (int row = 0; row < 4; row++)
            enter(salvation.findViewWithTag("SALVATION" + row + 1), "10", elsewhere);
        // Four of the five rows filled leave CHALLENGE unset.
        assertNull(score(AchievementType.CHALLENGE));
        enter(salvation.findViewWithTag("SALVATION41"), "10", elsewhere);
        assertEquals(Integer.valueOf(1), score(AchievementType.CHALLENGE));
    }

    @Test
    public void aWorseAirbikeTotalIsNoRecord() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View calories = tabs.findViewById(R.id.recordsEnduranceGrid2);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        // A lower later entry on the calorie card becomes the total while the best stays 25, and
        // the following 22 is still below 25, so RECORD stays at 1.
        enter(calories.findViewWithTag("000"), "25", elsewhere);
        enter(calories.findViewWithTag("000"), "20", elsewhere);
        View card = card(calories.findViewWithTag("000"));
        assertEquals("20", ((TextView) card.findViewById(R.id.enduranceTotalValue)).getText().toString());
        assertEquals("25", ((TextView) card.findViewById(R.id.enduranceBestValue)).getText().toString());
        enter(calories.findViewWithTag("000"), "22", elsewhere);
        assertEquals(Integer.valueOf(1), score(AchievementType.RECORD));

        // After reopening, the total reads the last entry, 22, and the best is still 25.
        openStatistics();
        card = card(tabs.findViewById(R.id.recordsEnduranceGrid2).findViewWithTag("000"));
        assertEquals("22", ((TextView) card.findViewById(R.id.enduranceTotalValue)).getText().toString());
        assertEquals("25", ((TextView) card.findViewById(R.id.enduranceBestValue)).getText().toString());
    }

    @Test
    public void aSecondRecordOnOneAirbikeCardCountsOnlyOnThatCard() throws Exception {
        signedUp("M", "15", "5", "1990", "180", "80");
        openStatistics();
        View times = tabs.findViewById(R.id.recordsEnduranceGrid1);
        View elsewhere = tabs.findViewById(R.id.savedUserHeight);
        // Card 1 gets 2:30 + 3:15 = 5:45 as one record, while card 0 gets 4:10 and then a faster
        // 3:10 as its second.
        enter(times.findViewWithTag("100"), "2", elsewhere);
        enter(times.findViewWithTag("102"), "30", elsewhere);
        enter(times.findViewWithTag("110"), "3", elsewhere);
        enter(times.findViewWithTag("112"), "15", elsewhere);
        enter(times.findViewWithTag("000"), "4", elsewhere);
        enter(times.findViewWithTag("002"), "10", elsewhere);
        enter(times.findViewWithTag("000"), "3", elsewhere);
        String comment = null;
        // The RECORD score's comment lists each card's record count as "card,count" pairs joined
        // by ";".
        for (AchievementScore score : app.pullAchievementScoresFromDB(EMAIL))
            if (score.getId() == AchievementType.RECORD.getValue())
                comment = score.getComment();
        assertEquals("50+100 kcal,1;100 kcal,2", comment);
    }
}
