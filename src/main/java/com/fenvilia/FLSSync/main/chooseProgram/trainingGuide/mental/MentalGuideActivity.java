/*
 * Walks the user through a mental-training tutorial of twelve screens inside one activity, from an
 * intro image to a final offer to schedule sessions. Each startStep method sets the progress bar,
 * texts and image for its screen and replaces the listeners of the shared next and previous
 * buttons, so the screens form a two-way chain navigated by method calls. Steps 4, 11 and 12 swap
 * extra content in and out: an inflated detail layout, a looping circle pulse, and a two-minute
 * countdown run by the inner CounterMentalTraining. The countdown stops itself on its next tick
 * once isRunning is false. The last screen either creates trainings for the next 30 days or just
 * returns to the tab screen.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.mental;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.util.Common;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MentalGuideActivity extends AppCompatActivity {

    ProgressBar progressBar;
    TextView guideProgressPercentage;
    TextView guideText;
    TextView headerText;
    ImageView mentalGuideImageHolder;
    Button startMeditation;
    TextView mentalTimerGuide;
    FloatingActionButton next;
    FloatingActionButton previous;
    Button skipTutorial;
    Animation animationFadeIn;
    /**
     * Shared with CounterMentalTraining: set true when a countdown starts and false when step 12
     * is left in either direction; the timer checks it on every tick.
     */
    boolean isRunning = false;
    ApplicationFLS application;
    /**
     * Holds the latest countdown; the timer's own onTick and onFinish cancel through this field
     * rather than through themselves.
     */
    CounterMentalTraining countdownTimer;
    /**
     * Extras this activity was started with, forwarded unchanged by finishTutorial.
     */
    Bundle extras;
    /**
     * User id from the launching intent, passed to each training created on the final screen.
     */
    String savedUserId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        extras = intent.getExtras();
        savedUserId = intent.getStringExtra("savedUserId");

        application = (ApplicationFLS) getApplication();


        setContentView(R.layout.mental_guide);

        skipTutorial = findViewById(R.id.skipMentalTutorial);
        next = findViewById(R.id.nextMental);
        previous = findViewById(R.id.previousMental);
        guideProgressPercentage = findViewById(R.id.guideMentalProgressPercentage);
        progressBar = findViewById(R.id.progressBarMental);
        headerText = findViewById(R.id.mentalGuideParametersHeader);
        guideText = findViewById(R.id.mentalGuideParametersText);
        mentalGuideImageHolder = findViewById(R.id.mentalGuideImageHolder);
        startMeditation =  findViewById(R.id.startMeditation);
        mentalTimerGuide =  findViewById(R.id.mentalTimerGuide);

        // Shows 0 % only until startStep1_2 below sets 8 %.
        setProgressBar(0);

        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });

        startMeditation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeditation();
            }
        });




        // Loaded once and reused by every step; starting the same Animation object on a view again
        // replays the fade.
        animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);

        startStep1_2();
    }

    private void startStep1_2() {
        // Progress values are the step's position out of twelve, truncated: screen 1 gives 100/12
        // = 8.33 -> 8, screen 5 gives 41.67 -> 41, screen 12 gives 100.
        setProgressBar(8);

        // Every step rebinds next and previous with setOnClickListener, which replaces the old
        // listener, so each button leads to the neighbours of the screen shown last.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep3();
            }
        });



        // The first screen has no way back; startStep3 shows the button again.
        previous.hide();
        headerText.setText(R.string.stepText1_header);
        guideText.setText(R.string.stepText1_2);
        // Resets the image to zero margins with fresh layout params, the same state step 10 and
        // earlier expect.
        addMarginsInDp(mentalGuideImageHolder, 0, 0, 0, 0);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_1_2));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep3() {
        setProgressBar(16);
        previous.show();

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image holder is hidden because step 4 shows an inflated layout instead; both
                // exits of step 4 make it visible again.
                hideImageView();
                startStep4();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep1_2();
            }
        });

        // Step 3 sets no header, so it keeps stepText1_header, which both of its neighbours set.
        guideText.setText(R.string.stepText3);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_3));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    protected void hideImageView()
    {
        // Clears any running animation, paints a white background and sets GONE so the holder
        // takes no space in the layout.
        mentalGuideImageHolder.clearAnimation();
        mentalGuideImageHolder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
        mentalGuideImageHolder.setVisibility(View.GONE);
    }

    private void startStep4() {
        setProgressBar(25);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The detail layout is inflated again on every visit and added to the screenshot
        // container; both exits remove it, so returning to step 4 never stacks a second copy.
        final View childLayout = inflater.inflate(R.layout.mental_training_detail_guide, (ViewGroup) findViewById(R.id.mentalTrainingDetailGuide));
        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.mentalGuideScreenshot);
        parentLayout.addView(childLayout);

        parentLayout.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentLayout.removeView(childLayout);
                parentLayout.setVisibility(View.GONE);
                mentalGuideImageHolder.setVisibility(View.VISIBLE);
                startStep5();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentLayout.removeView(childLayout);
                parentLayout.setVisibility(View.GONE);
                mentalGuideImageHolder.setVisibility(View.VISIBLE);
                startStep3();
            }
        });


        headerText.setText(R.string.stepText1_header);
        guideText.setText(R.string.stepText4);
        // Only the inflated view fades in; the image holder stays hidden during this step.
        childLayout.startAnimation(animationFadeIn);
    }

    private void startStep5() {
        setProgressBar(33);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep6();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImageView();
                startStep4();
            }
        });

        headerText.setText(R.string.stepText5_header);
        guideText.setText(R.string.stepText5);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_5));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep6() {
        setProgressBar(41);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep7();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep5();
            }
        });

        // No header here: step 6 shows stepText5_header, which both neighbours 5 and 7 set.
        guideText.setText(R.string.stepText6);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_6));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep7() {
        setProgressBar(50);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep8();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep6();
            }
        });

        headerText.setText(R.string.stepText5_header);
        guideText.setText(R.string.stepText7);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_7));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep8() {
        setProgressBar(58);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep9();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep7();
            }
        });

        // Steps 9 to 13 set no header, so this stepText8_header stays on screen through the end of
        // the tutorial.
        headerText.setText(R.string.stepText8_header);
        guideText.setText(R.string.stepText8);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_8));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep9() {
        setProgressBar(66);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep10();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep8();
            }
        });
        guideText.setText(R.string.stepText9);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_9));
        mentalGuideImageHolder.startAnimation(animationFadeIn);
    }

    private void startStep10() {
        setProgressBar(75);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep11();
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep9();
            }
        });

        guideText.setText(R.string.stepText10);
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.meditation_10));
        mentalGuideImageHolder.startAnimation(animationFadeIn);

    }
    private void startStep11() {
        setProgressBar(83);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStep12();
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the circle screen removes the 120 dp margins and fades the
                // holder in before step 10 puts its own image in.
                addMarginsInDp(mentalGuideImageHolder, 0, 0, 0, 0);
                mentalGuideImageHolder.startAnimation(animationFadeIn);
                startStep10();
            }
        });



        guideText.setText(R.string.stepText11);
        // Starts the pulse without sound and with 100 repeats; see startCircleAnimation for how
        // the count is used.
        startCircleAnimation(false,100);
    }

    private void startStep12() {
        setProgressBar(91);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isRunning makes a countdown still in progress cancel itself on its next
                // tick.
                isRunning = false;
                startMeditation.setVisibility(View.GONE);
                mentalTimerGuide.setVisibility(View.GONE);
                startStep13();
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRunning = false;
                // Restores the wrapper hidden on entry to step 12 before step 11 starts the circle
                // animation again from its first cycle.
                setFrameVisible(true);
                startMeditation.setVisibility(View.GONE);
                mentalTimerGuide.setVisibility(View.GONE);
                startStep11();
            }
        });


        guideText.setText(R.string.stepText12);
        // Hides the image wrapper and shows only the start button, so each visit begins with the
        // timer hidden.
        setFrameVisible(false);
        setMeditationTimerVisible(false);
    }

    /**
     * Exactly one of the start button and the timer text is visible: true shows the timer, false
     * the button.
     */
    private void setMeditationTimerVisible(boolean setVisible) {
        if(setVisible) {
            startMeditation.setVisibility(View.GONE);
            mentalTimerGuide.setVisibility(View.VISIBLE);
        }
        else {
            startMeditation.setVisibility(View.VISIBLE);
            mentalTimerGuide.setVisibility(View.GONE);
        }
    }

    private void startMeditation() {

        setMeditationTimerVisible(true);
        // Runs 121000 ms with a tick every 1000 ms; onTick turns the remaining milliseconds into
        // whole seconds by integer division, so 120500 ms left shows 2:00.
        countdownTimer = new CounterMentalTraining(mentalTimerGuide, 0, 121000, 1000);
        this.isRunning = true;
        countdownTimer.start();
    }

    private void startStep13() {
        setProgressBar(100);

        // The final screen offers ok and cancel instead of next and skip; its previous listener
        // restores both before returning to step 12.
        next.hide();
        skipTutorial.setVisibility(View.INVISIBLE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonsVisible(false);
                next.show();
                skipTutorial.setVisibility(View.VISIBLE);
                startStep12();
            }
        });

        guideText.setText(R.string.stepText13);
        mentalGuideImageHolder.clearAnimation();
        setButtonsVisible(true);
    }

    private void setButtonsVisible(boolean buttonsVisible) {
        // Looked up on each call; the listeners below are attached again even when the buttons are
        // being hidden.
        Button okButton = (Button)findViewById(R.id.mentalGuideOk);
        Button cancelButton = (Button)findViewById(R.id.mentalGuideCancel);

        int visibility = View.INVISIBLE;
        if(buttonsVisible)
            visibility = View.VISIBLE;

        okButton.setVisibility(visibility);
        cancelButton.setVisibility(visibility);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedule a mental training for each of the next 30 days that has none yet
                for(int i = 1; i <= 30; i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, i);
                    // Existing events are keyed by the date with the time cut off, while the new
                    // training gets the full current time of day moved i days ahead; for i = 1
                    // that is this time tomorrow.
                    if(MentalTrainingFragment.events.get(Common.getDateWithoutHours( cal.getTime()))==null) {
                        application.createNewMentalTraining(cal.getTime(), savedUserId);
                    }
                }

                openTabActivity();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTabActivity();
            }
        });

    }

    private void setFrameVisible(boolean makeVisible) {
        int visibility = View.GONE;
        if(makeVisible)
            visibility = View.VISIBLE;
        RelativeLayout frameWrapper = (RelativeLayout)findViewById(R.id.linearLayoutMentalGuideWrapper);
                                frameWrapper.setVisibility(visibility);

    }

    protected void openTabActivity()
    {
        // Opens the tab screen on its mental tab, then finish removes this tutorial from the back
        // stack.
        Intent intent = new Intent(this, TabActivity.class);
        intent.putExtra("selectedTab", "mental");
        startActivity(intent);
        finish();
    }



    // Pulses the circle image (expand, pause, contract) until the repeat count is exceeded
    void startCircleAnimation(boolean playSound, int numberOfIterations)
    {
        mentalGuideImageHolder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.big_circle));
        // Adds 120 dp above and below the circle for the length of the loop; the end of the loop
        // and the back button of step 11 set them to zero again.
        addMarginsInDp(mentalGuideImageHolder, 0, 120, 0, 120);

        final Animation animationExpand = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.expand);

        mentalGuideImageHolder.startAnimation(animationExpand);

        final boolean doPlaySound = playSound;
        final int repeats = numberOfIterations;

        animationExpand.setAnimationListener(new Animation.AnimationListener() {

            // Counts finished contractions; it lives in this listener, so each call of
            // startCircleAnimation counts from 0.
            int count = 0;

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A new contract animation is loaded for every cycle, while animationExpand is the
                // one object reused for all expansions.
                final Animation contract = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.contract);
                // The one-second pause before contracting is a start offset, so the main thread
                // stays free.
                contract.setStartOffset(1000);

                mentalGuideImageHolder.startAnimation(contract);

                contract.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                        // Cycles continue while count <= repeats, so repeats = 100 gives 101
                        // expand-contract cycles: the first one plus 100 restarts; with 0 there
                        // would be exactly one.
                        count++;

                        if(count <= repeats) {
                            // From the second expansion on, this offset adds a one-second pause
                            // after each contraction.
                            animationExpand.setStartOffset(1000);
                            mentalGuideImageHolder.startAnimation(animationExpand);
                        }
                        else
                        {
                            // Step 11 passes false, so the alarm only sounds for callers that ask
                            // for it.
                            if(doPlaySound)
                                application.playAlarm(700);
                            addMarginsInDp(mentalGuideImageHolder, 0, 0, 0, 0);
                        }
                    }
                });
            }
        });
    }

    protected void finishTutorial()
    {
        // Leaves the tutorial for the mental tab and carries along every extra this activity was
        // started with, unlike openTabActivity.
        Intent intent = new Intent(this.getApplicationContext(),TabActivity.class);
        intent.putExtras(extras);
        intent.putExtra("selectedTab", "mental");

        startActivity(intent);
    }


    protected void setProgressBar(int progress)
    {
        // Sets the bar to the value and the label to the same number followed by " %", e.g. "41
        // %".
        progressBar.setProgress(progress);
        guideProgressPercentage.setText(progress + " %");
    }

    protected void sleep(int millies)
    {
        try {
            // Blocks the calling thread for the given milliseconds; an interruption is only
            // printed.
            Thread.sleep(millies);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void addMarginsInDp(View v, int left, int top, int right, int bottom)
    {
        DisplayMetrics metrics = v.getResources().getDisplayMetrics();

        // New params replace the view's old ones entirely: full width, wrapped height, the given
        // margins, and no RelativeLayout positioning rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int leftPixels = convertDpToPx(left,metrics);
        int topPixels = convertDpToPx(top,metrics);
        int rightPixels = convertDpToPx(right,metrics);
        int bottomPixels = convertDpToPx(bottom,metrics);

        params.setMargins(leftPixels, topPixels, rightPixels, bottomPixels);
        v.setLayoutParams(params);
    }


    private int convertDpToPx(int dp, DisplayMetrics metrics)
    {
        // dp times the screen density, rounded: 120 dp at density 1.5 gives 180 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    protected void setTimerText(long duration)
    {
        // The argument is whole seconds, turned into milliseconds for TimeUnit; minutes come
        // first, then the leftover seconds: 75 gives 1 minute and 75 - 60 = 15, shown as 1:15.
        String text = String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration * 1000),
                TimeUnit.MILLISECONDS.toSeconds(duration * 1000) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration* 1000)));

        mentalTimerGuide.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the tab screen with selectedPage set to user rather than the selectedTab
        // key the other exits use, starts it in a new task and ends this activity.
        Intent intent = new Intent(this.getApplicationContext(), TabActivity.class);
        intent.putExtra("selectedPage", "user");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Countdown for the practice session on step 12; it writes through the activity's setTimerText
     * and reads its isRunning and countdownTimer fields.
     */
    public class CounterMentalTraining extends CountDownTimer
    {
        View caller;
        long timerLength = 0;

        int position = 0;
        public CounterMentalTraining(View caller, int position, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            this.caller = caller;
            this.position = position;
            this.timerLength = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // A false isRunning means step 12 was left; the timer cancels itself and draws nothing
            // more.
            if(!isRunning) {
                countdownTimer.cancel();
                return;
            }
            // Remaining time in whole seconds, e.g. 59999 ms gives 59, shown as 0:59.
            setTimerText(millisUntilFinished/1000);
            // The last tick at or under one second ends the session by calling onFinish directly.
            if(millisUntilFinished <= 1000)
            {
                this.onFinish();
            }
        }

        @Override
        public void onFinish() {
            // Plays the gong, sets the text to 0:00 and cancels the timer that countdownTimer
            // holds.
            Integer soundFX = R.raw.gong;
            if ((soundFX!= -1)) {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), soundFX);
                mediaPlayer.start();
            }
            setTimerText(0);
            countdownTimer.cancel();
        }
    }

}
