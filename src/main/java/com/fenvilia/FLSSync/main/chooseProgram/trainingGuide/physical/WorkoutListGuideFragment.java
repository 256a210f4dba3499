/*
 * Runs a five-step tutorial over a mock workout list, using the host activity's previous, next and
 * skip buttons, its progress bar and the parent TabGuideFragment's shared text and oval views.
 * onCreateView fills two lists with sample workouts and prepares the animations, and onStart
 * resets everything and opens step 1. Each step sets the progress value, rebinds previous and next
 * to its neighbouring steps and starts one highlight animation. Every button handler calls
 * clearAnimations, which sets isPlaying to false, then sets it back to true before the next step,
 * because each highlight method returns early while isPlaying is false. Step 1's previous returns
 * to the workout detail guide, and step 5's next hands control to the parent's selectUser.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;

import java.util.ArrayList;
import java.util.List;

public class WorkoutListGuideFragment extends Fragment {
    /**
     * Gate read by the highlight methods: clearAnimations sets it to false, and the button
     * handlers set it to true again just before calling the next step.
     */
    boolean isPlaying = false;
    /**
     * Set when the edit-workout demo is scheduled. Leaving step 4 in either direction, or skipping,
     * clears it so the delayed long click does not fire later.
     */
    boolean shouldOpenEditWindow = false;

    TrainingGuideActivity activity;
    ApplicationFLS application;

    RecyclerView preplannedViewGuide;
    RecyclerView doneViewGuide;

    /**
     * The arrows are looked up only when their step first runs, so they stay null until then,
     * which is why clearAnimations checks each one for null.
     */
    ImageView preplannedArrow;
    ImageView doneArrow;
    ImageView editWorkoutArrow;
    ImageView additionalArrow;
    /**
     * Taken from the parent fragment in onCreateView, not from this fragment's own layout.
     */
    ImageView firstOval;

    TextView parameterText;
    WorkoutListGuideAdapter adapterPreplanned;
    WorkoutListGuideAdapter adapterDone;

    TabGuideFragment tabGuideFragment;

    /**
     * Separate instances loaded from one resource, so a step can change the duration, offset or
     * repeat count of its own instance. The change persists: after step 2 sets animationFadeIn1 to
     * 2000 ms, going back to step 1 plays the oval with that duration too.
     */
    Animation animationFadeIn1;
    Animation animationFadeIn2;
    Animation animationFadeIn3;
    Animation animationFadeIn4;
    Animation animationFadeOut1;


    View rootView;

    public static WorkoutListGuideFragment newInstance() {
        return new WorkoutListGuideFragment();
    }

    public WorkoutListGuideFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_workout_list, container, false);
        preplannedViewGuide = (RecyclerView) rootView.findViewById(R.id.preplannedViewGuide);
        doneViewGuide = (RecyclerView) rootView.findViewById(R.id.doneViewGuide);

        // The cast assumes this fragment is hosted as a child of TabGuideFragment; its
        // parameterText and firstOval must exist before they are read below.
        tabGuideFragment = (TabGuideFragment) getParentFragment();

        parameterText = tabGuideFragment.parameterText;
        firstOval = tabGuideFragment.firstOval;

        // Sample data only: one preplanned workout and three done workouts, listed newest first
        // (week 2 training 1, then week 1 trainings 2 and 1).
        List<Workout> preplanned = new ArrayList<Workout>();
        List<Workout> done = new ArrayList<Workout>();

        Workout preplannedWorkout = new Workout();
        preplannedWorkout.setWorkoutName("Body fat loss (ADV) - Week 2, Training 2");

        Workout doneWorkout1 = new Workout();
        doneWorkout1.setWorkoutName("Body fat loss (ADV) - Week 2, Training 1");

        Workout doneWorkout2 = new Workout();
        doneWorkout2.setWorkoutName("Body fat loss (ADV) - Week 1, Training 2");

        Workout doneWorkout3 = new Workout();
        doneWorkout3.setWorkoutName("Body fat loss (ADV) - Week 1, Training 1");

        preplanned.add(preplannedWorkout);
        done.add(doneWorkout1);
        done.add(doneWorkout2);
        done.add(doneWorkout3);

        adapterPreplanned = new WorkoutListGuideAdapter(preplanned);
        adapterDone = new WorkoutListGuideAdapter(done);

        preplannedViewGuide.setAdapter(adapterPreplanned);
        LinearLayoutManager preplannedLayoutManager = new LinearLayoutManager(getContext());
        LinearLayoutManager doneLayoutManager = new LinearLayoutManager(getContext());
        preplannedViewGuide.setLayoutManager(preplannedLayoutManager);
        // Nested scrolling is turned off on both lists, so their drag gestures do not drive nested
        // scrolling in any parent view.
        preplannedViewGuide.setNestedScrollingEnabled(false);
        doneViewGuide.setAdapter(adapterDone);
        doneViewGuide.setLayoutManager(doneLayoutManager);
        doneViewGuide.setNestedScrollingEnabled(false);

        animationFadeIn1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn4 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeOut1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        application = (ApplicationFLS) getActivity().getApplication();

        activity = (TrainingGuideActivity) getActivity();

        // Skipping clears shouldOpenEditWindow first, so a demo long click still pending from step
        // 4 does not open a menu after the tutorial has finished.
        activity.skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldOpenEditWindow = false;
                clearAnimations();
                activity.finishTutorial();
            }
        });

        isPlaying = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a restarted fragment goes back to the first step, after
        // clearing the step it left as the step buttons do.
        shouldOpenEditWindow = false;
        clearAnimations();
        isPlaying = true;
        step1();
    }

    /**
     * Progress runs 49, 56, 63, 71 and 78 over steps 1 to 5.
     */
    protected void step1() {
        activity.setProgressBar(49);
        parameterText.setText(getString(R.string.tutorialListGuideStart));

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                // Step 1 has no earlier step here, so previous jumps back to the final step of the
                // workout detail guide in the activity.
                activity.skipToWorkoutDetailLastStep();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                step2();
            }
        });

        animateTrainingOval();
    }

    /**
     * Shows the preplanned arrow; previous returns to step 1 and next goes on to step 3.
     */
    private void step2() {
        activity.setProgressBar(56);
        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                step1();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                step3();
            }
        });

        animatePreplanned();
    }

    /**
     * Shows the done-list text and arrow; previous returns to step 2 and next goes on to step 4.
     */
    private void step3() {
        activity.setProgressBar(63);
        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                step2();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                isPlaying = true;

                step4();
            }
        });

        animateDoneText();
    }

    /**
     * Only this step schedules delayed work, so both of its buttons clear shouldOpenEditWindow in
     * addition to calling clearAnimations.
     */
    private void step4() {
        activity.setProgressBar(71);
        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldOpenEditWindow = false;
                clearAnimations();
                isPlaying = true;

                step3();
            }
        });

        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldOpenEditWindow = false;
                clearAnimations();
                isPlaying = true;

                step5();
            }
        });

        animateEditWorkoutText();
    }

    /**
     * Public, and sets isPlaying itself, so a call that does not come through a button handler
     * still runs its animation.
     */
    public void step5() {
        isPlaying = true;

        activity.setProgressBar(78);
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
                // isPlaying is not set again here, because control leaves this fragment's steps
                // for the parent's user selection.
                clearAnimations();

                tabGuideFragment.selectUser();
            }
        });

        animateAdditionalButton();
    }

    /**
     * parameterText only has its animation cleared, not hidden, since every step writes new text
     * into it.
     */
    private void clearAnimations() {
        isPlaying = false;

        if (parameterText != null) {
            parameterText.clearAnimation();
        }

        if (preplannedArrow != null) {
            preplannedArrow.clearAnimation();
            preplannedArrow.setVisibility(View.GONE);
        }

        if (doneArrow != null) {
            doneArrow.clearAnimation();
            doneArrow.setVisibility(View.GONE);
        }

        if (editWorkoutArrow != null) {
            editWorkoutArrow.clearAnimation();
            editWorkoutArrow.setVisibility(View.GONE);
        }

        if (additionalArrow != null) {
            additionalArrow.clearAnimation();
            additionalArrow.setVisibility(View.GONE);
        }

        if (firstOval != null) {
            firstOval.clearAnimation();
            firstOval.setVisibility(View.GONE);
        }

        if (preplannedViewGuide != null) {
            preplannedViewGuide.clearAnimation();
        }
    }

    private void animateTrainingOval() {
        if(!isPlaying) {
            return;
        }

        // Brought to the front so the oval is drawn above the sibling views it highlights.
        firstOval.bringToFront();
        firstOval.setVisibility(View.VISIBLE);
        firstOval.invalidate();

        firstOval.startAnimation(animationFadeIn1);
    }

    private void animatePreplanned() {
        if(!isPlaying) {
            return;
        }

        parameterText.setText(getString(R.string.tutorialListGuidePreplanned));

        // 2000 ms duration with no offset; this also changes the animation step 1 uses for the
        // oval on later visits.
        animationFadeIn1.setDuration(2000);
        animationFadeIn1.setStartOffset(0);

        // Preplanned arrow
        preplannedArrow = (ImageView) rootView.findViewById(R.id.preplannedArrow);
        preplannedArrow.bringToFront();
        preplannedArrow.setVisibility(View.VISIBLE);
        preplannedArrow.invalidate();

        preplannedArrow.startAnimation(animationFadeIn1);
    }

    private void animateDoneText() {
        if(!isPlaying) {
            return;
        }

        parameterText.setText(getString(R.string.tutorialListGuideDone));

        animationFadeIn2.setStartOffset(0);
        parameterText.startAnimation(animationFadeIn2);

        // Start animation of done arrow
        animateDoneArrow();
    }

    private void animateDoneArrow() {
        if(!isPlaying) {
            return;
        }

        // Done arrow
        doneArrow = (ImageView) rootView.findViewById(R.id.doneArrow);
        // Repeat count 0 means the fade plays once.
        animationFadeIn3.setRepeatCount(0);
        doneArrow.startAnimation(animationFadeIn3);
        doneArrow.bringToFront();
        doneArrow.setVisibility(View.VISIBLE);
        doneArrow.invalidate();
    }

    public void animateEditWorkoutText() {
        if(!isPlaying) {
            return;
        }

        animationFadeIn4.setRepeatCount(0);
        animationFadeIn4.setStartOffset(0);

        // Step 3's arrow is hidden directly here; clearAnimations has already hidden it when the
        // button was pressed.
        doneArrow.setVisibility(View.GONE);

        parameterText.setText(getString(R.string.tutorialListGuideEditWorkout));

        // Edit workout arrow
        editWorkoutArrow = (ImageView) rootView.findViewById(R.id.editWorkoutArrow);
        editWorkoutArrow.bringToFront();
        editWorkoutArrow.setVisibility(View.VISIBLE);
        editWorkoutArrow.invalidate();

        parameterText.startAnimation(animationFadeIn4);

        animateEditWorkoutDialog();
    }

    private void animateEditWorkoutDialog() {
        // Defines the menu that the demo long click opens: the sample preplanned workout name as
        // title, then one item per entry of the editWorkout array, each with its index as id and
        // order.
        preplannedViewGuide.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Body fat loss (ADV) - Week 2, Training 2");
                String[] menuItems = getResources().getStringArray(R.array.editWorkout);
                for (int i = 0; i<menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        });

        // Show the demo context menu after a delay and close it again
        shouldOpenEditWindow = true;
        // Timeline: 2000 ms after step 4 starts, the list is long-clicked if the flag is still
        // set; 3000 ms later (5 s in) the menu is closed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the timer fires, not when it is posted, so leaving step 4 or
                // skipping within the first 2000 ms cancels the long click.
                if(!shouldOpenEditWindow) {
                    return;
                }

                preplannedViewGuide.performLongClick();

                // The close is queued regardless of later flag changes; only the missing-activity
                // case stops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The guide may have closed in the meantime.
                        if (getActivity() != null) {
                            getActivity().closeContextMenu();
                        }
                    }
                }, 3000);
            }
        }, 2000);
    }

    private void animateAdditionalButton() {
        if(!isPlaying) {
            return;
        }

        parameterText.setText(getString(R.string.tutorialListGuideAdditional));

        // Additional arrow
        additionalArrow = (ImageView) rootView.findViewById(R.id.additionalArrow);
        // The same instance step 4 used for the text, reset again to play once with no offset.
        animationFadeIn4.setRepeatCount(0);
        animationFadeIn4.setStartOffset(0);
        additionalArrow.bringToFront();
        additionalArrow.setVisibility(View.VISIBLE);
        additionalArrow.invalidate();

        additionalArrow.startAnimation(animationFadeIn4);
    }
}
