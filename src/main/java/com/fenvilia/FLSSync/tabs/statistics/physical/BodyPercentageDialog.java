/*
 * Lets a user enter weight and skinfold thicknesses, turns them into a body fat percentage and
 * keeps the history in the user's Couchbase Lite document. The percentage comes from a 3-site or
 * 7-site density formula, chosen by a radio group and the stored gender. onCreate reads weight,
 * age, gender and user id from the launching intent, builds the form and loads existing
 * measurements from the document's bodyFatPercentages string into the adapter. A click validates
 * the fields for the selected method, computes the value, appends it to the stored list, writes
 * and pushes the document, then adds the new entry to the on-screen list. Removing a row rewrites
 * the whole string from the adapter's list, and going back returns the latest weight and body fat
 * to the caller.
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
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.WrapContentLinearLayoutManager;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.Measurement;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Expects the extras savedWeight, savedAge, savedGender and savedUserId; a gender of "F" selects
 * the female formulas and field sets, and any other value selects the male ones.
 */
public class BodyPercentageDialog extends AppCompatActivity implements View.OnClickListener {

    EditText weight;
    EditText tricepsFold;
    EditText chestFold;
    EditText midaxilliarFold;
    EditText subscapularFold;
    EditText suprailicalFold;
    EditText abdominalFold;
    EditText thighFold;
    RadioGroup skinFoldType;
    ApplicationFLS application;
    String savedWeight;
    /**
     * Defaults to 0 when the intent has no savedAge extra, which drops the age term from every
     * density formula.
     */
    Integer savedAge;
    String savedGender;
    String savedUserId;

    Database database;
    RecyclerView bodyFatRecyclerView;
    WrapContentLinearLayoutManager layoutManager;
    BodyPercentageAdapter bodyPercentageAdapter;
    List<Measurement> bodyPercentageList;

    /**
     * latestWeight and latestBodyFat are returned to the caller in onBackPressed; latestBodyFat is
     * filled by loadData and then by each successful save.
     */
    String latestWeight;
    Double latestBodyFat;
    String latestMeasurements;

    /**
     * Holds only measurements whose database update succeeded, until onClick has added them to
     * the list. A measurement is appended after doc.update returns without a
     * CouchbaseLiteException.
     */
    List<Measurement> addedMeasurements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationFLS) getApplication();

        Intent intent = getIntent();
        savedWeight = intent.getStringExtra("savedWeight");
        savedAge = intent.getIntExtra("savedAge", 0);
        savedGender = intent.getStringExtra("savedGender");
        savedUserId = intent.getStringExtra("savedUserId");

        setContentView(R.layout.body_percentage_dialog);

        weight = findViewById(R.id.bodyPercentageWeight);
        weight.setSelectAllOnFocus(true);
        tricepsFold = findViewById(R.id.tricepsSkinFold);
        tricepsFold.setSelectAllOnFocus(true);
        chestFold = findViewById(R.id.chestSkinFold);
        chestFold.setSelectAllOnFocus(true);
        midaxilliarFold = findViewById(R.id.midaxillarySkinFold);
        midaxilliarFold.setSelectAllOnFocus(true);
        subscapularFold = findViewById(R.id.subscapularSkinFold);
        subscapularFold.setSelectAllOnFocus(true);
        suprailicalFold = findViewById(R.id.suprailiacSkinFold);
        suprailicalFold.setSelectAllOnFocus(true);
        abdominalFold = findViewById(R.id.abdominalSkinFold);
        abdominalFold.setSelectAllOnFocus(true);
        thighFold = findViewById(R.id.thighSkinFold);
        thighFold.setSelectAllOnFocus(true);

        // Prefills the weight only with a non-empty value from the launching screen; otherwise the
        // field keeps its layout default.
        if (savedWeight != null && !savedWeight.equals("")) {
            weight.setText(savedWeight);
        }

        skinFoldType = findViewById(R.id.bodyFoldSwitch);
        // Only the fold3 button selects the 3-site layout; any other checked id, including -1 when
        // the group is cleared, shows the 7-site fields.
        skinFoldType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fold3) {
                    hideSkinFoldsFor3site();
                } else {
                    showSkinFoldsFor7site();
                }
            }
        });
        Button calculateBodyFat = findViewById(R.id.calculateBodyFat);
        calculateBodyFat.setOnClickListener(this);

        // Starts the form with the 3-site field set: the fields used only by 7-site are hidden
        // before any radio change happens.
        hideSkinFoldsFor3site();

        bodyFatRecyclerView = findViewById(R.id.bodyFatPercentageView);

        layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        bodyFatRecyclerView.setLayoutManager(layoutManager);
        bodyFatRecyclerView.setNestedScrollingEnabled(false);


        // Later code reads and changes the list through the adapter's bodyPercentageList field
        // rather than through this field.
        bodyPercentageList = new ArrayList<>();
        bodyPercentageAdapter = new BodyPercentageAdapter(bodyPercentageList, this);
        bodyFatRecyclerView.setAdapter(bodyPercentageAdapter);

        // A failure while loading shows a toast instead of ending the screen; the visibility check
        // below then decides from whatever the adapter holds.
        try {
            loadData();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Sync error - body fat measurements cannot be loaded from server.", Toast.LENGTH_LONG).show();
            Log.e("WorkoutSync", "Error initializing CBLite", e);
        }

        // The list view is shown only when at least one measurement is present.
        if (bodyPercentageAdapter.bodyPercentageList.isEmpty())
            showContent(false);
        else
            showContent(true);
    }

    /**
     * Checks run in order and stop at the first problem: an empty weight, then a missing skinfold
     * for the selected method, each with its own toast.
     */
    @Override
    public void onClick(View v) {
        //checking all input validations
        if (weight.getText() == null || weight.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please input your weight.", Toast.LENGTH_LONG).show();
        } else if (!checkSkinFoldFields()) {

        } else {
            // The percentage uses only the skinfold fields and savedAge; the weight is parsed
            // inside saveBodyFatPercentage, whose NumberFormatException becomes the toast below.
            Double bodyFat = calculateBodyFatPercentage();
            try {
                saveBodyFatPercentage(bodyFat);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "Please input a valid weight.", Toast.LENGTH_LONG).show();
                return;
            }
            // Set after the save call returns, including when the save itself failed, so going
            // back returns the typed weight.
            latestWeight = weight.getText() == null ? null : weight.getText().toString();
            // Holds at most the one measurement saved by this click, because saveBodyFatPercentage
            // appends only on success and the list is cleared after each pass. On a failed save
            // the loop does nothing and latestBodyFat keeps its earlier value.
            for (Measurement m : addedMeasurements) {
                latestBodyFat = m.getPercentage();
                bodyPercentageAdapter.add(m);
                bodyPercentageAdapter.notifyItemInserted(bodyPercentageAdapter.bodyPercentageList.size());
            }
            // Clearing keeps a later click from inserting the same measurement a second time.
            addedMeasurements.clear();
            showContent(!bodyPercentageAdapter.bodyPercentageList.isEmpty());
        }
    }

    //back button will also close the dialog
    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK. latestWeight stays null until a click gets past the input
        // checks, and latestBodyFat stays null until a measurement is loaded or saved.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("weight", latestWeight);
        resultIntent.putExtra("bodyFat", latestBodyFat);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    //updating database
    private void saveBodyFatPercentage(final Double bodyFat) {
        // Reads the stored list fresh from the user document rather than from the adapter. It
        // appends the new entry and writes the whole list back as one string in a single update,
        // together with the weight and an updated_at stamp.
        database = application.getUserDatabaseInstance();
        Document doc = database.getDocument(savedUserId);
        List<Measurement> oldMeasurements = Measurement.getMeasurementsFromString((String) doc.getProperty("bodyFatPercentages"));
        // A non-numeric weight throws NumberFormatException here, before anything is written, and
        // the exception reaches onClick.
        final Double weightDouble = Double.parseDouble(weight.getText() != null && !weight.getText().toString().equals("") ? weight.getText().toString() : savedWeight);
        final Measurement newMeasurement = new Measurement(weightDouble, bodyFat, Calendar.getInstance());
        oldMeasurements.add(newMeasurement);

        final String newMeasurements = Measurement.parseMeasurementsToString(oldMeasurements);

        try {
            // The updater starts from the revision's current user properties and overwrites three
            // keys, so the document's other properties are kept; returning true lets the revision
            // be saved.
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("weight", weightDouble.toString());
                    properties.put("bodyFatPercentages", newMeasurements);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

            // Pushing and recording the measurement happen only after update returns. A
            // CouchbaseLiteException skips both, prints the stack trace and leaves the on-screen
            // list unchanged.
            application.pushUserDataOnly(savedUserId);
            addedMeasurements.add(newMeasurement);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is one greater than the list index, so position 1 removes the first entry. The
     * adapter's remaining list is serialized and replaces bodyFatPercentages, keeping the stored
     * history equal to what is on screen.
     */
    public void removeMeasurement(int position) {
        bodyPercentageAdapter.bodyPercentageList.remove(position - 1);

        final String measurementString = Measurement.parseMeasurementsToString(bodyPercentageAdapter.bodyPercentageList);
        Document doc = application.getUserDatabaseInstance().getDocument(savedUserId);
        try {
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("bodyFatPercentages", measurementString);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        // Only hides the list; a list that still has entries keeps its current visibility.
        if (bodyPercentageAdapter.bodyPercentageList.isEmpty())
            showContent(false);
    }

    /**
     * Looks the user up through the application's emails view with savedUserId as the only key and
     * uses only the first row; with no row, the adapter keeps whatever it already holds. Query and
     * parsing exceptions propagate to onCreate.
     */
    protected void loadData() throws Exception {
        Query query = application.getUserEmailsView().createQuery();
        List<Object> keys = new ArrayList<Object>();
        keys.add(savedUserId);
        query.setKeys(keys);

        QueryEnumerator result = query.run();
        if (result.getCount() > 0) {
            QueryRow row = result.getRow(0);
            Document doc = row.getDocument();

            String measurementsString = (String) doc.getProperty("bodyFatPercentages");
            List<Measurement> measurements = Measurement.getMeasurementsFromString(measurementsString);

            // Cleared before refilling so that a repeated load does not duplicate entries.
            bodyPercentageAdapter.clear();
            for (Measurement m : measurements) {
                bodyPercentageAdapter.add(m);
            }

            bodyPercentageAdapter.notifyDataSetChanged();

            // Measurements are appended in save order, so the last one is the most recent and
            // becomes latestBodyFat.
            if (!measurements.isEmpty())
                latestBodyFat = measurements.get(measurements.size() - 1).getPercentage();
        }
    }


    /**
     * Converts summed skinfolds (whole numbers from the fields) and age into body density, then
     * density into a percentage. Example for a female on 3-site with sum 60 and age 30: density is
     * 1.0994921 - 0.059574 + 0.00828 - 0.004176 = 1.0440221. Then 4.96 / 1.0440221 - 4.51 =
     * 0.240857, which is 24.09 after rounding.
     */
    private Double calculateBodyFatPercentage() {
        Double bodyFatPercentage;
        // The 3-site branch parses only the three folds that checkSkinFoldFields requires for the
        // stored gender: triceps, suprailiac and thigh for "F", and chest, abdominal and thigh
        // otherwise.
        if (skinFoldType.getCheckedRadioButtonId() == R.id.fold3) {
            Integer thigh = Integer.parseInt(thighFold.getText().toString());
            Double result;
            Integer sumOfSkinFolds;
            if (savedGender.equals("F")) {
                //formula for female users (3-site skinfold)
                Integer triceps = Integer.parseInt(tricepsFold.getText().toString());
                Integer suprailical = Integer.parseInt(suprailicalFold.getText().toString());

                sumOfSkinFolds = triceps + suprailical + thigh;
                // The coefficient is multiplied first, so the squared sum is computed in double
                // and cannot overflow int.
                Double bodyDencity = 1.0994921 - 0.0009929 * sumOfSkinFolds + 0.0000023 * sumOfSkinFolds * sumOfSkinFolds - 0.0001392 * savedAge;
                result = 4.96 / bodyDencity - 4.51;
            } else {
                //formula for male users (3-site skinfold)
                Integer chest = Integer.parseInt(chestFold.getText().toString());
                Integer abdominal = Integer.parseInt(abdominalFold.getText().toString());

                sumOfSkinFolds = chest + abdominal + thigh;
                Double bodyDencity = 1.10938 - 0.0008267 * sumOfSkinFolds + 0.0000016 * sumOfSkinFolds * sumOfSkinFolds - 0.0002574 * savedAge;
                result = 4.96 / bodyDencity - 4.51;
            }
            // result is a fraction. Multiplying by 100 gives a percentage and by another 100 keeps
            // two decimals. For example, 0.240857 becomes 2408.57, rounds to 2409 and is stored as
            // 24.09.
            bodyFatPercentage = Math.round(result * 100 * 100) / 100.0;
        } else {
            // The 7-site branch parses all seven folds for either gender; only the density
            // coefficients and the final constants differ.
            Integer triceps = Integer.parseInt(tricepsFold.getText().toString());
            Integer suprailical = Integer.parseInt(suprailicalFold.getText().toString());
            Integer thigh = Integer.parseInt(thighFold.getText().toString());
            Integer chest = Integer.parseInt(chestFold.getText().toString());
            Integer abdominal = Integer.parseInt(abdominalFold.getText().toString());
            Integer midaxillar = Integer.parseInt(midaxilliarFold.getText().toString());
            Integer subscapular = Integer.parseInt(subscapularFold.getText().toString());
            Integer sumOfSkinFolds = triceps + suprailical + thigh + chest + abdominal + midaxillar + subscapular;
            if (savedGender.equals("F")) {
                //formula for female users (7-site skinfold)
                Double bodyDencity = 1.097 - 0.00046971 * sumOfSkinFolds + 0.00000056 * sumOfSkinFolds * sumOfSkinFolds - 0.00012828 * savedAge;
                bodyFatPercentage = Math.round((4.96 / bodyDencity - 4.51) * 100 * 100) / 100.0;
            } else {
                //formula for male users (7-site skinfold)
                Double bodyDencity = 1.112 - 0.00043499 * sumOfSkinFolds + 0.00000055 * sumOfSkinFolds * sumOfSkinFolds - 0.00028826 * savedAge;
                // This branch uses 4.95 and 4.5 where the others use 4.96 and 4.51. Example: a sum
                // of 100 and age 30 give a density of 1.112 - 0.043499 + 0.0055 - 0.0086478 =
                // 1.0653532, then 4.95 / 1.0653532 - 4.5 = 0.146346, which is stored as 14.63.
                bodyFatPercentage = Math.round((4.95 / bodyDencity - 4.5) * 100 * 100) / 100.0;
            }
        }
        return bodyFatPercentage;
    }

    /**
     * Checks only the fields that calculateBodyFatPercentage will parse for the selected method
     * and gender. It stops at the first empty one with a toast naming it and returns false. Only
     * emptiness is checked here.
     */
    private boolean checkSkinFoldFields() {
        if (skinFoldType.getCheckedRadioButtonId() == R.id.fold3) {
            if (savedGender.equals("F")) {
                if (tricepsFold.getText() == null || tricepsFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for triceps skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (suprailicalFold.getText() == null || suprailicalFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for suprailical skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (thighFold.getText() == null || thighFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for thigh skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                if (chestFold.getText() == null || chestFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for chest skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (abdominalFold.getText() == null || abdominalFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for abdominal skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (thighFold.getText() == null || thighFold.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please input value for thigh skin fold.", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else {
            if (tricepsFold.getText() == null || tricepsFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for triceps skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (suprailicalFold.getText() == null || suprailicalFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for suprailical skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (thighFold.getText() == null || thighFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for thigh skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (chestFold.getText() == null || chestFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for chest skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (abdominalFold.getText() == null || abdominalFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for abdominal skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (midaxilliarFold.getText() == null || midaxilliarFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for midaxilliar skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }

            if (subscapularFold.getText() == null || subscapularFold.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please input value for subscapular skin fold.", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void hideSkinFoldsFor3site() {
        changeSkinFoldsVisibility(false);
    }

    private void showSkinFoldsFor7site() {
        changeSkinFoldsVisibility(true);
    }


    /**
     * Thigh is never touched because every method and gender uses it. With false, it hides the
     * midaxillary and subscapular fields and the two folds the stored gender's 3-site formula does
     * not read, each together with its label; with true, it shows them again.
     */
    private void changeSkinFoldsVisibility(boolean showSkinFolds) {
        int visibility = (showSkinFolds ? View.VISIBLE : View.GONE);
        if (savedGender.equals("F")) {//chest and abdomen are only used in 7-site
            chestFold.setVisibility(visibility);
            TextView chestFoldText = findViewById(R.id.chestSkinFoldText);
            chestFoldText.setVisibility(visibility);
            abdominalFold.setVisibility(visibility);
            TextView abdominalFoldText = findViewById(R.id.abdominalSkinFoldText);
            abdominalFoldText.setVisibility(visibility);
        } else { //triceps and suprailiac are only used in 7-site
            tricepsFold.setVisibility(visibility);
            TextView tricepsFoldText = findViewById(R.id.tricepsSkinFoldText);
            tricepsFoldText.setVisibility(visibility);
            suprailicalFold.setVisibility(visibility);
            TextView suprailicalFoldText = findViewById(R.id.suprailiacSkinFoldText);
            suprailicalFoldText.setVisibility(visibility);
        }
        midaxilliarFold.setVisibility(visibility);
        TextView midaxillarFoldText = findViewById(R.id.midaxillarySkinFoldText);
        midaxillarFoldText.setVisibility(visibility);
        subscapularFold.setVisibility(visibility);
        TextView subscapularFoldText = findViewById(R.id.subscapularSkinFoldText);
        subscapularFoldText.setVisibility(visibility);
    }

    /**
     * Only the list's visibility changes; the input form stays as it is.
     */
    public void showContent(boolean showContent) {
        int visibility = (showContent ? View.VISIBLE : View.GONE);
        bodyFatRecyclerView.setVisibility(visibility);
    }
}
