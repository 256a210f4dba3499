/*
 * Collects the user's weight or body fat percentage and turns them into a meal plan. It uses the
 * height, age, gender and stored values passed in by the launching intent. A click on the
 * calculate button validates the inputs, then calls calculateMealPlan, which fills three shared
 * result fields; showFields reveals them and showData prints one pair of values. Changing the
 * calculation mode swaps the input rows and, once results exist, recomputes them. Changing the
 * goal only picks which pair of stored results is shown.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;

/**
 * Activity that calculates daily energy intake, macronutrients and meals for the user.
 *
 */
public class MealPlanDialog extends AppCompatActivity implements View.OnClickListener {
    /**
     * Text saved by user.
     */
    String savedWeight;
    String savedHeight;
    String savedGender;
    String savedUserId;
    Integer savedAge;

    /**
     * Body fat passed by the caller; 0 stands for "no measurement", so the body fat field is left
     * empty and precise mode cannot fall back to it.
     */
    Double lastPercentage;

    RadioGroup calculationType;
    EditText weight;
    EditText bodyFatPercentage;
    RadioGroup goalType;

    /**
     * Four intakes in fixed order: maintenance, maintenance minus deficit, weight-based,
     * maintenance times 1.2. It stays null until the first successful calculation, and recalculate
     * and showData use that null to skip work.
     */
    ArrayList<Integer> dailyEnergyIntake;
    /**
     * Parallel lists indexed like dailyEnergyIntake: first holds meal counts, second holds kcal
     * per meal.
     */
    Pair<ArrayList<Integer>, ArrayList<Integer>> dailyMeals;
    /**
     * Four rows of protein, fat and carb grams, row i derived from dailyEnergyIntake entry i.
     */
    Integer[][] macroNutrients;

    /**
     * Sets up the text fields based on what have been saved.
     *
     * @param savedInstanceState Saved stated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        savedWeight = intent.getStringExtra("savedWeight");
        savedHeight = intent.getStringExtra("savedHeight");
        // A missing age reads as 0, which in simple mode drops the age term from the formula.
        savedAge = intent.getIntExtra("savedAge", 0);
        savedGender = intent.getStringExtra("savedGender");
        savedUserId = intent.getStringExtra("savedUserId");
        lastPercentage = intent.getDoubleExtra("lastPercentage", 0.);

        setContentView(R.layout.meal_plan_dialog);

        weight = findViewById(R.id.mealPlanWeightValue);
        weight.setSelectAllOnFocus(true);

        bodyFatPercentage = findViewById(R.id.mealPlanBodyFatValue);
        bodyFatPercentage.setSelectAllOnFocus(true);

        if (savedWeight != null && !savedWeight.equals("")) {
            weight.setText(savedWeight);
        }

        if (!lastPercentage.equals(0.)) {
            bodyFatPercentage.setText(lastPercentage.toString());
        }

        calculationType = findViewById(R.id.calculationTypeSwitch);
        // Switching mode shows only the matching input row and refreshes results that are already
        // on screen.
        calculationType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.calculationSimple) {
                    showSimpleFields(true);
                    showPreciseFields(false);

                    recalculate(true);
                }
                else {
                    showSimpleFields(false);
                    showPreciseFields(true);

                    recalculate(false);
                }
            }
        });

        goalType = findViewById(R.id.calculationGoalSwitch);
        goalType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // No recalculation is needed here, because all four intakes already exist and the
                // goal only selects which two are displayed.
                showData();
            }
        });

        // Results stay hidden until a calculation succeeds in onClick.
        showFields(false);
        showSimpleFields(true);
        showPreciseFields(false);

        Button calculateMealPlan = findViewById(R.id.calculateMealPlan);
        calculateMealPlan.setOnClickListener(this);
    }

    /**
     * Does nothing until a first calculation has filled dailyEnergyIntake. Empty inputs fall back
     * to the values passed in by the caller. In precise mode, a missing weight or body fat hides
     * the results instead of keeping stale ones.
     */
    private void recalculate(boolean simple) {
        if (dailyEnergyIntake != null) {
            if (simple) {
                String recalculateWeight = (weight.getText() == null || weight.getText().toString().equals("")) ? savedWeight : weight.getText().toString();
                if (recalculateWeight != null && !recalculateWeight.equals("")) {
                    calculateMealPlan();
                    showData();
                }
            }
            else {
                Double recalculateBodyFat = (bodyFatPercentage.getText() == null || bodyFatPercentage.getText().toString().equals("")) ? lastPercentage : Double.parseDouble(bodyFatPercentage.getText().toString());
                String recalculateWeight = (weight.getText() == null || weight.getText().toString().equals("")) ? savedWeight : weight.getText().toString();
                // A body fat of 0, or no weight, hides the results instead of computing a zero-fat
                // estimate or failing on the missing weight.
                if (recalculateBodyFat == null || recalculateBodyFat.equals(0.) || recalculateWeight == null || recalculateWeight.equals("")) {
                    showFields(false);
                }
                else {
                    calculateMealPlan();
                    showData();
                }
            }
        }
    }

    private void showData() {
        int index = 0;
        // The fat-loss goal shows entries 0 and 1, and any other goal shows entries 2 and 3. For
        // example, with intakes [1320, 1070, 2100, 1584], fat loss shows 1320 and 1070 kcal.
        if (goalType.getCheckedRadioButtonId() != R.id.calculationFatLoss) {
            index = 2;
        }

        if (dailyEnergyIntake != null) {
            String energyOne;
            String energyTwo;

            energyOne = dailyEnergyIntake.get(index + 0).toString() + " kcal";
            energyTwo = dailyEnergyIntake.get(index + 1).toString() + " kcal";

            TextView dailyEnergyIntakeValue = findViewById(R.id.dailyEnergyIntakeValue);
            TextView dailyEnergyIntakeValue2 = findViewById(R.id.dailyEnergyIntakeValue2);

            dailyEnergyIntakeValue.setText(energyOne);
            dailyEnergyIntakeValue2.setText(energyTwo);
        }
        if (macroNutrients != null) {
            String macrosOne;
            String macrosTwo;

            macrosOne = macroNutrients[index + 0][0] + "g proteins, " + macroNutrients[index + 0][1] + "g fats, " + macroNutrients[index + 0][2] + "g carbs";
            macrosTwo = macroNutrients[index + 1][0] + "g proteins, " + macroNutrients[index + 1][1] + "g fats, " + macroNutrients[index + 1][2] + "g carbs";

            TextView macrosValue = findViewById(R.id.macroNutrientsValue);
            TextView macrosValue2 = findViewById(R.id.macroNutrientsValue2);

            macrosValue.setText(macrosOne);
            macrosValue2.setText(macrosTwo);
        }
        if (dailyMeals != null) {
            String mealsOne;
            String mealsTwo;

            mealsOne = dailyMeals.first.get(index + 0).toString() + " meals, " + dailyMeals.second.get(index + 0).toString() + " kcal each";
            mealsTwo = dailyMeals.first.get(index + 1).toString() + " meals, " + dailyMeals.second.get(index + 1).toString() + " kcal each";

            TextView mealsValue = findViewById(R.id.mealsValue);
            TextView mealsValue2 = findViewById(R.id.mealsValue2);

            mealsValue.setText(mealsOne);
            mealsValue2.setText(mealsTwo);
        }
    }
    /**
     * Toggles the weight input row; GONE removes it from the layout rather than just hiding it.
     */
    private void showSimpleFields(boolean indicator) {
        int visibilityIndicator = (indicator) ? View.VISIBLE : View.GONE;

        TextView mealPlanWeightLabel = findViewById(R.id.mealPlanWeightLabel);

        TextView mealPlanWeightUnit = findViewById(R.id.mealPlanWeightUnit);
        mealPlanWeightUnit.setVisibility(visibilityIndicator);
        mealPlanWeightLabel.setVisibility(visibilityIndicator);
        weight.setVisibility(visibilityIndicator);
    }
    /**
     * Toggles the body fat input row, the counterpart of showSimpleFields.
     */
    private void showPreciseFields(boolean indicator) {
        int visibilityIndicator = (indicator) ? View.VISIBLE : View.GONE;

        TextView mealPlanBodyFatLabel = findViewById(R.id.mealPlanBodyFatLabel);

        TextView mealPlanBodyFatUnit = findViewById(R.id.mealPlanBodyFatUnit);
        mealPlanBodyFatUnit.setVisibility(visibilityIndicator);
        mealPlanBodyFatLabel.setVisibility(visibilityIndicator);
        bodyFatPercentage.setVisibility(visibilityIndicator);
    }
    /**
     * Shows or hides the whole results block, meaning both column titles and every label/value
     * pair.
     */
    private void showFields(boolean indicator) {
        int visibilityIndicator = (indicator) ? View.VISIBLE : View.GONE;

        TextView trainingDayTitle = findViewById(R.id.trainingDayTitle);
        trainingDayTitle.setVisibility(visibilityIndicator);
        TextView nonTrainingDayTitle = findViewById(R.id.nonTrainingDayTitle);
        nonTrainingDayTitle.setVisibility(visibilityIndicator);

        TextView dailyEnergyIntakeLabel = findViewById(R.id.dailyEnergyIntakeLabel);
        TextView dailyEnergyIntakeLabel2 = findViewById(R.id.dailyEnergyIntakeLabel2);
        TextView dailyEnergyIntakeValue = findViewById(R.id.dailyEnergyIntakeValue);
        TextView dailyEnergyIntakeValue2 = findViewById(R.id.dailyEnergyIntakeValue2);
        dailyEnergyIntakeLabel.setVisibility(visibilityIndicator);
        dailyEnergyIntakeLabel2.setVisibility(visibilityIndicator);
        dailyEnergyIntakeValue.setVisibility(visibilityIndicator);
        dailyEnergyIntakeValue2.setVisibility(visibilityIndicator);

        TextView macroNutrientsLabel = findViewById(R.id.macroNutrientsLabel);
        TextView macroNutrientsLabel2 = findViewById(R.id.macroNutrientsLabel2);
        TextView macroNutrientsValue = findViewById(R.id.macroNutrientsValue);
        TextView macroNutrientsValue2 = findViewById(R.id.macroNutrientsValue2);
        macroNutrientsLabel.setVisibility(visibilityIndicator);
        macroNutrientsLabel2.setVisibility(visibilityIndicator);
        macroNutrientsValue.setVisibility(visibilityIndicator);
        macroNutrientsValue2.setVisibility(visibilityIndicator);

        TextView mealsLabel = findViewById(R.id.mealsLabel);
        TextView mealsLabel2 = findViewById(R.id.mealsLabel2);
        TextView mealsValue = findViewById(R.id.mealsValue);
        TextView mealsValue2 = findViewById(R.id.mealsValue2);
        mealsLabel.setVisibility(visibilityIndicator);
        mealsLabel2.setVisibility(visibilityIndicator);
        mealsValue.setVisibility(visibilityIndicator);
        mealsValue2.setVisibility(visibilityIndicator);
    }

    @Override
    public void onClick(View v) {
        // Only the input belonging to the selected mode is required. The other one may stay empty,
        // except that precise mode still needs a weight, typed or passed in by the caller.
        if ((calculationType.getCheckedRadioButtonId() == R.id.calculationSimple || savedWeight == null || savedWeight.equals("")) && (weight.getText() == null || weight.getText().toString().equals(""))) {
            Toast.makeText(getApplicationContext(), "Please input your weight.", Toast.LENGTH_LONG).show();
        }
        else {
            if (calculationType.getCheckedRadioButtonId() == R.id.calculationPrecise && (bodyFatPercentage.getText() == null || bodyFatPercentage.getText().toString().equals(""))) {
                Toast.makeText(getApplicationContext(), "Please input your body fat percentage.", Toast.LENGTH_LONG).show();
            }
            else {
                // Parsing happens inside the calculation, so a non-numeric entry only shows a
                // toast and leaves the previous results unchanged.
                try {
                    calculateMealPlan();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Please input a valid number.", Toast.LENGTH_LONG).show();
                    return;
                }

                showFields(true);
                showData();
            }
        }
    }

    /**
     * The order matters: the basal value feeds the intake list, and meals and macros are both
     * derived from that list.
     */
    private void calculateMealPlan() {
        boolean simple = (calculationType.getCheckedRadioButtonId() == R.id.calculationSimple);

        Integer rmr = calculateBasalEnergy(simple);
        dailyEnergyIntake = calculateDailyEnergyIntake(rmr);
        dailyMeals = calculateDailyMeals(dailyEnergyIntake);
        macroNutrients = calculateMacronutrients(dailyEnergyIntake);
    }

    private ArrayList<Integer> calculateDailyEnergyIntake(Integer rmr) {
        ArrayList<Integer> resultingRDEI = new ArrayList<>();

        int maintenanceEnergyIntake = rmr;
        int fatLossDeficit;

        // Any gender value other than "F" gets the 400 kcal deficit.
        fatLossDeficit = (savedGender.equals("F")) ? 250 : 400;

        // The typed weight wins over the saved one; a weight of 70 gives 2450.
        Double hypertrophyEnergyIntake = Double.parseDouble((weight.getText() != null && !weight.getText().toString().equals("")) ? weight.getText().toString() : savedWeight)
                * 35;

        // The product is truncated by intValue, for example 1320 * 1.2 = 1584.0 becomes 1584.
        Double higherEnergyIntake = (maintenanceEnergyIntake * 1.2);

        resultingRDEI.add(maintenanceEnergyIntake);
        resultingRDEI.add(maintenanceEnergyIntake - fatLossDeficit);
        resultingRDEI.add(hypertrophyEnergyIntake.intValue());
        resultingRDEI.add(higherEnergyIntake.intValue());

        return resultingRDEI;
    }

    /**
     * Each intake gets a meal count and kcal per meal. For example, 1070 becomes 3 meals, and 1070
     * / 3 = 356 is floored to 350.
     */
    private Pair<ArrayList<Integer>, ArrayList<Integer>> calculateDailyMeals(ArrayList<Integer> rdei) {
        ArrayList<Integer> numberOfMeals = new ArrayList<>();
        ArrayList<Integer> mealKcal = new ArrayList<>();

        for (int i = 0; i < rdei.size(); i++) {
            numberOfMeals.add(getNumberOfMeals(rdei.get(i)));
        }

        for (int i = 0; i < rdei.size(); i++) {
            // getNumberOfMeals never returns less than 3, so the division below cannot be by zero.
            Integer mealCount = (numberOfMeals.get(i));
            // kcal per meal, rounded down to a multiple of 10
            Integer resultingKcal = (rdei.get(i) / mealCount) / 10 * 10;

            mealKcal.add(resultingKcal);
        }

        return new Pair<>(numberOfMeals, mealKcal);
    }

    /**
     * Each row's ratio is normalised to fractions that sum to about 1. The intake is split so that
     * the grams times kcal per gram add back to it.
     */
    private Integer[][] calculateMacronutrients(ArrayList<Integer> rdei) {
        Double[][] scalingRmr = new Double[4][3];
        Double[][] scalingRmrCalculated = new Double[4][3];
        Double[] scalingRmrCoefficient = new Double[4];
        Integer[][] macrosGrams = new Integer[4][3];

        // protein : fat : carbs ratios
        scalingRmr[0] = new Double[] {2., 1.25, 1.};
        scalingRmr[1] = new Double[] {2., 0.95, 0.625};
        scalingRmr[2] = new Double[] {3., 1.5, 2.5};
        scalingRmr[3] = new Double[] {2.5, 1.25, 1.5};

        // Row i of the ratio table must line up with intake entry i, since index 0/1 and 2/3 are
        // shown together by showData.
        for (int i = 0; i < 4; i++) {
            Double sum = scalingRmr[i][0] + scalingRmr[i][1] + scalingRmr[i][2];
            for (int j = 0; j < 3; j++) {
                scalingRmrCalculated[i][j] = Common.roundTo3DecimalPlaces(scalingRmr[i][j] / sum);
            }
            // 4 kcal per gram of protein and carbs, 9 kcal per gram of fat
            scalingRmrCoefficient[i] = rdei.get(i) / (4 * (scalingRmrCalculated[i][0] + scalingRmrCalculated[i][2]) + 9 * (scalingRmrCalculated[i][1]));

            for (int j = 0; j < 3; j++) {
                // With 2000 kcal and row 0, the fractions are about 0.471, 0.294 and 0.235. The
                // coefficient is 2000 / (4*0.706 + 9*0.294) ≈ 365.6, giving 172 g protein, 107 g
                // fat and 86 g carbs (≈1995 kcal after truncation).
                macrosGrams[i][j] = (int) (scalingRmrCoefficient[i] * scalingRmrCalculated[i][j]);
            }
        }

        return macrosGrams;
    }



    /**
     * Simple mode uses height, weight, age and gender. Precise mode uses fat-free mass, with the
     * typed body fat winning over lastPercentage.
     */
    private Integer calculateBasalEnergy(boolean simple) {
        Double weightVal = Double.parseDouble((weight.getText() != null && !weight.getText().toString().equals("")) ? weight.getText().toString() : savedWeight);
        Integer rmr;

        if (simple) {
            int genderCoefficient = (savedGender.equals("F")) ? -161 : 5;

            Double heightVal = Double.parseDouble(savedHeight);
            // For a female aged 30, height 165 and weight 60: 1031.25 + 600 - 150 - 161 = 1320.25,
            // truncated to 1320.
            rmr = (int) (heightVal * 6.25 + weightVal * 10 - savedAge * 5 + genderCoefficient);
        }
        else {
            Double bodyFatPercentageVal = (bodyFatPercentage.getText() != null && !bodyFatPercentage.getText().toString().equals("")) ? Double.parseDouble(bodyFatPercentage.getText().toString()) : lastPercentage;
            // Weight 80 with 20% body fat gives fat-free mass 64, so 21.6 * 64 + 370 = 1752.4,
            // truncated to 1752.
            Double fatFreeMass = (weightVal * (1 - bodyFatPercentageVal / 100));
            rmr = (int) ((21.6 * fatFreeMass) + 370);
        }

        return rmr;
    }

    /**
     * Calculates number of meals, based on (recommended) daily kcal
     * intake.
     *
     * @param kcal Recommended daily intake in kcal
     * @return Number of meals
     */
    private Integer getNumberOfMeals(Integer kcal) {
        Integer numberOfMeals;

        // The bands are half-open: 1499 gives 3 meals, 1500 gives 4, and 3000 or more gives 7.
        if (kcal < 1500) {
            numberOfMeals = 3;
        }
        else if (kcal >= 1500 && kcal < 2000) {
            numberOfMeals = 4;
        }
        else if (kcal >= 2000 && kcal < 2500) {
            numberOfMeals = 5;
        }
        else if (kcal >= 2500 && kcal < 3000) {
            numberOfMeals = 6;
        }
        else {
            numberOfMeals = 7;
        }

        return numberOfMeals;
    }
}
