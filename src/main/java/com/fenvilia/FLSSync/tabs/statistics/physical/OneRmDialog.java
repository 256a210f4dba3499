/*
 * Computes an estimated one-repetition maximum from a lifted weight and a repetition count chosen
 * from 1 to 12. The weight unit chosen from a kilogram/pound dropdown is only appended to the
 * output as a label, with no conversion. The result text stays hidden until the first valid
 * calculation.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.List;

public class OneRmDialog extends AppCompatActivity implements View.OnClickListener{

    EditText weight;
    Spinner unit;
    Spinner repetitions;
    TextView oneRmResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_rm_dialog);

        // Get all necessary fields
        weight = findViewById(R.id.oneRmWeightValue);
        unit = findViewById(R.id.oneRmWeightUnit);
        repetitions = findViewById(R.id.oneRmRepetitionsValue);
        oneRmResult = findViewById(R.id.oneRmResultText);

        showFields(false);
        setupDropDowns();

        Button submitButton = findViewById(R.id.calculateOneRm);
        submitButton.setOnClickListener(this);
    }

    /**
     * Both spinners use the platform's simple item layouts and start on their first entry, which
     * is kilograms and one repetition.
     */
    private void setupDropDowns() {
        // Weight unit
        List<String> units = new ArrayList<>();
        units.add(getString(R.string.weightUnitKg));
        units.add(getString(R.string.weightUnitLbs));

        // Number repetitions
        List<String> repetitionList = createRepetitionList();

        ArrayAdapter<String> unitDataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_item, units);
        ArrayAdapter<String> repetitionDataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_spinner_item, repetitionList);

        // Drop down layout style - list view with radio button
        unitDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repetitionDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        unit.setAdapter(unitDataAdapter);
        repetitions.setAdapter(repetitionDataAdapter);
    }

    /**
     * Builds the strings "1" to "12"; calculateOneRM parses the selected one back into an integer.
     */
    private List<String> createRepetitionList() {
        List<String> repetitionList = new ArrayList<>();

        for (Integer i = 1; i <= 12; i++) {
            repetitionList.add(i + "");
        }

        return repetitionList;
    }

    /**
     * Looks the result view up again into a local variable that shadows the oneRmResult field;
     * both point to the same view.
     */
    private void showFields(boolean show) {
        int visibility;

        if (show) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // Output fields
        TextView oneRmResult = (TextView) findViewById(R.id.oneRmResultText);

        oneRmResult.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Only emptiness is checked here; the repetition spinner always has a selection, so it
        // needs no check.
        if (weight.getText() != null && !weight.getText().toString().equals("")) {
            calculateOneRM();
            showFields(true);
        } else {
            Toast.makeText(getApplicationContext(), "Please input lifted weight.", Toast.LENGTH_LONG).show();
        }
    }

    private void calculateOneRM() {
        Integer reps = Integer.parseInt(repetitions.getSelectedItem().toString());
        Double weightValue = Double.parseDouble(weight.getText().toString());
        String weightUnit = unit.getSelectedItem().toString();

        // Estimate is weight × 36 / (37 − reps): 100 at 5 reps gives 3600 / 32 = 112.5, and 1 rep
        // returns the lifted weight itself. Because reps never exceeds 12, the divisor stays
        // between 25 and 36.
        Double result = Common.roundTo2DecimalPlaces((weightValue * 36.0) / (37 - reps));

        oneRmResult.setText(getString(R.string.oneRmResult) + " " + result + " " + weightUnit);
    }
}
