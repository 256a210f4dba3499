/*
 * Shows the user's mental trainings on a calendar, lets the user open, create or delete a training
 * by day, and lets the user choose the start, end and background sounds. The user id and sound
 * choices come from the userData preferences in onCreateView. onActivityCreated, which runs later,
 * uses that id to sync and query workouts, fills the static events map from date to document id
 * and finished flag, and wires the calendar's day handlers. Taps look days up in events, and sound
 * buttons round-trip through SoundWindow, whose result updates the buttons, fields and preferences
 * together.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.mental.MentalGuideActivity;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MentalTrainingFragment extends Fragment {
    /**
     * Shared by every instance of the fragment, since it is static. Keys are training days
     * normalized by Common.getDateWithoutHours, and values pair the document id with its
     * isFinished flag. A later put for the same day replaces the earlier one.
     */
    public static Map<Date, Pair<String, Boolean>> events = new HashMap<>();
    ApplicationFLS application;

    CalendarView cv;
    Button soundStartButton, soundEndButton, backgroundMusicButton;
    /**
     * Read from preferences in setInitialButtonValues; it stays null when none is stored and is
     * then passed as null to the application calls below.
     */
    String savedUserId;
    /**
     * Sound labels as stored in preferences, or null for none; they are passed on to the detail
     * screen with each training.
     */
    String startSound, endSound, backgroundMusic;

    public static MentalTrainingFragment newInstance() {
        return new MentalTrainingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        application = (ApplicationFLS) getActivity().getApplication();

        View v = inflater.inflate(R.layout.mental_training, container, false);

        cv = v.findViewById(R.id.calendar_view);

        soundStartButton = v.findViewById(R.id.soundStartButton);
        soundEndButton = v.findViewById(R.id.soundEndButton);
        backgroundMusicButton = v.findViewById(R.id.musicButton);

        // Each listener carries its own SoundType, so the result can tell which button to update.
        soundStartButton.setOnClickListener(getOpenSoundViewListener(SoundType.START));
        soundEndButton.setOnClickListener(getOpenSoundViewListener(SoundType.END));
        backgroundMusicButton.setOnClickListener(getOpenSoundViewListener(SoundType.BACKGROUND));

        Button replayBtn = v.findViewById(R.id.replayTutorialMentalInTraining);
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent replayIntent = new Intent(getActivity(), MentalGuideActivity.class);

                // The guide gets the user id, and the host activity is finished so the guide
                // replaces it rather than stacking on top.
                replayIntent.putExtra("savedUserId", savedUserId);
                startActivity(replayIntent);
                getActivity().finish();
            }
        });

        // Must run here, before onActivityCreated, because that method needs savedUserId and the
        // buttons found above.
        setInitialButtonValues();
        return v;
    }

    /**
     * The type goes out as its enum name, which SoundWindow parses back with valueOf and returns
     * unchanged; request code 1 is what onActivityResult checks for.
     */
    public View.OnClickListener getOpenSoundViewListener(final SoundType type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SoundWindow.class);
                intent.putExtra("soundType", type.toString());
                startActivityForResult(intent, 1);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the shared events map each time the screen comes back, for example after
        // returning from a detail or sound screen.
        cv.updateCalendar(events);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        application = (ApplicationFLS) getActivity().getApplication();
        // Pulls workout data and resolves conflicts for this user before the query, so the
        // calendar is built from the data those calls leave.
        application.pullData(DbType.WORKOUT, savedUserId, false);
        application.resolveWorkoutConflict(savedUserId);
        try {
            com.couchbase.lite.View mentalWorkoutsView = application.getUserMentalWorkoutsView(savedUserId);
            Query mentalWorkoutsQuery = mentalWorkoutsView.createQuery();

            // Each row of the user's mental workouts view becomes one calendar entry; rows on the
            // same day overwrite each other, so the last one wins.
            QueryEnumerator result = mentalWorkoutsQuery.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                Document doc = row.getDocument();

                String docId = doc.getId();

                // training_date is stored as a string; it is parsed to a Calendar and cut to the
                // day so it matches the keys used by getDocumentIdForDate.
                Date training_date = Common.getDateWithoutHours(Common.convertStringToCalendar((String) doc.getProperty("training_date")).getTime());
                Boolean isFinished = (Boolean) doc.getProperty("isFinished");

                events.put(training_date, new Pair<>(docId, isFinished));
            }

        } catch (CouchbaseLiteException e) {
            // On a query error the calendar is still refreshed below with whatever events already
            // holds.
            e.printStackTrace();
        }
        cv.updateCalendar(events);
        cv.setEventHandler(new CalendarView.EventHandler() {
            @Override
            public void onDayClicked(Date date) {
                String documentId = getDocumentIdForDate(date);

                // A tap on an empty day first creates a training for that date, so the detail
                // screen opens on a document in both cases.
                if (documentId == null) {
                    documentId = application.createNewMentalTraining(date, savedUserId);
                }

                showMentalTrainingDetails(documentId);
            }

            @Override
            public void onDayLongClicked(Date date) {
                String documentId = getDocumentIdForDate(date);
                // Only a day that already has an entry offers deletion.
                if (documentId != null) {
                    showDeleteAlert(date);
                }
            }
        });
    }

    /**
     * Looks up by the normalized day, so any time that getDateWithoutHours maps to the same Date
     * gives the same key; returns null when the day has no entry.
     */
    protected String getDocumentIdForDate(Date date) {
        Date dateWithoutHours = Common.getDateWithoutHours(date);

        if (events.get(dateWithoutHours) != null) {
            return events.get(dateWithoutHours).first;
        }

        return null;
    }

    protected void setInitialButtonValues() {
        // userData is the same preference file updateSoundButtons writes, so choices made earlier
        // show on the buttons here.
        SharedPreferences settings = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);

        savedUserId = settings.getString("savedUserId", null);

        startSound = settings.getString("startSound", null);
        endSound = settings.getString("endSound", null);
        backgroundMusic = settings.getString("backgroundMusic", null);

        // A null value leaves the layout's default text on the button.
        if (startSound != null) {
            soundStartButton.setText(startSound);
        }

        if (endSound != null) {
            soundEndButton.setText(endSound);
        }

        if (backgroundMusic != null) {
            backgroundMusicButton.setText(backgroundMusic);
        }
    }

    private void deleteMentalTraining(String docId) {
        // The values needed for the statistics are read before the document is marked deleted.
        Document document = application.getMentalTrainingDocument(docId, savedUserId);

        Integer duration = (Integer) document.getProperty("duration");
        Integer relaxation = (Integer) document.getProperty("relaxation");
        Integer mindfulness = (Integer) document.getProperty("mindfulness");
        Boolean isFinished = (Boolean) document.getProperty("isFinished");

        try {
            // Writes a new revision marked as a deletion that keeps the current user properties
            // and adds deleted_at; failures are only logged, and the statistics step below still
            // runs.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    newRevision.setIsDeletion(true);
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("deleted_at", Common.getCurrentTime());

                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a done training was counted in the statistics, so only it is taken off them.
        if (isFinished != null && isFinished) {
            // Minutes become hours, as they were counted.
            Double durationInHours = duration / 60.0;
            // For example, a finished 90-minute training passes 1.5 hours along with its
            // mindfulness and relaxation values, with true as the final argument.
            application.updateMentalStatisticsData(durationInHours, mindfulness, relaxation, savedUserId, true);
        }
    }

    private void showDeleteAlert(final Date date) {
        String alertTitle = "Are you sure you want to delete mental training on " + Common.getDateToString(date) + "?";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(alertTitle)
                .setMessage("");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The id is looked up again when Yes is pressed, from the same date the dialog was
                // opened for.
                String docId = getDocumentIdForDate(date);
                deleteMentalTraining(docId);

                // The entry is dropped and the calendar redrawn only after the document change, so
                // the day shows empty right after confirming.
                Date dateWithoutHours = Common.getDateWithoutHours(date);
                events.remove(dateWithoutHours);
                cv.updateCalendar(events);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showMentalTrainingDetails(String docId) {
        Document document = application.getMentalTrainingDocument(docId, savedUserId);

        // The stored fields and the current sound choices travel to MentalTrainingDetail as
        // extras.
        Integer duration = (Integer) document.getProperty("duration");
        Integer relaxation = (Integer) document.getProperty("relaxation");
        Integer mindfulness = (Integer) document.getProperty("mindfulness");
        Boolean isFinished = (Boolean) document.getProperty("isFinished");

        String trainingDate = (String) document.getProperty("training_date");
        Calendar calendar = Common.convertStringToCalendar(trainingDate);

        Intent intent = new Intent(getContext(), MentalTrainingDetail.class);
        intent.putExtra("duration", duration);
        intent.putExtra("relaxation", relaxation);
        intent.putExtra("mindfulness", mindfulness);
        intent.putExtra("startSound", startSound);
        intent.putExtra("endSound", endSound);
        intent.putExtra("backgroundMusic", backgroundMusic);
        intent.putExtra("isFinished", isFinished);
        intent.putExtra("documentId", docId);
        intent.putExtra("savedUserId", savedUserId);
        // The stored date string is parsed and reformatted through Common before being passed on.
        intent.putExtra("trainingDate", Common.getCalendarToString(calendar).toString());

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // On cancel the buttons and preferences stay as they were.
            if (resultCode == Activity.RESULT_OK) {
                // The label is lower-cased here; updateSoundButtons compares it upper-cased
                // against NONE, so "none" in any case clears the choice.
                String selectedSound = data.getStringExtra("selectedSound").toLowerCase();
                SoundType soundType = SoundType.valueOf(data.getStringExtra("soundType"));
                updateSoundButtons(selectedSound, soundType);
            }
        }
    }

    private void updateSoundButtons(String selectedSound, SoundType type) {
        SharedPreferences settings = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        String value = selectedSound;
        // Choosing none stores null: putString with null removes the key, so
        // setInitialButtonValues later finds nothing and keeps the layout text, while the button
        // here is cleared now.
        if (selectedSound.toUpperCase().equals("NONE")) {
            value = null;
        }

        switch (type) {
            case START:
                soundStartButton.setText(value);
                startSound = value;
                editor.putString("startSound", value);
                break;
            case END:
                soundEndButton.setText(value);
                endSound = value;
                editor.putString("endSound", value);
                break;
            case BACKGROUND:
                backgroundMusicButton.setText(value);
                backgroundMusic = value;
                editor.putString("backgroundMusic", value);
                break;
            default:
                break;
        }

        // apply writes the preferences in the background; the fields and button text are already
        // updated in memory.
        editor.apply();
    }
}
