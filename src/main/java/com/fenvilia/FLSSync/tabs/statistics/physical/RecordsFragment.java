/*
 * Builds the strength-records screen as four grids, one per challenge group, each with five rows.
 * In each row the user types a record value and sees the next rank milestone and their current
 * level. Records, gender and weight come from the user's Couchbase Lite document; Titan values
 * live in savedMax and all other groups share savedOthers, both keyed by row label. When an edited
 * field loses focus, saveValue writes the changed map back to the document and pushes it, grants
 * achievements and experience, recalculates ranks into application.currentRank and rebuilds that
 * one grid. Ranks come from per-label milestone arrays chosen by gender, with Titan loads first
 * divided by body weight. The parent must be a StatsPhysicalFragment, which supplies the user id,
 * section toggling and a fallback gender and weight.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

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

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every method relies on the application, user id and record maps that onCreateView sets up, so
 * none of them is called before it.
 */
public class RecordsFragment extends Fragment {

    /**
     * Reassigned on each fillRecordRanks call, so it refers to the title of whichever grid was
     * filled last.
     */
    TextView ranksTitle;
    LinearLayout recordsStrengthCollapsible;
    LinearLayout recordsStrengthGrid;
    LinearLayout recordRanks1View, recordRanks2View, recordRanks3View, recordRanks4View;
    ImageButton showMoreStrengthRecords;
    TextView recordsStrengthLabel;
    View rootView;
    ApplicationFLS application;
    /**
     * Rank reached when a value passes every entry of a six-entry milestone array; a row at this
     * rank shows '/' instead of a next milestone. It also sets the six-column loop and seeds the
     * minimum search in calculateAchievedRank.
     */
    public static final int MAX_RANK = 6;
    /**
     * Titan records only, label to value string, as stored under the document's maxLoads property.
     */
    TreeMap<String, String> savedMax = new TreeMap<>();
    /**
     * Salvation, Infernal and Limitless records together, keyed by row label and stored under
     * maxOthers; a label shared by two of these groups would overwrite the other's value.
     */
    TreeMap<String, String> savedOthers = new TreeMap<>();
    /**
     * Compared as 'M' in any case to pick the men's milestones; while it is null no ranks are
     * calculated and no milestones are shown.
     */
    String gender;
    /**
     * Body weight that scales Titan loads to milestone ratios and back; null when the profile has
     * none.
     */
    Double weight;
    String savedUserId;


    static public RecordsFragment newInstance() {
        return new RecordsFragment();
    }

    /**
     * Inflates the layout, loads the stored records and profile data, then fills the grids in the
     * order Titan, Salvation, Limitless, Infernal. Loading must come first, because filling reads
     * the record maps and the per-label ranks that loading computes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        application = (ApplicationFLS) getParentFragment().getActivity().getApplication();

        rootView =  inflater.inflate(R.layout.records_strength_fragment, container, false);
        recordsStrengthLabel = rootView.findViewById(R.id.recordsStrengthLabel);
        recordRanks1View = rootView.findViewById(R.id.recordsRanksGrid1);
        recordRanks2View = rootView.findViewById(R.id.recordsRanksGrid2);
        recordRanks3View = rootView.findViewById(R.id.recordsRanksGrid3);
        recordRanks4View = rootView.findViewById(R.id.recordsRanksGrid4);

        // The parent is cast to StatsPhysicalFragment, so hosting this fragment under any other
        // parent throws ClassCastException here.
        savedUserId = ((StatsPhysicalFragment)getParentFragment()).savedUserId;
        loadSavedMaxLoads();
        fillRecordRanks(recordRanks1View, RecordType.TITAN);
        fillRecordRanks(recordRanks2View, RecordType.SALVATION);
        fillRecordRanks(recordRanks3View, RecordType.LIMITLESS);
        fillRecordRanks(recordRanks4View, RecordType.INFERNAL);

        // The header and its arrow button toggle the same grid through the parent, so the two stay
        // in step.
        recordsStrengthCollapsible = rootView.findViewById(R.id.recordsStrengthCollapsible);
        showMoreStrengthRecords = (ImageButton) rootView.findViewById(R.id.showMoreStrengthRecords);
        recordsStrengthGrid = rootView.findViewById(R.id.recordsStrengthGrid);

        recordsStrengthCollapsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            ((StatsPhysicalFragment)getParentFragment()).expandCollapseSection(recordsStrengthGrid, showMoreStrengthRecords);
            }
        });

        showMoreStrengthRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            ((StatsPhysicalFragment)getParentFragment()).expandCollapseSection(recordsStrengthGrid, showMoreStrengthRecords);
            }
        });
        return rootView;
    }

    /**
     * Reads both record maps, gender and weight from the user document, replacing any values held
     * before, and then recalculates ranks. A missing map becomes empty, and a missing or blank
     * weight becomes null.
     */
    public void loadSavedMaxLoads(){
        final Document document = application.getUserDocument(savedUserId);
        Object maxLoadsObj = document.getProperty("maxLoads");
        Object maxOtherObj = document.getProperty("maxOthers");

        if (maxLoadsObj == null) {
            savedMax = new TreeMap<>();
        } else {
            // Serialising the stored map to JSON and reading it back turns whatever map type the
            // document returns into a TreeMap of strings sorted by label.
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(maxLoadsObj, TreeMap.class);
            Type type = new TypeToken<TreeMap<String, String>>(){}.getType();
            savedMax = gson.fromJson(json, type);
        }

        if (maxOtherObj == null) {
            savedOthers = new TreeMap<>();
        } else {
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(maxOtherObj, TreeMap.class);
            Type type = new TypeToken<TreeMap<String, String>>(){}.getType();
            savedOthers = gson.fromJson(json, type);
        }

        gender = (String) document.getProperty("gender");
        String weightString = (String) document.getProperty("weight");
        weight = (weightString == null || weightString.equals("")) ? null : Double.parseDouble(weightString);
        // Ranks are recomputed here so that application.currentRank holds this user's levels
        // before the grids are filled.
        calculateRanks();
    }


    /**
     * Handles one edited value. position is the row, and the row's label from the group's array is
     * the map key. Nothing happens when the preconditions fail or the value equals the stored one,
     * so leaving an unchanged field writes nothing. A changed value is stored, persisted and
     * compared with the old one; a better value is rewarded, and the grid is then rebuilt with
     * fresh ranks.
     */
    private void saveValue(String newValue, int position, final LinearLayout recordRanksView, final RecordType recordType) {
        if (!checkIfAllPreconditionsSet(recordType)) return;
        final String finalDescription = getLabelsRecords(recordType)[position];

        TreeMap savedLoads;
        if (Boolean.valueOf(recordType.equals(RecordType.TITAN))){
            savedLoads = savedMax;
        } else {
            savedLoads = savedOthers;
        }

        // An absent record counts as an empty string, so a first entry always differs from the old
        // value unless it is empty too.
        final String oldValue = (savedLoads.get(finalDescription) == null) ? "" : (String) savedLoads.get(finalDescription);

        boolean valueChanged = !oldValue.equals(newValue);

        if (valueChanged) {

            savedLoads.put(finalDescription, newValue);
            // Persisting comes before the comparison and the redraw, so the challenge check inside
            // it reads the field texts as they are on screen.
            saveMaxLoads(recordType, recordRanksView);
            // For timed records an empty old value fails to parse as mm:ss, and isBetterRecord
            // then returns true, so a first timed entry counts as a new record.
            boolean isBetterRecord = isBetterRecord(newValue, oldValue, recordType, isPotenthiatlon(recordType, position));

            if (isBetterRecord) {
                application.increaseAchievement(AchievementType.RECORD, 1, finalDescription, savedUserId);

                //Add exp points for achievement of new record
                int expPoints = getResources().getInteger(R.integer.recordExperiences);
                // The returned total replaces the application's cached experience points.
                application.experiencePoints = application.addExperiencePointsToDB(expPoints, savedUserId);
                Toast toast = Toast.makeText(getContext(), "New record achieved! You have gained " +  expPoints + " experiences.", Toast.LENGTH_LONG);
                toast.show();
            }
            // calculateRanks refreshes application.currentRank, and fillRecordRanks then clears
            // and rebuilds only this group's grid from it.
            calculateRanks();
            fillRecordRanks(recordRanksView, recordType);
        }
    }


    /**
     * Writes the changed map to the user document in one revision, stamps updated_at and then
     * pushes the user's data. Titan writes maxLoads and every other group writes maxOthers,
     * matching the map that saveValue changed. A Couchbase Lite failure is only printed, and the
     * in-memory map keeps the new value.
     */
    public void saveMaxLoads(final RecordType recordType, LinearLayout recordRanksView) {
        final Document userDocument = application.getUserDocument(savedUserId);
        // Titan and Salvation ranks are refreshed before the challenge check; saveValue
        // recalculates again for every group afterwards.
        if (recordType.equals(RecordType.TITAN) || recordType.equals(RecordType.SALVATION)) {
            calculateRanks();
        }
        // The challenge check runs before the document update and does not depend on it
        // succeeding.
        checkIfChallengeCompleted(recordType, recordRanksView);
        try {
            userDocument.update(new Document.DocumentUpdater() {

                @Override
                public boolean update(UnsavedRevision newRevision) {
                    final Map<String,Object> mutableProperties = newRevision.getUserProperties();
                    if (recordType.equals(RecordType.TITAN)){
                        mutableProperties.put("maxLoads", savedMax);
                    } else {
                        mutableProperties.put("maxOthers", savedOthers);
                    }
                    mutableProperties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(mutableProperties);
                    return true;
                }
            });

            //Only send user for update
            application.pushUserDataOnly(savedUserId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        Log.i("MaxLoads", "Successfully updated data for userId: " + savedUserId);

    }

    /**
     * Row 0 of the Limitless group is the only record in that group held as a single number
     * instead of minutes and seconds.
     */
    private Boolean isPotenthiatlon(RecordType recordType, int position) {
        return recordType.equals(RecordType.LIMITLESS) && position == 0;
    }

    /**
     * Titan, Salvation and Limitless row 0 are compared as integers, where larger wins; every
     * other record is an mm:ss time, where smaller wins. Example: '3:20' parses to 200 seconds and
     * '3:45' to 225, so '3:20' replacing '3:45' is better.
     */
    private boolean isBetterRecord(String newValue, String oldValue, RecordType recordType, Boolean isPotenthiatlonRecord) {
        if (recordType.equals(RecordType.TITAN) || recordType.equals(RecordType.SALVATION) || isPotenthiatlonRecord) {
            return Common.isBiggerInteger(newValue, oldValue);
        } else {
            try {
                // Both values are parsed with the same format and time zone, so comparing their
                // getTime values compares the minutes and seconds.
                SimpleDateFormat df = new SimpleDateFormat("mm:ss");
                Date newDate = df.parse(newValue);
                Date oldDate = df.parse(oldValue);
                long time1 = newDate.getTime();
                long time2 = oldDate.getTime();
                if (time1 < time2) { //Faster time is better for timed workouts
                    return true;
                }
                return false;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //In case anything goes wrong return that it was a better time.
        return true;
    }


    /**
     * A challenge counts as complete only when the value fields of all five rows hold a
     * non-negative integer. A missing view, blank text or non-integer text fails it.
     */
    private void checkIfChallengeCompleted(RecordType recordType, LinearLayout recordRanksView) {
        boolean challengeCompleted = true;
        for (int i = 0; i < 5; i++) {
            // Each row's value field is tagged type + row + column, and string concatenation makes
            // i + 1 append the digit 1 instead of adding. Example: row 2 of Salvation looks up
            // 'SALVATION21'.
            View viewById = recordRanksView.findViewWithTag(recordType.toString() + i + 1);
            String recordScore = null;
            if (viewById != null && ((TextView) viewById).getText() != null) {
                TextView textViewById = (TextView) viewById;
                recordScore = textViewById.getText().toString();
            } else {
                System.out.print("Couldn't find view with tag" + i + 1 + "in " + recordType.name());
            }

            // For split rows this field holds only the minutes, so the seconds part is not
            // checked.
            if (recordScore != null && !recordScore.equals("") && Common.isInteger(recordScore, 10) && Integer.valueOf(recordScore) >= 0) {
                //Record filled in with a non-negative value
            } else {
                challengeCompleted = false;
            }
        }

        // The achievement is increased on every call that finds all five fields filled, so each
        // later change to a complete grid adds to it again.
        if (challengeCompleted) {
            application.increaseAchievement(AchievementType.CHALLENGE, 1, recordType.toString(), savedUserId);
        }
    }

    /**
     * Challenge groups. The constant names also serve as view-tag prefixes and grid titles, so
     * renaming one changes both.
     */
    enum RecordType {
        TITAN, SALVATION, INFERNAL, LIMITLESS;
    }

    /**
     * The switch covers every constant, so a description string is always returned.
     */
    private String getChallengeDescription(RecordType recordType) {
        String challengeDescription = null;
        switch (recordType) {
            case TITAN:
                challengeDescription = getResources().getString(R.string.titanDescription);
                break;
            case SALVATION:
                challengeDescription = getResources().getString(R.string.salvationDescription);
                break;
            case INFERNAL:
                challengeDescription = getResources().getString(R.string.infernalDescription);
                break;
            case LIMITLESS:
                challengeDescription = getResources().getString(R.string.limitlessDescription);
                break;
        }
        return challengeDescription;
    }


    /**
     * Row labels of a group. fillRecordRanks reads five entries, and each label is also the key in
     * the record maps, in application.currentRank and in the milestone switch.
     */
    private String[] getLabelsRecords(RecordType recordType) {
        String[] labelsRecords = null;
        switch (recordType) {
            case TITAN:
                labelsRecords = getResources().getStringArray(R.array.titanArray);
                break;
            case SALVATION:
                labelsRecords = getResources().getStringArray(R.array.salvationArray);
                break;
            case INFERNAL:
                labelsRecords = getResources().getStringArray(R.array.infernalArray);
                break;
            case LIMITLESS:
                labelsRecords = getResources().getStringArray(R.array.limitlessArray);
                break;
        }
        return labelsRecords;
    }

    /**
     * Checks that the profile data a group's ranks need is present. Missing values fall back to
     * those held statically by StatsPhysicalFragment, and ranks are recalculated when one is
     * filled in. Titan needs gender and weight, Salvation needs gender, and Infernal and Limitless
     * pass without either. On failure a toast asks for the data, and returning false blocks the
     * save.
     */
    private boolean checkIfAllPreconditionsSet(RecordType recordType) {
        if (gender == null) {
            gender = StatsPhysicalFragment.gender;

            // A gender found here returns true at once, before the weight check below is reached.
            if (gender != null && !gender.equals("")) {
                calculateRanks();
                return true;
            }
        }

        if (recordType == RecordType.TITAN && (gender == null || weight == null)) {
            if (weight == null) {
                String weightString = StatsPhysicalFragment.weight;

                // Likewise, a weight found here returns true at once.
                if (weightString != null && !weightString.equals("")) {
                    weight = Double.parseDouble(weightString);
                    calculateRanks();
                    return true;
                }
            }

            //Couldn't set weight or gender!
            Toast.makeText(getActivity(), getString(R.string.ranksAlertTitan), Toast.LENGTH_LONG).show();
            return false;

        } else if (recordType == RecordType.SALVATION && gender == null) {
            Toast.makeText(getActivity(), getString(R.string.ranksAlertTitan), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }


    /**
     * Rebuilds one group's grid: header text, label visibility, then five rows of six columns.
     * Each view is tagged type + row + column so later code can find it. The columns are label,
     * value or minutes, unit or ':' separator, seconds, next milestone and current level. Values
     * come from the record maps and levels from application.currentRank, so ranks must already be
     * calculated.
     */
    private void fillRecordRanks(LinearLayout recordRanksView, final RecordType recordType) {

        // Initialize reference data
        final String[] labelsRecords = getLabelsRecords(recordType);
        GridLayout gridLayoutRanks = recordRanksView.findViewById(R.id.recordRanksGrid);
        ranksTitle = recordRanksView.findViewById(R.id.ranksTitle);
        String challengeTitle = recordType.name() + " challenges";
        ranksTitle.setText(challengeTitle);
        TextView challengeDescription = recordRanksView.findViewById(R.id.challengeDescription);
        challengeDescription.setText(getChallengeDescription(recordType));

        //clean up ranks content before calculating them
        removeRanksContent(gridLayoutRanks, RecordType.TITAN);
        removeRanksContent(gridLayoutRanks, RecordType.SALVATION);
        removeRanksContent(gridLayoutRanks, RecordType.INFERNAL);
        removeRanksContent(gridLayoutRanks, RecordType.LIMITLESS);

        //Adjust label visibility
        TextView nextRankLabel = recordRanksView.findViewById(R.id.nextRankLabel);
        TextView levelLabel = recordRanksView.findViewById(R.id.levelLabel);
        // Infernal has no rank columns: displayNextRankAndLevel drops their views, and these
        // headers are hidden to match.
        if (recordType.equals(RecordType.INFERNAL)) {
            nextRankLabel.setVisibility(View.GONE);
            levelLabel.setVisibility(View.GONE);
        } else {
            nextRankLabel.setVisibility(View.VISIBLE);
            levelLabel.setVisibility(View.VISIBLE);
        }

        /* Lay out each row in 6 columns, numbered 0 to 5. */

        for (int row = 0; row < 5; row++) {
            String recordDescription = labelsRecords[row];
            //current rank for the record
            Integer rank = application.currentRank.get(recordDescription);
            // A label with no calculated rank is treated as rank 0, so its first milestone is
            // shown as the next one.
            if (rank == null) {
                rank = 0;
            }

            Boolean hasSplitFields = false;
            String[] splitValues = null, segments = null;

            for (int column = 0; column < MAX_RANK; column++) {
                //Generate content
                String contentText = ":";
                // The ':' default given to contentText for each column survives only in column 2
                // of split rows, where it separates minutes from seconds.
                switch (column) {
                    case 0://Exercise description label
                        contentText = recordDescription;
                        break;
                    case 1: //Existing Record value
                        if (recordType.equals(RecordType.TITAN)) {
                            contentText = savedMax.get(recordDescription);
                        } else {
                            contentText = savedOthers.get(recordDescription);
                        }

                        if (contentText == null || contentText.equals("")) {
                            contentText = "";
                        }

                        //Deal with split number fields, i.e. minutes and seconds
                        hasSplitFields = hasSplitFields(recordType, isPotenthiatlon(recordType, row));
                        // Split rows show the stored 'm:ss' value in two fields. Example: '3:45'
                        // puts '3' in column 1 and '45' in column 3; an empty value yields a
                        // single empty part, so column 3 stays empty.
                        if (hasSplitFields) {
                            //Split value
                            splitValues = contentText.split(":");
                            contentText = splitValues[0];
                        }
                        break;
                    case 2: //Weight unit label
                        String weightUnit = recordType.equals(RecordType.TITAN) ? application.userWeightUnit.name().toLowerCase() : "";
                        contentText = hasSplitFields ? contentText : weightUnit; // Split fields keep the ':' separator instead of the unit.
                        break;
                    case 3: //Seconds part
                        if (hasSplitFields && splitValues.length > 1) {
                            contentText = splitValues[1];
                        } else {
                            contentText = "";
                        }
                        break;
                    case 4: // Next rank milestone
                        segments = getRankMilestones(recordDescription);
                        // A rank equal to MAX_RANK has no next milestone and shows '/'. Otherwise
                        // the milestone at index rank is the next one, since rank counts the
                        // milestones already passed.
                        if (rank != MAX_RANK && segments != null) {
                            contentText = segments[rank];
                            if (recordType.equals(RecordType.TITAN)) {
                            if (weight != null && !weight.equals(0)) {
                                // Titan milestones are ratios to body weight, shown as absolute
                                // loads. Example: a milestone of 1.5 at a weight of 80 shows 120,
                                // rounded to one decimal and followed by the weight unit.
                                Double absValue = Double.parseDouble(contentText) * weight;
                                contentText = Common.roundTo1DecimalPlaces(absValue).toString() + " " + application.userWeightUnit.name().toLowerCase();
                            } else {
                                contentText = "/";
                            }
                            }

                        } else {
                            contentText = "/";
                        }
                        break;
                    case 5: // Current level
                        // Rows without milestones show '/' as their level; the others show the
                        // rank, which was already defaulted to 0 above.
                        if (segments == null) {
                            contentText = "/";
                        } else {
                            if (rank == null) {
                                contentText = "0";
                            } else {
                                contentText = rank.toString();
                            }
                        }
                        break;
                }

                TextView view;

                // Only the value fields are editable: column 1 always, and column 3 when the row
                // is split.
                if (column == 1 || (hasSplitFields && column == 3)) {
                    view = new EditText(getContext());
                    // Row, column and split state are copied into final locals for the listener,
                    // which runs later when focus leaves the field.
                    final boolean splitPartsText = hasSplitFields;
                    final int position = row;
                    final int fieldPart = column;
                    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            // A value is saved only when focus leaves the field, not on each
                            // keystroke.
                            if (!hasFocus) {
                                String enteredValue = ((TextView) view).getText().toString();
                                boolean valid = true;
                                String originalValue = enteredValue;

                                if (splitPartsText) {
                                    //generate whole value from split fields
                                    enteredValue = generateSplitWholeValue(recordType, enteredValue, position, fieldPart);
                                    // A split value is saved only when both fields are filled; if
                                    // the other part is empty or not found, nothing is saved.
                                    if (enteredValue == null) {
                                        valid = false;
                                        enteredValue = originalValue;
                                    }
                                }

                                if (valid) {
                                    saveValue(enteredValue, position, recordRanksView, recordType);
                                }

                            }
                        }
                    });

                    // Other data
                    if (recordType.equals(RecordType.TITAN)) {
                        view.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (!application.isTablet(getContext())) {
                            ((EditText) view).setEms(4);
                            ((EditText) view).setHint(getString(R.string.titanHintMobile));
                        } else {
                            ((EditText) view).setHint(getString(R.string.titanHint));
                        }
                        view.setGravity(Gravity.CENTER);
                    } else if (recordType.equals(RecordType.SALVATION) || isPotenthiatlon(recordType, row)) {
                        // Salvation rows and Limitless row 0 share numeric input, and the Airbike
                        // row gets its own hint.
                        view.setInputType(InputType.TYPE_CLASS_NUMBER);
                        view.setGravity(Gravity.CENTER);
                        if (!application.isTablet(getContext())) {
                            if (hasSplitFields) {
                                ((EditText) view).setEms(2);
                            } else {
                                ((EditText) view).setEms(4);
                            }
                            view.setGravity(Gravity.CENTER);
                        }
                        if (recordType.equals(RecordType.SALVATION)) {
                            if (recordDescription.equals("Airbike")) {
                                ((EditText) view).setHint(getString(R.string.airbikeHint));
                            } else {
                                if (!application.isTablet(getContext())) {
                                    ((EditText) view).setHint(getString(R.string.salvationHintMobile));
                                } else {
                                    ((EditText) view).setHint(getString(R.string.salvationHint));
                                }
                            }
                        } else {
                            if (!application.isTablet(getContext())) {
                                ((EditText) view).setHint(getString(R.string.potentiathlonHintMobile));
                            } else {
                                ((EditText) view).setHint(getString(R.string.potentiathlonHint));
                            }
                        }
                    } else {
                        // The remaining rows are the split time fields of Infernal and Limitless:
                        // column 1 takes minutes and column 3 takes seconds.
                        view.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (column == 1) {
                            ((EditText) view).setHint(getString(R.string.minutesHint));
                        } else {
                            ((EditText) view).setHint(getString(R.string.secondsHint));
                            ((EditText) view).setMinEms(2);
                        }
                        view.setGravity(Gravity.CENTER);
                    }

                } else {
                    view = new TextView(getContext());
                }

                // Infernal's milestone and level views are never created, so its rows have four
                // columns.
                boolean showDetails = displayNextRankAndLevel(column, recordType);

                if (showDetails) {
                    // Set content
                    view.setText(contentText);

                    // Set identifier for the view
                    String viewIentifier = recordType.toString() + row + column;
                    // checkIfChallengeCompleted, generateSplitWholeValue and removeRanksContent
                    // find this view by its tag, e.g. 'LIMITLESS13' for the seconds field of row
                    // 1.
                    view.setTag(viewIentifier);

                    // Add the view to the grid
                    gridLayoutRanks.addView(view, row);

                    // Set other View attributes
                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // Row r is placed in grid row r + 1, so grid row 0 holds none of these views.
                    layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                    // A zero right margin keeps a row's value field, separator and seconds field
                    // close together.
                    if (column == 1 || (hasSplitFields && (column == 2 || column == 3))) {
                        layoutParams.rightMargin = 0;
                    } else {
                        layoutParams.rightMargin = 5;
                    }
                    layoutParams.topMargin = 5;

                    // Columns set up
                    layoutParams.rowSpec = GridLayout.spec(row + 1);
                    // Unsplit record values of non-Titan challenges span 3 columns.
                    if (hasSplitFields || column != 1 || recordType.equals(RecordType.TITAN)) {
                        layoutParams.columnSpec = GridLayout.spec(column);
                    } else {
                        layoutParams.columnSpec = GridLayout.spec(column, 3);
                    }

                    if (column > 1) {
                        layoutParams.setGravity(Gravity.CENTER);
                        if (!application.isTablet(getContext())) {
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }
                    } else if (column == 1) {
                        if (hasSplitFields) {
                            layoutParams.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        } else {
                            layoutParams.setGravity(Gravity.RIGHT);
                        }
                        if (!application.isTablet(getContext())) {
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        }
                    } else {
                        layoutParams.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        // The label column gets three tenths of the screen width, divided first: a
                        // 1080-pixel screen gives 108 times 3, or 324 pixels. This caps the
                        // label's width on phones and sets its minimum on tablets.
                        int width = (Resources.getSystem().getDisplayMetrics().widthPixels / 10) * 3;
                        if (!application.isTablet(getContext())) {
                            if (recordType.equals(RecordType.LIMITLESS)) {
                                view.setMaxWidth(width);
                            } else {
                                view.setMaxWidth(width);
                            }
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        } else {
                            view.setMinWidth(width);
                        }
                    }
                    view.setLayoutParams(layoutParams);

                    if (row == 5 && column == 3) {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                    }

                    //Set some extra details for the record exercise name - clickable option for more details
                    if (column == 0) {
                        // Only labels that have a description text get the info icon and the tap
                        // handler.
                        String descriptionText = getInfoText(recordType, row);
                        final String infoTitle = getLabelsRecords(recordType)[row];
                        if (!descriptionText.equals("")) {
                            final String infoText = descriptionText;
                            final TextView nameView = (TextView) view;

                            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_info_icon, 0);
                            view.setCompoundDrawablePadding(5);

                            view.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    if ( event.getAction() == MotionEvent.ACTION_UP ) {
                                        // The release's raw x is compared with the label's right
                                        // edge minus its right padding, the strip where the
                                        // trailing icon is drawn.
                                        if (event.getRawX() >= (nameView.getRight() - nameView.getTotalPaddingRight())) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(infoText);
                                            builder.setTitle(infoTitle);
                                            builder.show();
                                        }
                                    }

                                    // Returning true consumes every touch on the label, not only
                                    // the touches that open the dialog.
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a row's info text, or an empty string when it has none. Titan rows never have one
     * and Salvation only rows 2 and 3, while Infernal and Limitless read every row, so their
     * description arrays need five entries.
     */
    private String getInfoText(RecordType recordType, int row) {
        String infoText = "";
        switch (recordType) {
            case SALVATION:
                String [] descriptions = getResources().getStringArray(R.array.salvationDescriptionArray);
                if (row == 2 || row == 3) {
                    infoText = descriptions[row];
                }
                break;
            case INFERNAL:
                String [] trainingDescriptions = getResources().getStringArray(R.array.infernalDescriptionArray);
                infoText = trainingDescriptions[row];
                break;
            case LIMITLESS:
                String [] descArray = getResources().getStringArray(R.array.limitlessDescriptionArray);
                infoText = descArray[row];
                break;
        }

        return infoText;
    }

    /**
     * Split rows hold a time in two fields: every Infernal row and every Limitless row except row
     * 0.
     */
    private boolean hasSplitFields(RecordType recordType, Boolean isPotenthiatlonRecord) {
        return  (recordType.equals(RecordType.INFERNAL)) || (recordType.equals(RecordType.LIMITLESS) && !isPotenthiatlonRecord);
    }

    /**
     * Joins the edited part with its partner field into 'minutes:seconds'. Column 1 is minutes and
     * column 3 is seconds, so the partner tag uses the other column. Example: typing '45' in
     * Limitless row 2 column 3 while 'LIMITLESS21' shows '3' gives '3:45'. Returns null when the
     * partner view is not found or is empty.
     */
    private String generateSplitWholeValue(RecordType recordType, String enteredValue, Integer row, Integer column) {
        Integer otherColumn = (column == 1) ? 3 : 1;
        String otherInput = recordType.toString() + row + otherColumn;
        View viewWithTag = rootView.findViewWithTag(otherInput);
        String otherEnteredValue = null;
        if (viewWithTag != null) {
            otherEnteredValue = ((TextView) viewWithTag).getText().toString();
        } else {
            return null;
        }

        if (otherEnteredValue != null && !otherEnteredValue.equals("")) {
            enteredValue = (column == 1) ? enteredValue + ":" + otherEnteredValue : otherEnteredValue + ":" + enteredValue;
        } else {
            return null;
        }
        return enteredValue;
    }

    /**
     * False only for Infernal's milestone and level columns, 4 and 5, whose views are skipped.
     */
    private boolean displayNextRankAndLevel(int column, RecordType recordType) {
        return !(recordType.equals(RecordType.INFERNAL) && column >= 4);
    }

    /**
     * Removes one group's tagged views, rows 4 down to 0 and columns 5 down to 0, so the grid can
     * be refilled without duplicates. A grid with five or fewer children is taken to hold no
     * record views yet and is left alone.
     */
    private void removeRanksContent(GridLayout gridLayout, RecordType recordType) {
        if (gridLayout.getChildCount() <= 5) {
            return; //no need to look up ranks
        }

        // Remove the rank views from the last one to the first
        for (int row = 4; row >= 0; row--) {
            for (int col = 5; col >= 0; col-- ) {
                View viewWithTag = gridLayout.findViewWithTag(recordType.toString() + row + col);
                gridLayout.removeView(viewWithTag);
            }
        }
    }

    /**
     * Recomputes the per-label ranks and the overall expertise level. Without gender nothing is
     * calculated, and application.currentRank keeps its old entries. Titan records form one rank
     * and all other groups together form the other. Example: Titan 3 and others 2 store 2; an
     * empty map ranks 0, so the level stays 0 until both maps hold records.
     */
    private void calculateRanks() {
        if (gender == null) {
            return;
        }

        Integer currentTitanRank = calculateAchievedRank(savedMax, true);
        Integer currentQCRank = calculateAchievedRank(savedOthers, false);

        //Challenge level of expertise achievement is the lower of the two max ranks.
        application.setAchievement(AchievementType.EXPERTISE_LEVEL, Math.min(currentTitanRank, currentQCRank), savedUserId);
    }


    //User ranks for display purposes
    private Integer calculateAchievedRank(TreeMap<String, String> records, boolean isTitanMode) {

        // A map's overall rank is its weakest label: it starts at MAX_RANK and drops to the lowest
        // per-label rank, storing each label's rank in application.currentRank along the way.
        // Emptiness is checked on the field that matches the mode, which is the same map
        // calculateRanks passes in.
        if ((isTitanMode && (savedMax == null || savedMax.isEmpty())) || (!isTitanMode && (savedOthers == null || savedOthers.isEmpty()))) {
            return 0;
        }

        Integer currentRank = MAX_RANK;

        for (String description : records.keySet()) {
            Integer itemLevel = null;
            String roughValue = records.get(description);
            if (roughValue != null) {
                itemLevel = calculateRank(description, roughValue, isTitanMode);
            }

            // A blank milestone entry makes calculateRank return null, which returns 0 at once and
            // leaves the ranks of later labels unstored. A label without milestones ranks 0 and so
            // pulls the overall rank to 0.
            if (itemLevel == null) {
                return 0;
            }

           application.currentRank.put(description, itemLevel);

            if (itemLevel < currentRank) {
                currentRank = itemLevel;
            }
        }

        return currentRank;
    }

    /**
     * Ranks one stored value against its label's milestones; labels without milestones rank 0, and
     * so does every label while gender is null.
     */
    private Integer calculateRank(String description, String roughValue, Boolean isTitanMode) {
        //Get Ranking Values for Exercise to be ranked
        String[] segments = getRankMilestones(description);
        if (segments == null) {
            return 0;
        }

        Boolean isPotenthiatlonRecord = false;

        // These two labels hold 'm:ss' times and are ranked by whole minutes only, where smaller
        // is better. Example: '4:30' is ranked as 4.
        if (description.equals("Juggernaut 400") || description.equals("Airbike 300")) {
            roughValue = roughValue.split(":")[0]; // Split up seconds and minute part and take minutes
            isPotenthiatlonRecord = true;
        }

        // An empty stored value reaches the overload below as null and ranks 0.
        Double absValue = (roughValue == null || roughValue.equals("")) ? null : Double.parseDouble(roughValue);
        return calculateAchievedRank(absValue, segments, weight, isTitanMode, isPotenthiatlonRecord);
    }

    private String[] getRankMilestones(String description) {
        String[] segments = null;
        // Gender "M" in any case selects the men's arrays, and any other value selects the
        // women's. Labels not listed here, and any label while gender is unknown, return null,
        // meaning the record has no ranking.
        Boolean isMale = (gender == null) ? null : gender.toUpperCase().equals("M");
        if (isMale == null) {
            return null; // no milestones until the gender is known
        }
        // A label must match its case here exactly, capitals included, for the record to be
        // ranked.
        switch (description) {
            case "Bench press":
                segments = (isMale) ? getResources().getStringArray(R.array.BenchPressMen) : getResources().getStringArray(R.array.BenchPressWomen);
                break;
            case "Deadlift":
                segments = isMale ? getResources().getStringArray(R.array.DeadLiftMen) : getResources().getStringArray(R.array.DeadLiftWomen);
                break;
            case "Front squat":
                segments = isMale ? getResources().getStringArray(R.array.FrontSquatMen) : getResources().getStringArray(R.array.FrontSquatWomen);
                break;
            case "Dips":
                segments = isMale ? getResources().getStringArray(R.array.DipsMen) : getResources().getStringArray(R.array.DipsWomen);
                break;
            case "Pull-ups":
                segments = isMale ? getResources().getStringArray(R.array.PullUpsMen) : getResources().getStringArray(R.array.PullUpsWomen);
                break;
            case "Glute ham raises":
                segments = isMale ? getResources().getStringArray(R.array.GHRMen) : getResources().getStringArray(R.array.GHRWomen);
                break;
            case "Back Squats":
                segments = isMale ? getResources().getStringArray(R.array.SquatsMen) : getResources().getStringArray(R.array.SquatsWomen);
                break;
            case "Airbike 300":
                segments = isMale ? getResources().getStringArray(R.array.Airbike300Men) : getResources().getStringArray(R.array.Airbike300Women);
                break;
            case "Juggernaut 400":
                segments = isMale ? getResources().getStringArray(R.array.JuggernautMen) : getResources().getStringArray(R.array.JuggernautWomen);
                break;
            case "Potentiathlon":
                segments = isMale ? getResources().getStringArray(R.array.PotentiathlonMen) : getResources().getStringArray(R.array.PotentiathlonWomen);
                break;
        }
        return segments;
    }

    /**
     * Counts the milestones a value has reached. Titan values are first divided by body weight and
     * rank 0 without one, and a blank milestone returns null. For bigger-is-better records the
     * rank is the index of the first milestone above the value, plus one when the value equals a
     * milestone. For minute records it is the index of the first milestone the value is at or
     * above.
     */
    private Integer calculateAchievedRank(Double absValue, String[] segments, Double weight, Boolean isTitanMode, boolean isPotenthiatlonRecord) {

        if (absValue == null) {
            return 0;
        }

        if (isTitanMode) {
            if (weight == null) {
                return 0;
            }
            // Example: a 120 kg lift at 80 kg body weight becomes the ratio 1.5.
            absValue = absValue / weight;
        }

        //Find lowest ranking level applicable to user's relative value
        for (int level = 0; level < segments.length; level++) {
            if (segments[level] == null || segments[level].equals("")) {
                return null;
            }
            Double levelValue = Double.parseDouble(segments[level]);
            //case for timed workouts where smaller is better
            if (isPotenthiatlonRecord) {
                // Example with milestones 10, 8 and 6: a value of 7 fails 10 and 8 and meets 6,
                // giving rank 2.
                if (absValue >= levelValue) {
                    return level;
                }
            } else {
                //Case for workouts where bigger is better, such as weights
                if (levelValue.equals(absValue)) {
                    // Example with milestones 1.0, 1.25, 1.5 and 1.75: a ratio of 1.5 equals index
                    // 2 and ranks 3, and 1.6 first falls below 1.75 at index 3, so it also ranks
                    // 3.
                    return level + 1;
                } else if (levelValue > absValue) {
                    return level;
                }
            }
        }

        //User has met all expectations for the exercise
        return segments.length;
    }

}
