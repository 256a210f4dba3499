/*
 * Runs the muscle-gain calculator screen, which is launched with a user id and that user's
 * serialised body-fat measurements as intent extras. onCreate prefills the start and end inputs
 * from the last two stored measurements and hides the result view. A click checks that all four
 * inputs are non-empty, then shows the change in lean mass. It then merges the entered start and
 * end measurements into the user's document and pushes the user data. finish returns only the
 * measurements this screen added, so the caller can learn what was stored.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MuscleMassDialog extends AppCompatActivity implements View.OnClickListener{

    ApplicationFLS application;

    /**
     * Weights and body-fat percentages for the start and end points; all four must be non-empty
     * before a calculation runs.
     */
    EditText startWeight, endWeight, startingBodyFat, endingBodyFat;
    DatePicker startDate, endDate;
    /**
     * Assigned in showFields rather than onCreate, so showFields must run before
     * calculateMuscleMass writes to it.
     */
    TextView muscleGainValue;

    String savedUserId;

    /**
     * Collects every measurement saved during this screen's lifetime, across repeated clicks, and
     * is serialised in finish.
     */
    List<Measurement> addedMeasurements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = ((ApplicationFLS) getApplication());

        Intent fragmentIntent = getIntent();
        this.savedUserId = fragmentIntent.getStringExtra("savedUserId");
        String measurements = fragmentIntent.getStringExtra("savedMeasurements");

        setContentView(R.layout.muscle_mass_dialog);

        // Get all necessary fields
        startWeight = (EditText) findViewById(R.id.muscleMassGainWeight1Value);
        startWeight.setSelectAllOnFocus(true);
        endWeight = (EditText) findViewById(R.id.muscleMassGainWeight2Value);
        endWeight.setSelectAllOnFocus(true);
        startDate = (DatePicker) findViewById(R.id.muscleMassGainDate1);
        endDate = (DatePicker) findViewById(R.id.muscleMassGainDate2);

        startingBodyFat = (EditText) findViewById(R.id.muscleMassGainPercentage1Value);
        endingBodyFat = (EditText) findViewById(R.id.muscleMassGainPercentage2Value);

        // Prefilling needs the input views found above, so it has to come after the findViewById
        // calls.
        setCurrentValues(measurements);

        // Besides hiding the result, this call sets muscleGainValue; without it the first
        // calculation would have no view to write to.
        showFields(false);

        Button submitButton = (Button) findViewById(R.id.calculateMuscleMassGain);
        submitButton.setOnClickListener(this);
    }

    /**
     * Walks the list from its end so the newest two entries fill the end and start fields,
     * assuming the list is in chronological order.
     */
    private void setCurrentValues(String measurements) {
        List<Measurement> allMeasurements = Measurement.getMeasurementsFromString(measurements);

        Measurement measurement = null;

        for (int i = allMeasurements.size() - 1; i >= 0 ; i--) {
            measurement = allMeasurements.get(i);

            // With three entries, i=2 fills the end fields from the third, then i=1 fills the
            // start fields from the second and the loop breaks; the first is ignored.
            if (i == allMeasurements.size() - 1 && allMeasurements.size() > 1) {
                endWeight.setText(measurement.getWeight().toString());
                endingBodyFat.setText(measurement.getPercentage().toString());

                Calendar date = measurement.getMeasurementDate();
                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH);
                int day = date.get(Calendar.DAY_OF_MONTH);

                endDate.init(year, month, day, null);
            } else if (i == allMeasurements.size() - 2 || allMeasurements.size() < 2) {
                startWeight.setText(measurement.getWeight().toString());
                startingBodyFat.setText(measurement.getPercentage().toString());

                Calendar date = measurement.getMeasurementDate();
                int year = date.get(Calendar.YEAR);
                int month = date.get(Calendar.MONTH);
                int day = date.get(Calendar.DAY_OF_MONTH);

                startDate.init(year, month, day, null);

                break;
            }
        }
    }

    private void showFields(boolean show) {
        int visibility;

        if (show) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // Output fields
        muscleGainValue = (TextView) findViewById(R.id.MuscleMassGainResult);
        muscleGainValue.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Checks run in order start weight, end weight, start fat, end fat, and only the first
        // empty field is reported in a toast.
        if (startWeight.getText() != null && !startWeight.getText().toString().equals("")) {
            if (endWeight.getText() != null && !endWeight.getText().toString().equals("")) {
                if (startingBodyFat.getText() != null && !startingBodyFat.getText().toString().equals("")) {
                    if (endingBodyFat.getText() != null && !endingBodyFat.getText().toString().equals("")) {
                        calculateMuscleMass();
                        showFields(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please input your ending body fat percentage.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please input your starting body fat percentage.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please input your ending weight.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please input your starting weight.", Toast.LENGTH_LONG).show();
        }
    }

    private void calculateMuscleMass() {
        // Lean mass is weight times the non-fat fraction: 80 at 20% gives 80 × 0.8 = 64.
        Double startLeanMass = (Double.parseDouble(startWeight.getText().toString()) * (1 - (Double.parseDouble(startingBodyFat.getText().toString()) / 100.0)));

        Double endLeanMass = (Double.parseDouble(endWeight.getText().toString()) * (1 - (Double.parseDouble(endingBodyFat.getText().toString()) / 100.0)));

        // Continuing the example, an end of 82 at 18% gives 67.24, so the gain is 3.24; a loss
        // comes out negative.
        Double gainResult = Common.roundTo2DecimalPlaces(endLeanMass - startLeanMass);

        // The string resource holds an XX placeholder that is replaced by the rounded gain.
        String result = getString(R.string.muscleMassGainResult).replace("XX", gainResult.toString());

        muscleGainValue.setText(result);

        saveBodyFatPercentage();
    }

    /**
     * Loads the user's document directly by id, appends the start and end measurements when they
     * are not already present, and writes the merged list back.
     */
    private void saveBodyFatPercentage() {
        Document userDocument = ((ApplicationFLS) getApplication()).getUserDatabaseInstance().getDocument(this.savedUserId);

        String savedMeasurements = (String) userDocument.getProperty("bodyFatPercentages");

        List<Measurement> allMeasurements = Measurement.getMeasurementsFromString(savedMeasurements);

        Double weight = Double.parseDouble(startWeight.getText().toString());
        Double percentage = Double.parseDouble(startingBodyFat.getText().toString());

        // Only the date part is set, so the time of day stays at the current clock time.
        Calendar date = Calendar.getInstance();
        date.set(startDate.getYear(), startDate.getMonth(), startDate.getDayOfMonth());

        Measurement newMeasurement = new Measurement(weight, percentage, date);

        // Skips an entry that isElementOf reports as already stored, so pressing the button again
        // with the same inputs adds no duplicate.
        if (!newMeasurement.isElementOf(allMeasurements)) {
            allMeasurements.add(newMeasurement);
            this.addedMeasurements.add(newMeasurement);
        }

        weight = Double.parseDouble(endWeight.getText().toString());
        percentage = Double.parseDouble(endingBodyFat.getText().toString());

        date = Calendar.getInstance();
        date.set(endDate.getYear(), endDate.getMonth(), endDate.getDayOfMonth());

        newMeasurement = new Measurement(weight, percentage, date);

        if (!newMeasurement.isElementOf(allMeasurements)) {
            allMeasurements.add(newMeasurement);
            this.addedMeasurements.add(newMeasurement);
        }

        // Made final so the anonymous updater below can capture it.
        final String finalSavedMeasurements = Measurement.parseMeasurementsToString(allMeasurements);

        try {
            userDocument.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("bodyFatPercentages", finalSavedMeasurements);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);

                    // Returning true tells Couchbase Lite to save this revision, and updated_at is
                    // set in the same revision.
                    return true;
                }
            });
            // The push only runs after a successful update; if the update throws, the stack trace
            // is printed and nothing is pushed.
            application.pushUserDataOnly(this.savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, even when nothing was added and the list is empty.
        String measurements = Measurement.parseMeasurementsToString(this.addedMeasurements);

        Intent returnIntent = new Intent();

        returnIntent.putExtra("measurements",measurements);
        this.setResult(RESULT_OK, returnIntent);
        super.finish();
    }
}
