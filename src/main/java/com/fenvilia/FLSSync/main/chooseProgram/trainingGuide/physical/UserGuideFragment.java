/*
 * Shows the last page of the training guide: a sample user profile with fixed demo values, over
 * which three steps highlight parts of the screen. The parent TabGuideFragment calls
 * startAnimation after switching its pager to this page. That call and every step rely on
 * onCreateView having already stored the parent's shared text and oval views and the host
 * TrainingGuideActivity. Each step re-binds the activity's previous and next buttons, sets the
 * progress to 85, 93 or 100, and plays one fade-in. isPlaying gates the animate methods:
 * clearAnimations resets it and each click sets it again before moving on.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvilia.FLSSync.R;

public class UserGuideFragment extends Fragment {


    // views available to all
    TextView parameterText;
    View rootView;
    Animation animationFadeIn1, animationFadeOut1, animationFadeIn2, animationFadeIn3, animationFadeIn4;
    /**
     * Set from getParentFragment, so this fragment must be a child page of TabGuideFragment, whose
     * pager and shared views are reused here.
     */
    TabGuideFragment tabGuideFragment;
    ImageView secondOval, changeProgramArrow, replayTutorialArrow;
    /**
     * False after clearAnimations; each click handler sets it true before calling a step,
     * otherwise that step's animate method returns without showing anything.
     */
    boolean isPlaying = false;
    TrainingGuideActivity activity;

    public static UserGuideFragment newInstance() {
        return new UserGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_user, container, false);


        ((TextView) rootView.findViewById(R.id.savedUserGuideEmail)).setText("demo.user@mail.example");
        ((TextView) rootView.findViewById(R.id.savedUserGuideName)).setText("Jack");
        ((TextView) rootView.findViewById(R.id.savedUserGuideSurname)).setText("Superhuman");
        ((TextView) rootView.findViewById(R.id.savedProgramGuide)).setText("Vitality");
        ((TextView) rootView.findViewById(R.id.savedGoalGuide)).setText("Optimal well-being");
        ((TextView) rootView.findViewById(R.id.savedExperienceGuide)).setText("Experienced");
        ((TextView) rootView.findViewById(R.id.savedFrequencyGuide)).setText("3x");

        // get all the views needed for animation
        tabGuideFragment = ((TabGuideFragment) (getParentFragment()));

        // These views belong to the parent layout, so text and the oval set here show outside this
        // page.
        parameterText = tabGuideFragment.parameterText;
        secondOval = tabGuideFragment.secondOval;
        changeProgramArrow = rootView.findViewById(R.id.changeProgramArrow);
        replayTutorialArrow = rootView.findViewById(R.id.replayTutorialArrow);

        // animations
        animationFadeIn1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeIn4 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        animationFadeOut1 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);


        // The cast means this fragment works only inside TrainingGuideActivity, whose buttons and
        // progress bar the steps use.
        activity = (TrainingGuideActivity) getActivity();


        return rootView;
    }

    public void startAnimation() {
        // resize view
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // LayoutParams heights are in pixels, so the pager gets a fixed 650 px height and a
        // content-sized width.
        params.height = 650;
        tabGuideFragment.viewPager.setLayoutParams(params);

        activity.skipTutorial.setText(R.string.tutorialFinish);
        // From here on the skip button finishes the tutorial, first stopping any running
        // highlight.
        activity.skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                activity.finishTutorial();
            }
        });


        step1();
    }

    protected void step1() {
        isPlaying = true;

        activity.setProgressBar(85);
        parameterText.setText(R.string.userGuideStart);

        // Previous on the first step leaves this page: the parent switches its pager to item 0 and
        // resumes WorkoutListGuideFragment at step5.
        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                isPlaying = true;

                tabGuideFragment.selectTrainingLastStep();
            }
        });


        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                isPlaying = true;
                step2();
            }
        });


        animateUserOval();
    }


    private void step2() {
        activity.setProgressBar(93);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                isPlaying = true;
                step1();
            }
        });


        activity.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                isPlaying = true;
                step3();
            }
        });

        animateChangeProgram();
    }


    private void step3() {
        activity.setProgressBar(100);

        activity.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAnimations();
                activity.next.show();
                isPlaying = true;
                step2();
            }
        });


        // Step three is the last, so next is hidden; this step's previous handler shows it again
        // before returning to step two.
        activity.next.hide();

        animateReplayTutorial();
    }




    /**
     * Stops every highlight and hides both arrows and the oval, so the next step starts from a
     * bare screen.
     */
    private void clearAnimations() {
        isPlaying = false;

        if (parameterText != null) parameterText.clearAnimation();

        if (changeProgramArrow != null) {
            changeProgramArrow.clearAnimation();
            changeProgramArrow.setVisibility(View.GONE);
        }

        if (replayTutorialArrow != null) {
            replayTutorialArrow.clearAnimation();
            replayTutorialArrow.setVisibility(View.GONE);
        }

        if (secondOval != null) {
            secondOval.clearAnimation();
            secondOval.setVisibility(View.GONE);
        }

        animationFadeIn1.cancel();
        animationFadeOut1.cancel();
        animationFadeIn2.cancel();
        animationFadeIn3.cancel();
    }


    private void animateUserOval() {
        // Returns at once unless a click has just set isPlaying.
        if (!(isPlaying)) return;

        animationFadeIn1.setRepeatCount(0);
        animationFadeIn1.setStartOffset(0);

        // Reads the oval again from the parent, brings it to the front so it draws above sibling
        // views, and plays the fade once with no delay.
        secondOval = tabGuideFragment.secondOval;
        secondOval.bringToFront();
        secondOval.setVisibility(View.VISIBLE);
        secondOval.invalidate();
        secondOval.startAnimation(animationFadeIn1);
    }


    private void animateChangeProgram() {
        if (!(isPlaying)) return;

        secondOval.setVisibility(View.GONE);
        // Swaps the shared text to the change-program hint before fading in its arrow once.
        parameterText.setText(R.string.changeProgramGuide);

        animationFadeIn2.setRepeatCount(0);
        changeProgramArrow.bringToFront();
        changeProgramArrow.setVisibility(View.VISIBLE);
        changeProgramArrow.invalidate();
        changeProgramArrow.startAnimation(animationFadeIn2);
    }

    private void animateReplayTutorial() {
        if (!(isPlaying)) return;

        parameterText.setText(R.string.replayTutorialGuide);

        animationFadeIn3.setRepeatCount(0);
        replayTutorialArrow.bringToFront();
        replayTutorialArrow.setVisibility(View.VISIBLE);
        replayTutorialArrow.invalidate();
        replayTutorialArrow.startAnimation(animationFadeIn3);

        // Sets the skip label to the finish text again, as startAnimation did.
        activity.skipTutorial.setText(R.string.tutorialFinish);
    }


}
