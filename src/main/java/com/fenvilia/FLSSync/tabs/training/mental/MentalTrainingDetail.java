/*
 * Runs one mental training session screen. It shows the session's date, a duration field and two
 * five-step ratings (relaxation and mindfulness), all loaded from the launching intent, and lets
 * an unfinished session be timed and finished. The start button first shows the timer, then after
 * three seconds starts the countdown with an optional start sound and looping background music; a
 * later tap checks both ratings and asks for confirmation. Finishing, going back and every onStop
 * write the fields to the Couchbase document named by documentId, and the shared
 * MentalTrainingFragment.events map is kept in step with the shown date. A session finished on
 * this screen also earns achievement progress, experience points and statistics.
 */
package com.fenvilia.FLSSync.tabs.training.mental;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.flurry.android.FlurryAgent;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalData;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MentalTrainingDetail extends AppCompatActivity {
    /**
     * Button ids for ratings 1 to 5, in order, so index i stands for rating i+1. The two arrays
     * are walked together by index, so they must stay the same length.
     */
    private Integer[] relaxationIds = {R.id.relaxation1, R.id.relaxation2, R.id.relaxation3, R.id.relaxation4, R.id.relaxation5};
    private Integer[] mindfulnessIds = {R.id.mindfulness1, R.id.mindfulness2, R.id.mindfulness3, R.id.mindfulness4, R.id.mindfulness5};
    String documentId;
    /**
     * Whether the session is done. It comes from the intent at start and is set true only on a
     * confirmed finish; when true the controls are locked and the rating buttons are drawn grey.
     */
    Boolean isFinished;
    EditText durationField;
    /**
     * Session length in minutes. It is 20 when the intent gives none, and it is overwritten from
     * durationField on start and on each save.
     */
    Integer duration;
    /**
     * Ratings run from 1 to 5, or 0 while unrated, which is the intent default.
     */
    Integer relaxationRating, mindfulnessRating;
    CounterMentalTraining countdownTimer;
    TextView timerView;
    /**
     * Becomes true once startTimer has built the countdown; from then on the start button acts as
     * the finish button. Nothing shown resets it.
     */
    boolean isRunning = false;

    ApplicationFLS application;
    MediaPlayer backgroundMusic;
    /**
     * Sound choices by name, mapped to raw resources by getStartSound, getEndSound and
     * getBackgroundMusic; unknown names mean no sound.
     */
    String startSound, endSound, backgroundMusicName;
    /**
     * User id passed to every statistics, achievement and experience call.
     */
    String savedUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ApplicationFLS) this.getApplication();

        Intent intent = getIntent();
        String trainingDate = intent.getStringExtra("trainingDate");
        isFinished = intent.getBooleanExtra("isFinished", false);
        duration = intent.getIntExtra("duration", 20);
        relaxationRating = intent.getIntExtra("relaxation", 0);
        mindfulnessRating = intent.getIntExtra("mindfulness", 0);
        documentId = intent.getStringExtra("documentId");

        startSound = intent.getStringExtra("startSound");
        endSound = intent.getStringExtra("endSound");
        backgroundMusicName = intent.getStringExtra("backgroundMusic");
        savedUserId = intent.getStringExtra("savedUserId");

        setContentView(R.layout.mental_training_detail);

        final TextView dateText = (TextView) findViewById(R.id.mentalTrainingDate);

        // With no date from the intent, the screen shows today.
        if (trainingDate == null || trainingDate.equals(""))
            trainingDate = Common.getDateToString(Calendar.getInstance().getTime());
        dateText.setText(trainingDate);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(dateText);
            }
        });

        final Button button = (Button) findViewById(R.id.startMindTraining);

        // A finished session gets no start handler and a greyed button, so it can't be timed
        // again.
        if (!isFinished) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isRunning only turns true inside startTimer, so until the delay ends a tap
                    // takes this start path.
                    if (!isRunning) {
                        button.setText(getString(R.string.finishMindTraining));
                        // Not clickable until the timer starts, so a second tap in the delay
                        // starts no second timer and music.
                        button.setClickable(false);
                        final Handler handler = new Handler();

                        timerView = (TextView) findViewById(R.id.mentalTimer);
                        // The countdown runs from the duration shown in the field; an empty or
                        // non-numeric field keeps the last duration.
                        try {
                            duration = Integer.parseInt(durationField.getText().toString());
                        } catch (NumberFormatException e) {
                            // duration stays as it was
                        }
                        // Shows the full time before counting starts, e.g. 20 minutes gives 1200
                        // seconds and "20:00".
                        setTimerText(duration * 60);
                        timerView.setVisibility(View.VISIBLE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Do something after 3000ms
                                button.setClickable(true);
                                // A screen closed in the delay starts nothing.
                                if (!isFinishing())
                                    startTimer();
                            }
                        }, 3000);

                    } else {
                        // After the countdown ends isRunning stays true, so finishing still goes
                        // through the rating check and the confirmation.
                        if (checkIfRatingDone())
                            confirmFinish();
                    }
                }
            });
        } else {
            button.setEnabled(false);
            button.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greyed_out));
        }

        // Runs before durationField is looked up; the start handler only reads durationField when
        // tapped, and by then it is set.
        initializeRatingButtons();

        durationField = (EditText) findViewById(R.id.mentalTrainingDuration);
        durationField.setText(duration.toString());
        if (isFinished)
            durationField.setEnabled(false);
    }

    /**
     * Both ratings must be at least 1 to finish. Otherwise a toast names what is missing: with
     * only mindfulness set it reads "Please rate your relaxation first!", and with neither set it
     * reads "Please rate your mindfulness and relaxation first!".
     */
    private boolean checkIfRatingDone() {
        boolean relaxationRated = relaxationRating != null && relaxationRating > 0;
        boolean mindfulnessRated = mindfulnessRating != null && mindfulnessRating > 0;

        if (relaxationRated && mindfulnessRated)
            return true;

        String outputText = "Please rate your " + (mindfulnessRated ? "" : "mindfulness") + (mindfulnessRated==false && relaxationRated==false ? " and " : "") + (relaxationRated ? "" : "relaxation") + " first!";
        Toast.makeText(getApplicationContext(), outputText, Toast.LENGTH_LONG).show();

        return false;
    }

    private void confirmFinish() {
        //ask user if he really wants to finish the workout
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // countdownTimer is set here, since this path is reached only after
                        // startTimer ran.
                        countdownTimer.cancel();  //stop timer

                        // Saved while isFinished is still false, so this save writes no isFinished
                        // flag and adds no experience; the later onStop save does both.
                        saveMentalTraining();
                        isFinished = true;

                        // The achievement counts hours: the whole hours the mental time reaches
                        // with this session, so shorter sessions add up. The statistics take this
                        // session only at the save in onStop.
                        StatsMentalData mentalData = application.getMentalStatisticsFromDb(savedUserId);
                        // Overall time is in hours, so times 60 gives minutes. Example: 50 minutes
                        // before plus a 20-minute session gives 70/60 - 50/60 = 1 - 0 = 1 hour
                        // added; 30 minutes before plus 20 gives 0.
                        int minutesBefore = mentalData == null ? 0 : (int) Math.round(mentalData.getOverallTime() * 60);
                        application.increaseAchievement(AchievementType.MENTAL, (minutesBefore + duration) / 60 - minutesBefore / 60, savedUserId);

                        // Closes the screen. With isFinished now true, onBackPressed skips its own
                        // save but still stops the music and the timer.
                        MentalTrainingDetail.this.onBackPressed();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("Are you sure you want to finish and close mental training?").setNegativeButton("No", dialogClickListener)
                .setPositiveButton("Yes", dialogClickListener).create().show();
    }

    /**
     * Lets the user move the session to another day. The dialog opens on today, not on the shown
     * date.
     */
    protected void showDateDialog(final TextView dateText) {
        final Calendar today = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar thisDay = Calendar.getInstance();
                // The time of day stays the current one; getDateWithoutHours removes it before the
                // date is used as a map key.
                thisDay.set(selectedYear, selectedMonth, selectedDay);

                String showText = Common.getCalendarToString(thisDay).toString();

                TextView text = findViewById(R.id.mentalTrainingDate);
                // The calendar map is keyed by day. The entry under the previously shown day moves
                // to the new day, carrying this document id and finished state; the document
                // itself gets the new date only at the next save.
                Date oldDate = Common.getDateWithoutHours(Common.convertStringToDate(text.getText().toString()));
                Date newDate = Common.getDateWithoutHours(thisDay.getTime());

                MentalTrainingFragment.events.remove(oldDate);
                MentalTrainingFragment.events.put(newDate, new Pair<String, Boolean>(documentId, isFinished));

                text.setText(showText);
            }
        };

        DatePickerDialog datePicker = new DatePickerDialog(this, datePickerListener, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.setTitle(R.string.changeWorkoutDate);
        datePicker.show();
    }

    private void startTimer() {
        Integer startSoundId = getStartSound();

        if (startSoundId != -1) {
            MediaPlayer mp = MediaPlayer.create(this.getApplicationContext(), startSoundId);
            mp.start();
            // Background music waits for the start sound to end, and not for a screen closed
            // meanwhile; with no start sound it starts at once.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (!isFinishing())
                        MentalTrainingDetail.this.playBackgroundMusic();
                }
            });
        }
        else
            playBackgroundMusic();

        // Minutes to milliseconds with one tick per second, e.g. 20 minutes gives 1,200,000 ms.
        countdownTimer = new CounterMentalTraining(timerView, 0, 60 * duration * 1000, 1000);  //countdown of chosen duration

        // Set before start so the first tick does not cancel the timer in onTick.
        isRunning = true;
        countdownTimer.start(); // start timer
    }

    /**
     * The looping player is held in backgroundMusic so justFinish, onBackPressed and onStop can
     * stop it; with no music name nothing plays.
     */
    protected void playBackgroundMusic() {
        Integer backgroundMusicResourceFile = getBackgroundMusic();
        if (backgroundMusicResourceFile != -1) {
            backgroundMusic = MediaPlayer.create(getApplicationContext(), backgroundMusicResourceFile);
            backgroundMusic.setLooping(true);
            backgroundMusic.start();
        }
    }

    /**
     * Countdown that writes the remaining time into timerView each second and, at the end, plays
     * the end sound and stops the music.
     */
    public class CounterMentalTraining extends CountDownTimer {

        View caller;
        int position;
        long timerLength;

        public CounterMentalTraining(View caller, int position, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.caller = caller;
            this.position = position;
            this.timerLength = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The timer cancels itself if isRunning is false on a tick.
            if (!isRunning) {
                countdownTimer.cancel();
                return;
            }

            setTimerText(millisUntilFinished / 1000);

            // The last tick at one second or less finishes at once instead of waiting for the
            // timer's own end; justFinish then cancels the timer.
            if (millisUntilFinished <= 1000) {
                onFinish();
            }
        }

        //controls what to do when the countdown has finished
        @Override
        public void onFinish() {
            Integer endSoundId = getEndSound();
            if (endSoundId != -1) {
                MediaPlayer mp = MediaPlayer.create(MentalTrainingDetail.this.getApplicationContext(), endSoundId);
                mp.start();
            }

            justFinish(0);
        }

        /**
         * Shows timeLeft seconds, stops and drops the background music so later stops find null,
         * and cancels the countdown.
         */
        public void justFinish(long timeLeft) {
            setTimerText(timeLeft);
            if (backgroundMusic != null) {
                backgroundMusic.stop();
            }
            backgroundMusic = null;

            countdownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onBackPressed() {
        // An unfinished session is saved as it stands; a finished one is saved by onStop.
        if (!isFinished)
            saveMentalTraining();

        if (backgroundMusic != null)
            backgroundMusic.stop();
        // The countdown stops with the screen, so no end sound plays after it is gone.
        if (countdownTimer != null)
            countdownTimer.cancel();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Every stop saves, including when the session is already finished; when it was finished
        // on this screen, the isFinished branch of saveMentalTraining runs.
        saveMentalTraining();

        if (backgroundMusic != null)
            backgroundMusic.stop();

        FlurryAgent.onEndSession(getApplicationContext());
        super.onStop();
    }

    /**
     * Writes the screen's state into the document named by documentId through a Couchbase update,
     * which hands over the current revision's properties and commits them when the updater returns
     * true.
     */
    private void saveMentalTraining() {
        // Duration is read back from the text field. Empty or non-numeric text keeps the last
        // duration.
        try {
            duration = Integer.parseInt(durationField.getText().toString());
        } catch (NumberFormatException e) {
            // duration stays as it was
        }
        // The day shown, which the date picker may have changed.
        final Calendar trainingDate = Calendar.getInstance();
        trainingDate.setTime(Common.convertStringToDate(((TextView) findViewById(R.id.mentalTrainingDate)).getText().toString()));
        try {
            final Document doc = application.getWorkoutDatabaseInstance().getDocument(documentId);

            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();

                    // The flag is only ever added, never set false, so a stored finished state is
                    // kept.
                    if (isFinished)
                        properties.put("isFinished", true);
                    if (relaxationRating != null)
                        properties.put("relaxation", relaxationRating);
                    if (mindfulnessRating != null)
                        properties.put("mindfulness", mindfulnessRating);
                    if (duration != null)
                        properties.put("duration", duration);
                    // The stored date comes from the shown text, so a day picked in the dialog is
                    // saved here.
                    properties.put("training_date", Common.convertCalendarToString(trainingDate));

                    //set updated date/time
                    properties.put("updated_at", Common.getCurrentTime());

                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

            // For a session finished on this screen the calendar entry is refreshed to show it
            // done, and experience and statistics are added; one opened already done adds nothing.
            if (isFinished && !getIntent().getBooleanExtra("isFinished", false)) {
                TextView text = findViewById(R.id.mentalTrainingDate);
                Date newDate = Common.getDateWithoutHours(Common.convertStringToDate(text.getText().toString()));

                MentalTrainingFragment.events.remove(newDate);
                MentalTrainingFragment.events.put(newDate, new Pair<String, Boolean>(documentId, isFinished));

                // The experience amount is a fixed integer resource.
                Integer mentalExperiences = this.getResources().getInteger(R.integer.mentalExperiences);
                application.experiencePoints = application.addExperiencePointsToDB(mentalExperiences, savedUserId);
                Toast.makeText(getApplicationContext(),
                        "Training completed! You have gained " + mentalExperiences + " experiences.",
                        Toast.LENGTH_LONG).show();
                // Duration goes in as hours, e.g. 20 minutes gives about 0.333.
                application.updateMentalStatisticsData(duration / 60.0, mindfulnessRating, relaxationRating, savedUserId);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the stored ratings and, for an unfinished session, attaches a handler to each button
     * that sets the rating to its 1-based position and redraws that row.
     */
    private void initializeRatingButtons() {
        for (int i = 0; i < relaxationIds.length; i++) {
            Button relaxationButton = (Button) findViewById(relaxationIds[i]);
            Button mindfulnessButton = (Button) findViewById(mindfulnessIds[i]);

            final int rating = i+1;

            // Ratings default to 0, so when none is stored this draws all five empty circles.
            if (relaxationRating != null)
                colorButtons(true);
            if (mindfulnessRating != null)
                colorButtons(false);

            // Finished sessions get no rating handlers, so their ratings can't change.
            if (!isFinished) {
                relaxationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        relaxationRating = rating;
                        colorButtons(true);
                    }
                });

                mindfulnessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mindfulnessRating = rating;
                        colorButtons(false);
                    }
                });
            }
        }
    }

    /**
     * Redraws one row of five buttons against that row's current rating.
     */
    private void colorButtons(boolean relaxation) {
        for (int i = 0; i < relaxationIds.length; i++) {
            if (relaxation) {
                Button relaxationButton = (Button) findViewById(relaxationIds[i]);
                colorButton(relaxationButton, i, relaxation);
            }
            else {
                Button mindfulnessButton = (Button) findViewById(mindfulnessIds[i]);
                colorButton(mindfulnessButton, i, relaxation);
            }
        }
    }

    /**
     * Fills buttons up to the rating: with rating 3, indices 0 to 2 are filled and 3 and 4
     * bordered. Finished sessions use the grey pair of drawables. The chosen rating must not be
     * null here, since it is unboxed.
     */
    private void colorButton(Button button, int index, boolean relaxation) {
        if (index + 1 <= (relaxation ? relaxationRating : mindfulnessRating)) {
            if (isFinished)
                button.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.filled_grey_circle));
            else
                button.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.filled_circle));
        }
        else {
            if (isFinished)
                button.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.borderd_grey_circle));
            else
                button.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.borderd_white_circle));
        }
    }

    /**
     * Maps the start sound name to a raw resource; null or any other name gives -1, meaning no
     * sound.
     */
    private Integer getStartSound() {
        String name = startSound==null ? "" : startSound;

        switch (name) {
            case "gong":
                return R.raw.gong;
            case "alarm clock":
                return R.raw.alarm_clock;
            default:
                return -1;
        }
    }

    /**
     * Same mapping for the end sound, which the countdown's onFinish plays.
     */
    protected Integer getEndSound() {
        String name = endSound==null ? "" : endSound;

        switch (name) {
            case "gong":
                return R.raw.gong;
            case "alarm clock":
                return R.raw.alarm_clock;
            default:
                return -1;
        }
    }

    /**
     * Maps the music name to a raw resource; -1 means no background music.
     */
    private Integer getBackgroundMusic() {
        String name = backgroundMusicName==null ? "" : backgroundMusicName;

        switch (name) {
            case "campfire":
                return R.raw.campfire;
            case "river":
                return R.raw.river;
            default:
                return -1;
        }
    }

    //format the timer text
    protected void setTimerText(long totalTime) {
        // Takes whole seconds and converts them to milliseconds to split into minutes and leftover
        // seconds. Example: 75 gives "1:15" and 1200 gives "20:00". timerView must already be set,
        // which the start tap does first.
        long millis = totalTime*1000;
        String timer = String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        timerView.setText(timer);
    }
}
