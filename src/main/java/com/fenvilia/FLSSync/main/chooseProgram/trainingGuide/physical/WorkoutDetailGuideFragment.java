/*
 * Runs a six-step guided tour over a workout detail screen, driven by the host activity's next,
 * previous and skip buttons. onCreateView fills a RecyclerView with a fixed list of four
 * exercises, loads the fade animations and looks up the arrow views. onActivityCreated then enters
 * step1 or step6, depending on the static flag that newInstance set. Each step advances the
 * progress bar by 7, from 7 up to 42, rebinds both buttons to its neighbouring steps and starts
 * its own animation. The shared isPlaying flag is cleared by clearAnimations before each move,
 * which stops pending animations and the step3 countdown; the listener then sets it again.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WorkoutDetailGuideFragment extends Fragment{

    /**
     * Static, so it is shared by every instance instead of being stored per fragment; newInstance
     * writes it and onActivityCreated reads it to choose the first step.
     */
    public static boolean isFromBeginning = true;

    View rootView;

    RecyclerView workoutDetailGuideView;
    TextView parameterText;
    ImageView timerArrow, finishArrow, failureArrow;

    WorkoutDetailGuideAdapter adapter;

    /**
     * Seven arrow and oval views in four groups (one id, then three pairs). animateParameters
     * shows them in this order and clearAnimations hides them all.
     */
    final int [][] imageViewIds= {{R.id.nameArrow}, {R.id.firstArrow, R.id.firstOval},
            {R.id.secondArrow, R.id.secondOval}, {R.id.thirdOval, R.id.thirdArrow}};

    /**
     * Each is its own instance, so setting the repeat count or start offset on one, as the failure
     * and finish steps do, leaves the others unchanged.
     */
    Animation animationFadeIn1, animationFadeIn2, animationFadeIn3, animationFadeIn4,
            animationFadeIn5, animationFadeIn6, animationFadeInSlow, animationFadeOut1;

    /**
     * Gates the animation methods and the countdown's ticks. It is false only between
     * clearAnimations and the next step that sets it back to true.
     */
    boolean isPlaying = false;

    ApplicationFLS application;
    TrainingGuideActivity activity;

    /**
     * Returns a fragment with no arguments Bundle; the start choice travels only through the
     * static field.
     */
    public static WorkoutDetailGuideFragment newInstance(boolean isFromBeginning) {
        WorkoutDetailGuideFragment fragment = new WorkoutDetailGuideFragment();

        WorkoutDetailGuideFragment.isFromBeginning = isFromBeginning;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_workout_detail, container, false);

        workoutDetailGuideView = rootView.findViewById(R.id.workout_details_guide);
        parameterText = rootView.findViewById(R.id.trainingGuideParametersText);

        // Update workout name
        TextView workoutName = rootView.findViewById(R.id.workout_name_guide);
        workoutName.setText("Body fat loss (ADV) - Week 1, Training 1");

        TextView workoutDate = rootView.findViewById(R.id.workout_date_guide);
        workoutDate.setText(Common.getCalendarToString(Calendar.getInstance()));

        // Row 0, Bench press, is the row that the countdown and the failure step change.
        ArrayList<Exercise> list = new ArrayList<>();
        list.add(new Exercise("Bench press", "main", "upper", "BB", 3, 8, 60.0, 120, false));
        list.add(new Exercise("Back squat", "main", "lower", "BB", 3, 8, 100.0, 120, false));
        list.add(new Exercise("Push ups", "main", "upper", "BB", 3, 15, 0.0, 120, false));
        list.add(new Exercise("Dips", "main", "upper", "BB", 3, 10, 0.0, 120, false));

        adapter = new WorkoutDetailGuideAdapter(list);

        workoutDetailGuideView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        workoutDetailGuideView.setLayoutManager(linearLayoutManager);
        workoutDetailGuideView.setNestedScrollingEnabled(false);

        animationFadeIn1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn4 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn5 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn6 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeInSlow = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_slow);
        animationFadeOut1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        finishArrow = rootView.findViewById(R.id.finishArrow);
        failureArrow = rootView.findViewById(R.id.failureArrow);
        timerArrow = rootView.findViewById(R.id.timerArrow);

        application = (ApplicationFLS) getActivity().getApplication();

        activity = (TrainingGuideActivity) getActivity();

        // Skipping clears the tour's visuals first, so no arrow stays visible or animating when
        // the activity ends the tutorial.
        activity.skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                activity.finishTutorial();
            }
        });

        // Set after all views exist, so the first step's animations are allowed to run.
        isPlaying = true;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (TrainingGuideActivity) getActivity();

        // onActivityCreated runs after onCreateView, so the views and adapter the steps use are
        // already in place.
        if (isFromBeginning) step1();
        else step6(savedInstanceState);
    }

    protected void step1() {
        activity.setProgressBar(7);
        parameterText.setText(getString(R.string.tutorialGuideStart));

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step2();
            }
        });

        // The first step has nothing before it; step2 shows the button again.
        activity.previous.hide();
    }

    /**
     * Introduces the parameter fields by fading in every arrow and oval in imageViewIds.
     */
    protected void step2() {
        activity.setProgressBar(14);
        parameterText.setText(getString(R.string.trainingGuideParametersText));

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                step3();
            }
        });

        activity.previous.show();

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                step1();
            }
        });
        animateParameters();
    }

    /**
     * Starts a live countdown on row 0. Both buttons cancel it before moving on, so it stops
     * writing into that row once the user has left the step.
     */
    private void step3() {
        activity.setProgressBar(21);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                clearAnimations();

                isPlaying = true;
                step2();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled before leaving step3 in either direction so it does
                // not keep writing into row 0 during other steps.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                clearAnimations();

                isPlaying = true;
                step4();
            }
        });

        animateTimer();
    }

    /**
     * Shows the timer arrow again without starting a countdown and writes -1 into the rows'
     * timers. Both buttons put 120 back before moving, so the neighbouring steps start from the
     * full rest time.
     */
    private void step4() {
        activity.setProgressBar(28);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                updateTimer(120);
                step3();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                updateTimer(120);
                step5();
            }
        });

        animateCircuit();
    }

    /**
     * Counts down the timer of one row, writing each remaining second both to that row's Exercise
     * and to its TextView. It runs only about 6 s of its length before jumping to 0:00, then shows
     * the full length again.
     */
    public class CounterGuideTimer extends CountDownTimer {
        View caller;
        int position;
        long timerLength;

        public CounterGuideTimer(View v, int position, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            caller = v;
            this.position = position;
            this.timerLength = millisInFuture;
        }

        /**
         * Shows 0:00 at once. After 2000 ms the full length comes back: 120000 / 1000 = 120 s,
         * shown as "2:00". The delayed reset runs only while the row still shows that 0, not
         * once another step or a newer countdown has set it.
         */
        @Override
        public void onFinish() {
            justFinish(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.exerciseList.get(position).getTimer() == 0) {
                        justFinish(timerLength/1000);
                    }
                }
            }, 2000);
        }

        /**
         * Converts whole seconds to m:ss. For example 120 becomes toMinutes(120000) = 2 and 120 −
         * 120 = 0 seconds, shown as "2:00". The value is also stored as a string in the row's
         * model.
         */
        public void justFinish(long time) {
            adapter.exerciseList.get(position).setTimer(time + "");

            TextView timer = caller.findViewById(R.id.timer);
            timer.setText(String.format("%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time*1000),
                    TimeUnit.MILLISECONDS.toSeconds(time*1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time*1000))));

            // Cancels the instance held in the field, which is the one most recently started by
            // startTimer.
            countdownTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A tick that arrives after clearAnimations stops the timer instead of drawing into
            // the row.
            if (!isPlaying) {
                countdownTimer.cancel();
                return;
            }

            String time = String.format("%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            adapter.exerciseList.get(position).setTimer(millisUntilFinished/1000 + "");
            TextView timer = caller.findViewById(R.id.timer);

            timer.setText(time);

            // Ends the demo once 6000 ms have passed. With timerLength 120000, this happens on the
            // tick where about 114000 ms remain, shortly after "1:54" is shown.
            if ((timerLength - millisUntilFinished) >= 6000) {
                onFinish();
            }
        }
    }

    /**
     * Holds the most recently started countdown, or null before step3 first runs. Both step3
     * buttons and justFinish cancel it through this field.
     */
    CounterGuideTimer countdownTimer;


    /**
     * Points at the failure checkbox on row 0 and marks it as selected.
     */
    private void step5() {
        activity.setProgressBar(35);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                step4();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                step6(null);
            }
        });

        animateFailureText();
    }

    /**
     * Last step; it is also the entry point when the tour does not start from the beginning. Here
     * next leaves the tour for the workout list, and isPlaying is not set again.
     */
    public void step6(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            onCreate(savedInstanceState);
        }

        isPlaying = true;

        activity = (TrainingGuideActivity) getActivity();

        activity.setProgressBar(42);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                isPlaying = true;
                step5();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();

                activity.skipToWorkoutList();
            }
        });

        animateFinishText();
    }

    /**
     * Safe to call before the arrow fields are assigned, because each of them is null-checked. The
     * id loop needs rootView, so onCreateView must have run.
     */
    private void clearAnimations() {
        isPlaying = false;

        if (parameterText != null) parameterText.clearAnimation();

        if (timerArrow != null) {
            timerArrow.clearAnimation();
            timerArrow.setVisibility(View.GONE);
        }

        if (finishArrow != null) {
            finishArrow.clearAnimation();
            finishArrow.setVisibility(View.GONE);
        }

        if (failureArrow != null) {
            failureArrow.clearAnimation();
            failureArrow.setVisibility(View.GONE);
        }

        for (int i = 0; i < imageViewIds.length; i++) {
            for (int j = 0; j < imageViewIds[i].length; j++) {
                int elementId = imageViewIds[i][j];
                ImageView element = rootView.findViewById(elementId);
                element.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns at the first element when isPlaying is false. Otherwise it makes all seven views
     * visible in the order of the array, each with its own fade-in.
     */
    public void animateParameters() {
        for (int i = 0; i < imageViewIds.length; i++) {
            for (int j = 0; j < imageViewIds[i].length; j++) {
                if (!isPlaying) return;

                // A new Animation for each view, so the seven fades do not share one running
                // instance.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

                int elementId = imageViewIds[i][j];
                ImageView element = rootView.findViewById(elementId);

                element.bringToFront();
                element.setVisibility(View.VISIBLE);
                element.invalidate();

                element.startAnimation(animation);
            }
        }
    }

    private void animateTimer() {
        parameterText.setText(getString(R.string.trainingGuideTimerText));

        animateTimerArrow(true);
    }

    /**
     * canAnimate is true only from step3, so step4 reuses the arrow without restarting the
     * countdown.
     */
    private void animateTimerArrow(boolean canAnimate) {
        timerArrow.bringToFront();
        timerArrow.setVisibility(View.VISIBLE);
        timerArrow.invalidate();

        timerArrow.startAnimation(animationFadeIn2);

        if (canAnimate) startTimer();
    }

    /**
     * Row 0 must already be laid out, so that its holder can be found. The text is set to 2:00 at
     * once, so the full time shows before the first tick.
     */
    private void startTimer() {
        WorkoutDetailGuideAdapter.WorkoutDetailViewHolder viewHolder = (WorkoutDetailGuideAdapter.WorkoutDetailViewHolder) workoutDetailGuideView.findViewHolderForLayoutPosition(0);

        TextView timer = viewHolder.timer;

        Integer timerValue = 120000;

        timer.setText(String.format("%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timerValue),
                TimeUnit.MILLISECONDS.toSeconds(timerValue) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timerValue))));

        // The timer's own TextView is passed as the caller, position 0 ties the countdown to the
        // first Exercise, and it ticks once per second.
        countdownTimer = new CounterGuideTimer(timer, 0, timerValue, 1000L);

        countdownTimer.start();
    }

    private void animateFailureText() {
        animationFadeIn3.setStartOffset(0);

        parameterText.setText(getString(R.string.trainingGuideFailureText));
        parameterText.startAnimation(animationFadeIn3);

        animateFailureCheckbox();
    }

    /**
     * Sets the data before showing the arrow, so the checkbox and its pointer appear together.
     */
    private void animateFailureCheckbox() {
        if (!isPlaying) return;

        setSelectedFailure(true);

        failureArrow.bringToFront();
        failureArrow.setVisibility(View.VISIBLE);
        failureArrow.invalidate();

        animationFadeIn4.setRepeatCount(0);
        animationFadeIn4.setStartOffset(0);
        failureArrow.startAnimation(animationFadeIn4);
    }

    /**
     * Changes only row 0 and notifies only that item, so the adapter rebinds just that row.
     */
    protected void setSelectedFailure(boolean status) {
        adapter.exerciseList.get(0).setIsFailure(status);
        adapter.notifyItemChanged(0);
    }

    public void animateFinishText() {
        if (!isPlaying) return;

        parameterText.setText(getString(R.string.trainingGuideFinishText));

        animationFadeIn5.setRepeatCount(0);
        parameterText.startAnimation(animationFadeIn5);

        animationFinishButton();
    }

    /**
     * Looks finishArrow up again from rootView before animating it, then makes it visible.
     */
    private void animationFinishButton() {
        if (!isPlaying) return;

        finishArrow = rootView.findViewById(R.id.finishArrow);

        animationFadeIn6.setRepeatCount(0);
        animationFadeIn6.setStartOffset(0);
        finishArrow.startAnimation(animationFadeIn6);

        finishArrow.bringToFront();
        finishArrow.setVisibility(View.VISIBLE);
        finishArrow.invalidate();
    }

    protected void animateCircuit() {
        parameterText.setText(getString(R.string.trainingGuideRestText));

        animateTimerArrow(false);

        updateTimer(-1);
    }

    /**
     * Covers every row except the last: with four exercises, it writes indices 0 to 2.
     * notifyDataSetChanged then rebinds every row so the new values show.
     */
    private void updateTimer(Integer value) {
        for (int i = 0; i < adapter.exerciseList.size() - 1; i++) {
            adapter.exerciseList.get(i).setTimer(value.toString());
        }

        adapter.notifyDataSetChanged();
    }
}
