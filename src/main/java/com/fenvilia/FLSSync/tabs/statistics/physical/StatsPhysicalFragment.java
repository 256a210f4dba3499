/*
 * Shows and edits one user's body characteristics (birth date, height, weight, gender, height and
 * weight units) kept in a Couchbase Lite user document, along with a read-only summary of training
 * totals, and hosts the child fragments for calculators and records. onCreateView finds the views,
 * sets up the unit spinners and listeners, and then calls readUserFromDb, which pulls and
 * reconciles the document before filling every field. Edits are written one field at a time by
 * saveChanges on focus loss, key presses and radio changes, and together by saveAllUserData in
 * onStop. Each write goes through a DocumentUpdater that stamps updated_at, followed by a push of
 * the user data. The cached field values (birthDay, height, the static gender and weight, and so
 * on) are the baseline each save compares against, so only text that differs is written.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.StatisticsData;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the shared focus and key listener for the text fields, so one onFocusChange and one
 * onKey handler serve all of them and branch on the view id inside saveChanges.
 */
public class StatsPhysicalFragment extends Fragment implements View.OnFocusChangeListener, View.OnKeyListener{

    /**
     * Static, so every instance shares them and other classes can read them. readUserFromDb and
     * saveChanges set them, gender holds "M" or "F" as the radio handling expects, and weight
     * holds the stored text with any comma already turned into a dot.
     */
    public static String gender;
    public static String weight;
    /**
     * Id of the user document, read from the "userData" preferences in readUserFromDb. Every later
     * read and write opens the document by this id, so it must be loaded before any save runs.
     */
    String savedUserId;
    /**
     * Last values read from or written to the document. The save methods compare the edited text
     * against these to decide whether a write is needed.
     */
    String email;
    String birthDay;
    String birthMonth;
    String birthYear;
    String height;

    TextView allReps;
    TextView allSeries;
    TextView allWorkouts;
    TextView overallTrainingTime;
    TextView overallWork;


    Double latestBodyFat;

    EditText userDayView;
    EditText userMonthView;
    EditText userYearView;
    EditText userHeightView;
    EditText userWeightView;

    RadioGroup radioGenderGroup;
    /**
     * Starts out null. The radio listener sets it to true before calling saveChanges, and the
     * updater's gender branch, which only that listener reaches, reads it.
     */
    Boolean genderChanged;

    ImageButton showMoreCharacteristics;
    LinearLayout bodyCharacteristicCollapsible;
    GridLayout bodyCharacteristicGrid;

    ImageButton showMoreStatisticsSummary;
    LinearLayout statisticsSummaryCollapsible;
    GridLayout statisticsSummaryGrid;

    ImageButton showMoreCalculators;
    LinearLayout calculatorsCollapsible;
    GridLayout calculatorsGrid;

    Database database;
    ApplicationFLS application;

    Spinner userHeightUnitSpinner;
    Spinner userWeightUnitSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here, and not only in onActivityCreated, because readUserFromDb further down needs
        // the application before onActivityCreated runs.
        application = (ApplicationFLS) getActivity().getApplication();

        View view = inflater.inflate(R.layout.stats_physical, container, false);

        userDayView = (EditText) view.findViewById(R.id.savedUserDay);
        userMonthView = (EditText) view.findViewById(R.id.savedUserMonth);
        userYearView = (EditText) view.findViewById(R.id.savedUserYear);
        userHeightView = (EditText) view.findViewById(R.id.savedUserHeight);
        userWeightView = (EditText) view.findViewById(R.id.savedUserWeight);
        radioGenderGroup = (RadioGroup) view.findViewById(R.id.radioGender);

        showMoreCharacteristics = (ImageButton)view.findViewById(R.id.showMoreCharacteristics);
        showMoreStatisticsSummary = (ImageButton)view.findViewById(R.id.showMoreStatisticsSummary);
        showMoreCalculators = (ImageButton) view.findViewById(R.id.showMoreCalculators);

        bodyCharacteristicGrid = (GridLayout)view.findViewById(R.id.bodyCharacteristicGrid);
        statisticsSummaryGrid = (GridLayout)view.findViewById(R.id.statisticsSummaryGrid);
        calculatorsGrid = (GridLayout) view.findViewById(R.id.calculatorsGrid);

        bodyCharacteristicCollapsible = (LinearLayout)view.findViewById(R.id.bodyCharacteristicCollapsible);
        statisticsSummaryCollapsible = (LinearLayout)view.findViewById(R.id.statisticsSummaryCollapsible);
        calculatorsCollapsible = (LinearLayout) view.findViewById(R.id.calculatorsCollapsible);
        calculatorsGrid = (GridLayout) view.findViewById(R.id.calculatorsGrid);

        // focus listeners for body characteristics
        userDayView.setOnFocusChangeListener(this);
        userMonthView.setOnFocusChangeListener(this);
        userYearView.setOnFocusChangeListener(this);
        userHeightView.setOnFocusChangeListener(this);
        userWeightView.setOnFocusChangeListener(this);

        // Must run before readUserFromDb, because that method calls setSelection on these spinners
        // and needs their adapters already in place.
        setupUnits(view);

        // radioGender change listener
        radioGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag must be set before saveChanges, since the updater writes gender only
                // when it is true. The check() call made during loading also fires this listener,
                // but saveChanges then finds the value equal to the loaded gender and writes
                // nothing.
                genderChanged = true;
                saveChanges(group, checkedId);
            }
        });

        // click listeners for collapsibles
        bodyCharacteristicCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseBodyCharacteristics();
            }
        });

        showMoreCharacteristics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseBodyCharacteristics();
            }
        });

        statisticsSummaryCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseStatisticsSummary();
            }
        });

        showMoreStatisticsSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseStatisticsSummary();
            }
        });

        calculatorsCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseCalculatorsSummary();
            }
        });

        showMoreCalculators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCollapseCalculatorsSummary();
            }
        });

        // statistics summary views
        allReps = (TextView) view.findViewById(R.id.allRepsValue);
        allSeries = (TextView) view.findViewById(R.id.allSeriesValue);
        allWorkouts = (TextView) view.findViewById(R.id.allWorkoutsValue);
        overallTrainingTime = (TextView) view.findViewById(R.id.overallTrainingTimeValue);
        overallWork = (TextView) view.findViewById(R.id.overallWorkValue);

        // read user data and statistics
        readUserFromDb();

        // save isAdmin value
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAdmin", false);
        editor.apply();

        // set radio group
        if (gender != null && !gender.equals("")) {
            int id = gender.equals("M") ? R.id.savedMale : R.id.savedFemale;
            radioGenderGroup.check(id);
        }

        latestBodyFat = null;

        //  Load fragments only if not loaded already.
        if (savedInstanceState == null){
            getChildFragmentManager().beginTransaction()
                    .add(R.id.BodyPercentageHolderView, BodyPercentageFragment.newInstance(), "bodyPercentage")
                    .add(R.id.IdealBodyWeightHolderView, IdealBodyWeightFragment.newInstance(), "idealWeight")
                    .add(R.id.TimePlanHolderView, TimePlanFragment.newInstance(), "timePlan")
                    .add(R.id.MealPlanHolderView, MealPlanFragment.newInstance(), "mealPlan")
                    .add(R.id.MuscleMassHolderView, MuscleMassFragment.newInstance(), "muscleMassGain")
                    .add(R.id.OneRmHolderView, OneRmFragment.newInstance(), "oneRm")
                    .add(R.id.GraphsHolderView, GraphsFragment.newInstance(), "graphs")
                    .add(R.id.strengthRecordsHolderView, RecordsFragment.newInstance(), "records")
                    .add(R.id.enduranceRecordsHolderView, EnduranceRecordsFragment.newInstance(), "enduranceRecords")
                    .addToBackStack(null)
                    .commit();
        }

        return view;
    }

    /**
     * The current visibility picks the direction. If the section is visible, it collapses and the
     * arrow points down; if it is gone or invisible, it expands and the arrow points up. Both the
     * header and the arrow button call this, so either one toggles the same state.
     */
    protected void expandCollapseSection(ViewGroup view, ImageButton showMoreBtn){
        if(view.getVisibility() == View.VISIBLE){
            showMoreBtn.setImageResource(R.drawable.arrow_down_black_24);
            collapse(view);
        }
        else {
            showMoreBtn.setImageResource(R.drawable.arrow_up_black_24);
            expand(view);
        }
    }

    private void expandCollapseBodyCharacteristics(){
        expandCollapseSection(bodyCharacteristicGrid, showMoreCharacteristics);
    }

    private void expandCollapseStatisticsSummary(){
        expandCollapseSection(statisticsSummaryGrid, showMoreStatisticsSummary);
    }

    private void expandCollapseCalculatorsSummary(){
        expandCollapseSection(calculatorsGrid, showMoreCalculators);
    }

    /**
     * Position 0 holds cm or kg and position 1 holds feet or lbs, which matches the indices
     * readUserFromDb passes to setSelection. Each selection stores the displayed label through
     * saveUnits.
     */
    private void setupUnits(View view){

        userHeightUnitSpinner = (Spinner)view.findViewById(R.id.userHeightUnit);
        userWeightUnitSpinner = (Spinner)view.findViewById(R.id.userWeightUnit);

        userHeightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label text of the chosen item is what gets stored, not its position.
                String value = adapterView.getItemAtPosition(i).toString();
               saveUnits(UnitType.HEIGHT, value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        userWeightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = adapterView.getItemAtPosition(i).toString();
                saveUnits(UnitType.WEIGHT, value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        List<String> heightUnitCategories = new ArrayList<String>();
        heightUnitCategories.add(getString(R.string.heightUnitCm));
        heightUnitCategories.add(getString(R.string.heightUnitFeet));

        List<String> weightUnitCategories = new ArrayList<String>();
        weightUnitCategories.add(getString(R.string.weightUnitKg));
        weightUnitCategories.add(getString(R.string.weightUnitLbs));

        // Creating adapter for spinners
        ArrayAdapter<String> heightUnitDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, heightUnitCategories);
        ArrayAdapter<String> weightUnitDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, weightUnitCategories);

        // Drop down layout style
        heightUnitDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightUnitDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        userHeightUnitSpinner.setAdapter(heightUnitDataAdapter);
        userWeightUnitSpinner.setAdapter(weightUnitDataAdapter);
    }

    /**
     * saveUnits derives the property key from the constant name: HEIGHT gives "heightUnit" and
     * WEIGHT gives "weightUnit", the same keys readUserFromDb reads back.
     */
    public enum UnitType { WEIGHT, HEIGHT }

    /**
     * Writes the unit and updated_at into the user document and then pushes it. A
     * CouchbaseLiteException is only printed, and in that case the push is skipped.
     */
    private void saveUnits(final UnitType type, final String unitValue){
        database = application.getUserDatabaseInstance();
        final Document document = database.getDocument(savedUserId);
        final String unitName = type.name().toLowerCase()+"Unit";

        try {
            // Couchbase Lite calls the updater again if the save hits a conflict, so the callback
            // only sets keys and has no other effects. Returning true commits the new revision.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    // The method starts from the revision's current user properties, so keys it
                    // does not touch survive the write.
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put(unitName, unitValue);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            // The push comes after the local update, so the remote side gets the new revision. The
            // push is not reached if update throws.
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        application = (ApplicationFLS) getActivity().getApplication();
    }

    /**
     * Reads statisticsData from the user document again and refreshes the summary. If parsing
     * returns null, the summary keeps its current text.
     */
    public void readStatisticsData(){
        database = application.getUserDatabaseInstance();

        Document document = database.getDocument(savedUserId);
        String statisticsString = (String) document.getProperty("statisticsData");

        StatisticsData statisticsData = StatisticsData.getStatisticsDataFromString(statisticsString);

        if (statisticsData != null)
            setStatisticsFields(statisticsData);
    }

    /**
     * Runs in this order: preferences, then a pull, then conflict resolution, then reading the
     * document, so the fields show the reconciled revision. Any exception stops everything after
     * it, leaving the fields filled so far, and the method returns the document, or null if the
     * failure happened before getDocument.
     */
    public Document readUserFromDb(){
        Document document = null;

        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
            savedUserId = sharedPreferences.getString("savedUserId", null);

            // Get user account
            String account = sharedPreferences.getString("email", null);
            // Falls back to the document id when no email is stored. For example, prefs
            // {savedUserId:"u1", email:""} pull with account "u1".
            if (account == null || account.equals("")) account = savedUserId;
            database = application.getUserDatabaseInstance();

            application.pullData(DbType.USER, account, false);
            application.resolveUserConflict(savedUserId);

            document = database.getDocument(savedUserId);
            final Map<String, Object> properties = document.getProperties();

            // Load user data
            email = (String) properties.get("email");
            birthDay = (String) properties.get("birthDay");
            birthMonth = (String) properties.get("birthMonth");
            birthYear = (String) properties.get("birthYear");
            height = (String) properties.get("height");
            // Writes into the static field, so other readers of StatsPhysicalFragment.weight see
            // the stored value.
            weight = (String) properties.get("weight");
            String heightUnitStr = (String) properties.get("heightUnit");
            String weightUnitStr = (String) properties.get("weightUnit");
            gender = (String) properties.get("gender");
            String statisticsString = (String) properties.get("statisticsData");
            // Parsed before the empty check below, but only used when the string is non-empty.
            StatisticsData statisticsData = StatisticsData.getStatisticsDataFromString(statisticsString);

            // Fill in fields
            userDayView.setText(birthDay);
            // With select-all on focus, typing replaces the whole old value rather than adding to
            // it.
            userDayView.setSelectAllOnFocus(true);
            userMonthView.setText(birthMonth);
            userMonthView.setSelectAllOnFocus(true);
            userYearView.setText(birthYear);
            userYearView.setSelectAllOnFocus(true);
            userHeightView.setText(height);
            userHeightView.setSelectAllOnFocus(true);
            userWeightView.setText(weight);
            userWeightView.setSelectAllOnFocus(true);

            // setup spinners
            if (heightUnitStr != null) {
                // valueOf needs the stored string to be exactly an enum constant name; any other
                // string throws, and the catch below then skips the remaining setup. Besides
                // moving the spinner, the unit is also kept on the application object.
                application.userHeightUnit = ApplicationFLS.HeightUnit.valueOf(heightUnitStr);
                if (application.userHeightUnit.equals(ApplicationFLS.HeightUnit.cm))
                     userHeightUnitSpinner.setSelection(0);
                else userHeightUnitSpinner.setSelection(1);
             }

            if (weightUnitStr != null) {
                application.userWeightUnit = ApplicationFLS.WeightUnit.valueOf(weightUnitStr);
                if (application.userWeightUnit.equals(ApplicationFLS.WeightUnit.kg))
                      userWeightUnitSpinner.setSelection(0);
                else userWeightUnitSpinner.setSelection(1);
             }

            // A missing or empty statistics string shows zeros with fixed unit suffixes instead of
            // calling setStatisticsFields.
            if (statisticsString == null || statisticsString.equals("") ) {
                allReps.setText("0");
                allSeries.setText("0");
                allWorkouts.setText("0");
                overallTrainingTime.setText("0" + " hours");
                overallWork.setText("0" + " tons");
            }
            else setStatisticsFields(statisticsData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return document;
    }

    /**
     * Fills each summary view from its getter. A null getter leaves that view's text unchanged.
     * Training time is formatted by Common.parseDurationToString, and work gets a " tons" suffix,
     * for example 1.5 shows as "1.5 tons".
     */
    private void setStatisticsFields(StatisticsData statisticsData){
        Integer allRep = statisticsData.getAllReps();
        if (allRep != null)
            allReps.setText(allRep.toString());

        Integer allSer = statisticsData.getAllSeries();
        if (allSer != null)
            allSeries.setText(allSer.toString());

        Integer allWor = statisticsData.getAllWorkouts();
        if (allWor != null)
            allWorkouts.setText(allWor.toString());

        Integer overallTime = statisticsData.getOverallTrainingTime();
        if (overallTime != null)
            overallTrainingTime.setText(Common.parseDurationToString(overallTime));

        Double overallW = statisticsData.getOverallWork();
        if (overallW != null)
            overallWork.setText(overallW.toString() + " tons");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A save happens when focus leaves a field; gaining focus does nothing.
        if(!hasFocus) {
            saveChanges(v, null);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_C) {
            saveChanges(v, null);
        }
        return false;
    }

    /**
     * Works in two phases. First the view id picks the edited text and compares it with the cached
     * value; then one updater writes only that property and moves the cache to the new value.
     * checkedId is used only for the gender radio group; text fields pass null.
     */
    protected void saveChanges(final View v, Integer checkedId) {
        String value = null;  // default

        boolean saveValue = false;
        switch (v.getId()) {
            case R.id.savedUserDay:
                value = userDayView.getText().toString();
                // Any text that differs from the cached value is saved, including empty text.
                // Clearing a stored "12" writes "".
                if (!value.equals(null) && !value.equals(birthDay))
                    saveValue = true;
                break;
            case R.id.savedUserMonth:
                value = userMonthView.getText().toString();
                if (!value.equals(null) && !value.equals(birthMonth))
                    saveValue = true;
                break;
            case R.id.savedUserYear:
                value = userYearView.getText().toString();
                if (!value.equals(null) && !value.equals(birthYear))
                    saveValue = true;
                break;
            case R.id.savedUserHeight:
                value = userHeightView.getText().toString();
                if (!value.equals(null) && !value.equals(height))
                    saveValue = true;
                break;
            case R.id.savedUserWeight:
                if(userWeightView.getText() != null) {
                    // Turns a decimal comma into a dot, so "72,5" is checked and stored as "72.5",
                    // the same form saveAllUserData produces.
                    value = userWeightView.getText().toString().replace(",", ".");
                    // A weight that is no number, such as a lone ".", is not saved: the records
                    // and the workouts parse the stored weight.
                    try {
                        if (!value.isEmpty()) Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (!value.equals(null) && !value.equals(weight))
                        saveValue = true;
                }
                break;
            case R.id.radioGender:
                if(checkedId != null) {
                    // Only the two known radio ids produce a value. Any other id leaves value
                    // null, and nothing is saved.
                    if(checkedId == R.id.savedMale && gender != "M"){
                        value = "M";
                    }
                    else if(checkedId == R.id.savedFemale && gender != "F") {
                        value = "F";
                    }
                }
                // A write happens only when the chosen letter differs from the loaded gender by
                // equals. Reselecting the current gender writes nothing.
                saveValue = value != null && !value.equals(gender);
                break;
            default: break;
        }

        // An unchanged field returns here before touching the database or pushing.
        if (!saveValue) return;

        database = application.getUserDatabaseInstance();
        final Document document = database.getDocument(savedUserId);

        try {
            // The value is copied into a final local so the anonymous updater can capture it.
            final String valueToSave = value;
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    // Switches again on the same view id as the first phase. Updating the cached
                    // field inside the updater makes the next comparison use the value just
                    // written.
                    switch (v.getId()) {
                        case R.id.savedUserDay:
                            properties.put("birthDay", valueToSave);
                            birthDay = valueToSave;
                            break;
                        case R.id.savedUserMonth:
                            properties.put("birthMonth", valueToSave);
                            birthMonth = valueToSave;
                            break;
                        case R.id.savedUserYear:
                            properties.put("birthYear", valueToSave);
                            birthYear = valueToSave;
                            break;
                        case R.id.savedUserHeight:
                            properties.put("height", valueToSave);
                            height = valueToSave;
                            break;
                        case R.id.savedUserWeight:
                            if (valueToSave != null) {
                                properties.put("weight", valueToSave);
                                weight = valueToSave;
                            }
                            break;
                        case R.id.radioGender:
                            if(StatsPhysicalFragment.this.genderChanged) {
                                properties.put("gender", valueToSave);
                                gender = valueToSave;
                            }
                            break;
                        default:
                            break;
                    }
                    // Each successful field write also refreshes updated_at.
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

            application.pushUserDataOnly(savedUserId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bulk save used by onStop. Each field whose text differs from its cache is written in one
     * revision, and unchanged fields are nulled so they keep the value already stored. Unlike
     * saveChanges, this method leaves the cached fields as they were.
     */
    protected void saveAllUserData(){
        database = application.getUserDatabaseInstance();
        final Document document = database.getDocument(savedUserId);

        String userDay = (userDayView.getText() == null) ? null : userDayView.getText().toString(),
               userMonth = (userMonthView.getText() == null) ? null : userMonthView.getText().toString(),
               userYear = (userYearView.getText() == null) ? null : userYearView.getText().toString(),
               userHeight = (userHeightView.getText() == null) ? null : userHeightView.getText().toString();
        String userWeight = (userWeightView.getText() == null) ? null : userWeightView.getText().toString().replace(",", ".");

        final boolean userDayChanged = userDay != null && !userDay.equals(birthDay);
        if (!userDayChanged) userDay = null;

        final boolean userMonthChanged = userMonth != null && !userMonth.equals(birthMonth);
        if (!userMonthChanged) userMonth = null;

        final boolean userYearChanged = userYear != null && !userYear.equals(birthYear);
        if (!userYearChanged) userYear = null;

        final boolean userHeightChanged = userHeight != null && !userHeight.equals(height);
        if (!userHeightChanged) userHeight = null;

        final boolean userWeightChanged = userWeight != null && !userWeight.equals(weight);
        if (!userWeightChanged) userWeight = null;

        // If no field changed, the method returns without a write or a push.
        if (!userDayChanged && !userMonthChanged && !userYearChanged && !userHeightChanged && !userWeightChanged) return;

        try {
            final String birthDayToSave = userDay;
            final String birthMonthToSave = userMonth;
            final String birthYearToSave = userYear;
            final String heightToSave = userHeight;
            final String weightToSave = userWeight;
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();

                    // A null here means the field is unchanged, so its key keeps the value from
                    // the current revision.
                    if (birthDayToSave != null) properties.put("birthDay", birthDayToSave);
                    if (birthMonthToSave != null) properties.put("birthMonth", birthMonthToSave);
                    if (birthYearToSave != null) properties.put("birthYear", birthYearToSave);
                    if (heightToSave != null) properties.put("height", heightToSave);
                    if (weightToSave != null) properties.put("weight", weightToSave);

                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        // Saves before super.onStop, while the views still hold the user's text.
        saveAllUserData();

        super.onStop();
    }

    /**
     * Measures the view at its parent's exact width with an unspecified height to find its natural
     * height. It then shows the view at a height of 1 px and grows it to that height. The parent
     * must already be laid out, because its width is read here.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows in proportion to time, so a 300 px target is 150 px halfway
                // through. On the last frame the height switches to WRAP_CONTENT so the section
                // can still resize to its content later.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height to zero and then hides the view with GONE. On the
     * final frame the height is not reset, and expand sets its own starting height each time
     * anyway.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly: from 300 px, at a quarter of the time it is 300
                    // - 75 = 225 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
