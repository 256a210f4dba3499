/*
 * Shows and edits a user's airbike endurance records in two sections, timed challenges and calorie
 * challenges, each a list of cards built from a string-array resource of challenge labels.
 * onCreateView loads both record maps from the user's Couchbase Lite document first, because
 * fillRecords reads them to prefill fields, and then builds each section. Each card holds one or
 * more boxes of input fields. When a field loses focus, its box value is stored and the card's
 * total is recomputed from all its boxes. Each stored list keeps the box values followed by one
 * total slot, and only a better total overwrites that slot, which also awards an achievement and
 * experience points.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EnduranceRecordsFragment extends Fragment {

    /**
     * Selects which map, label array, input format and comparison rule a card uses; its name also
     * appears in the section title.
     */
    enum RecordType {
        TIME, CALORIES
    }

    ApplicationFLS application;
    View rootView;
    TextView enduranceTitle, recordsEnduranceLabel;
    LinearLayout recordsEnduranceCollapsible,
            recordsEnduranceGrid, recordsEnduranceGrid1, recordsEnduranceGrid2;
    ImageButton showMoreEnduranceRecords;
    String savedUserId;
    /**
     * Maps each time-challenge label to its stored strings: one "minutes:seconds" value per box,
     * then the best total at the index equal to the box count. It is loaded in loadSavedMaxLoads
     * and written back whole by saveRecords.
     */
    TreeMap<String, List<String>> savedTimes = new TreeMap<>();
    /**
     * Same layout as savedTimes, but the values are whole kcal numbers held as strings.
     */
    TreeMap<String, List<String>> savedCalories = new TreeMap<>();
    /**
     * Document property keys; loadSavedMaxLoads reads the same keys as literal strings, so both
     * must stay in step.
     */
    final String AIRBIKE_TIMES = "airbikeTimes";
    final String AIRBIKE_CALORIES = "airbikeCalories";

    public static EnduranceRecordsFragment newInstance() {
        return new EnduranceRecordsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The application is reached through the parent fragment's activity, so this fragment only
        // works nested inside a parent fragment.
        application = (ApplicationFLS) getParentFragment().getActivity().getApplication();

        rootView = layoutInflater.inflate(R.layout.records_endurance_fragment, viewGroup, false);

        recordsEnduranceLabel = (TextView) rootView.findViewById(R.id.recordsEnduranceLabel);
        recordsEnduranceGrid1 = (LinearLayout) rootView.findViewById(R.id.recordsEnduranceGrid1);
        recordsEnduranceGrid2 = (LinearLayout) rootView.findViewById(R.id.recordsEnduranceGrid2);

        // The parent must be a StatsPhysicalFragment or the cast throws; its user id chooses which
        // document is read and written.
        savedUserId = ((StatsPhysicalFragment) getParentFragment()).savedUserId;

        // Must run before fillRecords, which prefills fields and the best and total values from
        // the loaded maps.
        loadSavedMaxLoads();
        fillRecords(recordsEnduranceGrid1, RecordType.TIME);
        fillRecords(recordsEnduranceGrid2, RecordType.CALORIES);

        recordsEnduranceCollapsible = (LinearLayout) rootView.findViewById(R.id.recordsEnduranceCollapsible);
        showMoreEnduranceRecords = (ImageButton) rootView.findViewById(R.id.showMoreEnduranceRecords);
        recordsEnduranceGrid = (LinearLayout) rootView.findViewById(R.id.recordsEnduranceGrid);
        // The header and the button make the same parent call with the same grid and button, so
        // tapping either has the same effect.
        recordsEnduranceCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StatsPhysicalFragment)getParentFragment()).expandCollapseSection(EnduranceRecordsFragment.this.recordsEnduranceGrid,
                        EnduranceRecordsFragment.this.showMoreEnduranceRecords);
            }
        });
        showMoreEnduranceRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StatsPhysicalFragment)getParentFragment()).expandCollapseSection(EnduranceRecordsFragment.this.recordsEnduranceGrid,
                        EnduranceRecordsFragment.this.showMoreEnduranceRecords);
            }
        });

        return rootView;
    }

    public void loadSavedMaxLoads() {
        // The document is fetched by the parent's user id; a property that is absent leaves its
        // map empty.
        com.couchbase.lite.Document document = application.getUserDocument(savedUserId);

        Object airbikeTimes = document.getProperty("airbikeTimes");
        Object airbikeCalories = document.getProperty("airbikeCalories");

        if (airbikeTimes == null) {
            this.savedTimes = new TreeMap<>();
        } else {
            // Serializing to JSON and parsing back with a TypeToken turns whatever map and list
            // objects the document returns into a TreeMap of String lists, so later code can call
            // get and set on typed lists.
            Gson gson = new GsonBuilder().create();
            String jsonElements = gson.toJson(airbikeTimes, TreeMap.class);
            this.savedTimes = gson.fromJson(jsonElements, new TypeToken<TreeMap<String, List<String>>>() {
            }.getType());
        }

        if (airbikeCalories == null) {
            this.savedCalories = new TreeMap<>();
        } else {
            Gson gson = new GsonBuilder().create();
            String jsonElements = gson.toJson(airbikeCalories, TreeMap.class);
            this.savedCalories = gson.fromJson(jsonElements, new TypeToken<TreeMap<String, List<String>>>() {
            }.getType());
        }

    }

    /**
     * Stores value at index id in the list for the card at parentId, creating the list with
     * placeholders if the label has none yet. Box edits pass allowAchievement false and write
     * whenever the value changed. Totals pass true, are written only when isBetterRecord accepts
     * them, and then award an achievement, experience points and a toast. Returns true only in
     * that last case, which the caller uses to update the best field.
     */
    private Boolean saveValue(String value, Integer parentId, Integer id, RecordType recordType, boolean allowAchievement) {
        // parentId indexes the same label array that fillRecords iterated, which maps the card
        // back to its label.
        String label = getLabelsRecords(recordType)[parentId];

        Boolean isTime = recordType.equals(RecordType.TIME);
        TreeMap<String, List<String>> savedRecords = isTime ? savedTimes : savedCalories;
        // A freshly prefilled list enters the map only if the value changes, so a call with an
        // unchanged value leaves the map untouched.
        List<String> savedValues = savedRecords.get(label) == null ? prefillEmptyList(label, isTime) : savedRecords.get(label);
        String oldValue = savedValues.get(id);

        // Unchanged values cause no write, no push and no achievement. A total is stored only when
        // it beats the stored one, so the total slot keeps the best total.
        if (!oldValue.equals(value) && (!allowAchievement || isBetterRecord(value, oldValue, recordType))) {
            savedValues.set(id, value);
            savedRecords.put(label, savedValues);
            saveRecords(recordType);

            if (allowAchievement) {
                application.increaseAchievement(AchievementType.RECORD, 1, label, savedUserId);
                Integer recordExperiences = getResources().getInteger(R.integer.recordExperiences);
                // addExperiencePointsToDB returns the new total, which replaces the application's
                // cached count.
                application.experiencePoints = this.application.addExperiencePointsToDB(recordExperiences, savedUserId);
                Toast.makeText(getContext(), "New record achieved! You have gained " + recordExperiences + " experiences.", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    // One entry per box plus a trailing one for the total.
    private ArrayList<String> prefillEmptyList(String label, Boolean isTime) {
        ArrayList<String> list = new ArrayList<String>();
        int boxesNumber = calculateNumberOfBoxes(label);
        // For three boxes i runs from 0 to 3, giving four "0:0" entries for time or four "0" for
        // calories; fillRecords shows these placeholders as blank fields.
        for (int i1 = 0; i1 <= boxesNumber; i1++) {
            if (isTime) {
                list.add("0:0");
            } else {
                list.add("0");
            }
        }
        return list;
    }

    public void saveRecords(final RecordType recordType) {
        // Writes back the entire in-memory map for the record type, not just the changed label, so
        // the map must hold every label's data; loadSavedMaxLoads fills it from the document for
        // that reason.
        com.couchbase.lite.Document document = application.getUserDocument(savedUserId);
        try {
            // The updater edits a new revision; returning true asks Couchbase Lite to save it.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    if (recordType.equals(RecordType.TIME)) {
                        properties.put(AIRBIKE_TIMES, savedTimes);
                    } else {
                        properties.put(AIRBIKE_CALORIES, savedCalories);
                    }
                    // updated_at is refreshed on every record write.
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            // The push runs only after a successful update; a CouchbaseLiteException skips it and
            // is printed.
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        Log.i("MaxAirbike", "Successfully updated data for userId: " + savedUserId);
    }

    /**
     * Decides whether a new total replaces the stored one. For calories the comparison is left to
     * Common.isBiggerInteger; for time a lower time wins.
     */
    private boolean isBetterRecord(String value, String oldValue, RecordType recordType) {
        if (recordType.equals(RecordType.CALORIES)) {
            return Common.isBiggerInteger(value, oldValue);
        } else {
            try {
                // The placeholder total always loses, so the first complete time total is accepted
                // even though it is not smaller.
                if (oldValue.equals("0:0")) {
                    return true;
                }
                // Both strings are parsed with the same pattern, so comparing getTime values
                // orders them as durations; for example "4:15" beats "4:30". A parse failure
                // returns false, so the stored total is kept.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                Date newDate = simpleDateFormat.parse(value);
                Date oldDate = simpleDateFormat.parse(oldValue);
                return (newDate.getTime() < oldDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Returns the description text for the section header; both enum values have a case.
     */
    private String getChallengeDescription(RecordType recordType) {
        String description = null;

        switch (recordType) {
            case TIME:
                description = getResources().getString(R.string.airbikeTimeDescription);
                break;
            case CALORIES:
                description = getResources().getString(R.string.airbikeCaloriesDescription);
                break;
        }

        return description;

    }

    /**
     * The array order defines each card's parentID, which is also used in the field tags and in
     * saveValue.
     */
    private String[] getLabelsRecords(RecordType recordType) {
        String[] result = null;

        switch (recordType) {
            case TIME:
                result = getResources().getStringArray(R.array.airbikeTimeArray);
                break;
            case CALORIES:
                result = getResources().getStringArray(R.array.airbikeCaloriesArray);
                break;
        }

        return result;
    }

    /**
     * Builds one section inside recordsGrid: the header text, then one card per label with its
     * boxes, best value and total. Removing existing cards first lets it run again on the same
     * grid without duplicates.
     */
    private void fillRecords(final LinearLayout recordsGrid, final RecordType recordType) {
        enduranceTitle = (TextView) recordsGrid.findViewById(R.id.enduranceTitle);

        // Uses the enum name, for example "Airbike CALORIES challenges".
        String title = "Airbike " + recordType.name() + " challenges";

        enduranceTitle.setText(title);
        TextView enduranceDescription = (TextView) recordsGrid.findViewById(R.id.enduranceDescription);
        enduranceDescription.setText(getChallengeDescription(recordType));

        String[] labelsArray = getLabelsRecords(recordType);
        LayoutInflater inflater;
        final LinearLayout enduranceCardViewHolder = (LinearLayout) recordsGrid.findViewById(R.id.enduranceCardViewHolder);
        enduranceCardViewHolder.removeAllViews();
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < labelsArray.length; i++) {
            final String label = labelsArray[i];
            // Each card is kept in the final variable view, which the focus listeners and
            // calculateTotalTime search for tagged fields.
            final View view = inflater.inflate(R.layout.records_endurance_card, (ViewGroup) getActivity().findViewById(R.id.enduranceCardView));
            final int parentID = i;
            enduranceCardViewHolder.addView(view);

            TextView enduranceRecordName = (TextView) view.findViewById(R.id.enduranceRecordName);
            enduranceRecordName.setText(label);

            LinearLayout enduranceBoxGrid = (LinearLayout) view.findViewById(R.id.enduranceBoxGrid);
            LinearLayout enduranceBoxGrid2 = (LinearLayout) view.findViewById(R.id.enduranceBoxGrid2);
            // params gives each box equal weight with a 15dp gap. layoutParams and
            // layoutParamsinput are shared by the label and field views of every box in this card.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            params.rightMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams openRoundedLLParam =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.leftMargin = 10;
            layoutParams.bottomMargin = 0;

            LinearLayout.LayoutParams layoutParamsinput =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParamsinput.leftMargin = 0;
            layoutParamsinput.bottomMargin = 0;
            layoutParamsinput.topMargin = 0;

            // A label with no stored list gets placeholders here only for display; nothing is
            // saved until a field changes.
            List<String> savedValues = recordType.equals(RecordType.CALORIES) ? savedCalories.get(label) : savedTimes.get(label);
            if (savedValues == null) {
                savedValues = prefillEmptyList(label, recordType.equals(RecordType.TIME));
            }

            final int boxesNumber = calculateNumberOfBoxes(label);
            // Box i1 shows stored index i1; the total slot at index boxesNumber never appears in a
            // box.
            for (int i1 = 0; i1 < boxesNumber; i1++) {

                LinearLayout boxLayout = new LinearLayout(getContext());
                boxLayout.setLayoutParams(params);
                boxLayout.setOrientation(LinearLayout.VERTICAL);
                boxLayout.setMinimumWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()));

                TextView boxLabel = new TextView(getContext());
                boxLabel.setLayoutParams(layoutParams);
                // Box numbers start at 1, and a single box gets just "time" or "kcal"; for
                // example, the 2nd of 3 time boxes is labelled "time2".
                boxLabel.setText(generateBoxLabel(recordType, i1 + 1, boxesNumber));
                boxLayout.addView(boxLabel);

                final LinearLayout openRoundedLL = new LinearLayout(getContext());
                openRoundedLL.setLayoutParams(openRoundedLLParam);
                openRoundedLL.setOrientation(LinearLayout.HORIZONTAL);
                boxLayout.addView(openRoundedLL);

                String savedValue = savedValues.get(i1);
                // Calorie values have no ":", so they yield a single part at index 0. i2 / 2 maps
                // field 0 to part 0 and field 2 to part 1. The limit -1 keeps an empty seconds part,
                // e.g. "2:" gives "2" and "".
                String[] splitTime = savedValue.split(":", -1);

                // Time boxes: minutes field, ":" separator, seconds field.
                int fieldsPerBox = recordType.equals(RecordType.CALORIES) ? 1 : 3;

                // For time, i2 0 is the minutes EditText, i2 1 a plain ":" TextView and i2 2 the
                // seconds EditText.
                for (int i2 = 0; i2 < fieldsPerBox; i2++) {
                    Object fieldObject;
                    TextView field;
                    if (i2 == 1) {
                        fieldObject = new TextView(getContext());
                    } else {
                        fieldObject = new EditText(getContext());

                        // A stored "0" part is left blank so the hint shows; for example "0:0"
                        // fills neither field and "3:0" fills only minutes.
                        if (splitTime != null && splitTime[i2 / 2] != null && !splitTime[i2 / 2].equals("0")) {
                            ((EditText) fieldObject).setText(splitTime[(i2 / 2)]);
                        }

                        if (recordType.equals(RecordType.TIME)) {
                            ((EditText) fieldObject).setMinEms(2);
                        } else {
                            ((EditText) fieldObject).setEms(3);
                        }

                        ((EditText) fieldObject).setGravity(Gravity.CENTER);
                    }
                    field = (TextView) fieldObject;
                    field.setLayoutParams(layoutParamsinput);
                    if (!this.application.isTablet(getContext())) {
                        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    }
                    // The tag encodes card, box and field, so other methods can find the field
                    // with findViewWithTag.
                    field.setTag(getFieldTag(parentID, i1, i2));
                    openRoundedLL.addView(field);
                    // Copied into finals so the listener captures this box and field.
                    final int fieldId = i1;
                    final int childId = i2;

                    // Values are saved when a field loses focus, not on each keystroke.
                    field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View field, boolean hasFocus) {
                            if (!hasFocus) {
                                String text = ((TextView) field).getText().toString();
                                if (recordType.equals(RecordType.TIME)) {
                                    // A time box is saved only when both parts are filled. The
                                    // part that lost focus is joined to the other in
                                    // minutes:seconds order; for example minutes "3" with seconds
                                    // "7" saves "3:7".
                                    String otherValue = getSecondPartValue(view, parentID, fieldId, childId);
                                    if (otherValue == null || otherValue.equals("")) {
                                        return;
                                    } else {
                                        text = (childId == 0) ? (text + ":" + otherValue) : (otherValue + ":" + text);
                                    }
                                }
                                // Box values are stored without the better-record check, and then
                                // the card total is recomputed, which may store a new best.
                                saveValue(text, parentID, fieldId, recordType, false);
                                calculateTotalTime(view, parentID, recordType);
                            }
                        }
                    });

                    // Calorie fields take plain numbers; time fields use the datetime input class
                    // with minute and second hints.
                    if (recordType.equals(RecordType.CALORIES)) {
                        field.setInputType(InputType.TYPE_CLASS_NUMBER);
                        field.setHint(getString(R.string.airbikeHint));
                    } else {
                        field.setInputType(InputType.TYPE_CLASS_DATETIME);
                        if (i2 == 0) {
                            field.setHint(getString(R.string.minutesHint));
                        } else if (i2 == 2) {
                            field.setHint(getString(R.string.secondsHint));
                        } else {
                            field.setText(":");
                            field.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    }
                }

                // Boxes beyond the first row's capacity go to the second grid. With 4 per row for
                // time, boxes 0 to 3 sit on top and box 4 onward go below; calories allow 5 on
                // top.
                int boxesInTopRow = recordType.equals(RecordType.CALORIES) ? 5 : 4;
                int level = i1 / boxesInTopRow;
                if (level > 0) {
                    enduranceBoxGrid2.addView(boxLayout);
                } else {
                    enduranceBoxGrid.addView(boxLayout);
                }

            }

            // Best and total read the same stored slot, the best saved total. The total is then
            // recomputed from the boxes below, once all of them are filled.
            String bestRecord = getBestRecord(recordType, label);
            TextView bestValue = (TextView) view.findViewById(R.id.enduranceBestValue);
            // The placeholders are not shown, and an empty result from getBestRecord sets empty
            // text.
            if (!bestRecord.equals("0:0") && !bestRecord.equals("0")) {
                bestValue.setText(bestRecord);
            }

            String totalRecord = savedValues.get(boxesNumber);
            TextView totalValue = (TextView) view.findViewById(R.id.enduranceTotalValue);
            if (!totalRecord.equals("0:0") && !totalRecord.equals("0")) {
                totalValue.setText(totalRecord);
            }
            // Runs after all boxes exist, so every tagged field can be found. If stored values
            // fill every box, the total is recomputed here and may be saved as a new best.
            calculateTotalTime(view, parentID, recordType);

        }

    }

    /**
     * Reads the other half of a time box: seconds when childId is 0, otherwise minutes. grid is
     * the card view, so the search stays within this card.
     */
    private String getSecondPartValue(View grid, int parentID, int fieldId, int childId) {
        return ((TextView) grid.findViewWithTag(getFieldTag(parentID, fieldId, (childId == 0 ? 2 : 0)))).getText().toString();
    }

    /**
     * Plain concatenation; for example card 2, box 0, field 2 gives "202".
     */
    private String getFieldTag(int parentID, int fieldId, int childId) {
        return "" + parentID + fieldId + childId;
    }

    /**
     * Derives the box count from the label text. With an "x" after the first character, the number
     * after the last "x" is the count, unless a "/" also appears, which forces one box. Otherwise
     * the count is the number of "/" or "+" separated parts, and any other label has one box. For
     * example "4 x 5" gives 5 and "a/b/c" gives 3.
     */
    private Integer calculateNumberOfBoxes(String label) {
        String[] split;
        Integer result;
        if (label.indexOf("x") > 0) {
            if (label.indexOf("/") >= 0) {
                return 1;
            }
            split = label.split("x");
            result = Integer.parseInt(split[split.length - 1].trim());
        } else if (label.indexOf("/") > 0) {
            split = label.split("/");
            result = split.length;
        } else if (label.indexOf("+") > 0) {
            // The plus sign is escaped because split takes a regular expression.
            split = label.split("\\+");
            result = split.length;
        } else {
            return 1;
        }

        return result;
    }

    private String generateBoxLabel(RecordType recordType, int boxNumber, int size) {
        String prefix = recordType.equals(RecordType.TIME) ? "time" : "kcal";
        return prefix + (size == 1 ? "" : boxNumber);
    }

    /**
     * Returns the stored total slot, which saveValue only overwrites with a better total, so it
     * holds the best record; returns "" when the label has nothing stored.
     */
    private String getBestRecord(RecordType recordType, String label) {
        int boxNumber = calculateNumberOfBoxes(label);
        List<String> savedValues = recordType.equals(RecordType.TIME) ? savedTimes.get(label) : savedCalories.get(label);
        return (savedValues == null || savedValues.isEmpty()) ? "" : savedValues.get(boxNumber);
    }

    /**
     * Sums every box of one card and stores the result as that card's total. It stops without
     * saving if any minutes or seconds field is empty or not a whole number, so a total exists only
     * once all boxes are filled. For calories, field 0 holds the kcal value.
     */
    private void calculateTotalTime(View grid, Integer parentID, RecordType recordType) {

        String label = getLabelsRecords(recordType)[parentID];
        Integer numberOfBoxes = calculateNumberOfBoxes(label);
        Integer result = 0;

        // Each box reads field 0 and, for time, field 2. For calories, seconds stays "0", which
        // increaseValue ignores.
        for (int i1 = 0; i1 < numberOfBoxes; i1++) {
            String seconds = "0", minutes;
            minutes = ((TextView) grid.findViewWithTag(getFieldTag(parentID, i1, 0))).getText().toString();
            if (minutes == null || minutes.equals("")) {
                return;
            }
            if (recordType.equals(RecordType.TIME)) {
                seconds = ((TextView) grid.findViewWithTag(getFieldTag(parentID, i1, 2))).getText().toString();
                if (seconds == null || seconds.equals("")) {
                    return;
                }
            }
            try {
                // A non-numeric entry stops the sum without changing the displayed or stored
                // total.
                result = increaseValue(result, minutes, seconds, recordType);
            } catch (NumberFormatException e) {
                return;
            }
        }

        // Seconds are not zero-padded: boxes "1:30" and "2:35" sum to 90 + 155 = 245 seconds,
        // shown and stored as "4:5".
        String totalValue = recordType.equals(RecordType.TIME) ? ((result / 60) + ":" + (result % 60)) : ("" + result);

        TextView totalField = (TextView) grid.findViewById(R.id.enduranceTotalValue);
        // The displayed total is updated even when it is not better than the stored best and so is
        // not saved.
        totalField.setText(totalValue);

        // Only totals may award an achievement. The comparison is against the stored best total.
        if (saveValue(totalValue, parentID, numberOfBoxes, recordType, true)) {
            TextView bestField = (TextView) grid.findViewById(R.id.enduranceBestValue);
            bestField.setText(totalValue);
        }

    }

    /**
     * Adds one box to the running sum. For time it adds minutes times 60 plus seconds, so "2" and
     * "15" add 135; for calories the minutes argument holds the kcal value. Integer.parseInt
     * throws on non-numeric text, which calculateTotalTime catches.
     */
    private Integer increaseValue(Integer result, String minutes, String seconds, RecordType recordType) {
        if (recordType.equals(RecordType.TIME)) {
            Integer newSeconds = Integer.parseInt(seconds);
            Integer newMinutes = Integer.parseInt(minutes);
            return result + (newMinutes * 60) + newSeconds;
        } else {
            Integer newValue = Integer.parseInt(minutes);
            return result + newValue;
        }
    }

}
