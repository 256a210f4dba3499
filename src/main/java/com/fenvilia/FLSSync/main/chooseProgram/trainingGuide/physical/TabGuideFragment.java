package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;

/**
 * Hosts the guide pages in a tabbed ViewPager. Child pages read parameterText and the ovals from
 * these package-visible fields.
 */
public class TabGuideFragment extends Fragment {
    protected ViewPager viewPager;
    private TabsPagerGuideAdapter mAdapter;
    private TabLayout tabLayout;


    // views available to all
    ApplicationFLS application;
    TextView parameterText;
    ImageView firstOval, secondOval;
    String savedUserId;




    @Override
    public void onStart() {
        super.onStart();


    }


    /**
     * Called when the Fragment is no longer started.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Called to have the fragment instantiate its user interface view.  @param inflater The
     * LayoutInflater object that can be used to inflate any views in the fragment,  @param container
     * If non-null, this is the parent view that the fragment's UI should be attached to.  The
     * fragment should not add the view itself, but this can be used to generate the LayoutParams of
     * the view.  @param savedInstanceState If non-null, this fragment is being re-constructed from a
     * previous saved state as given here.  @return Return the View for the fragment's UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_guide, container, false);

        // getActivity() is non-null while the view is being created. The cast requires the app's
        // Application class to be ApplicationFLS.
        application = (ApplicationFLS) getActivity().getApplication();





        // get the views shared with the guide pages
        parameterText = view.findViewById(R.id.trainingListGuideParametersText);
        // These fields are assigned before the adapter is set, so pages that copy them in their
        // own onCreateView see the views.
        firstOval = view.findViewById(R.id.firstOvalList);
        secondOval = view.findViewById(R.id.secondOvalList);

        viewPager = view.findViewById(R.id.pagerGuideTraining);
        mAdapter = new TabsPagerGuideAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side alive, so page fragments keep their views when the
        // current item jumps between 0 and 2.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = view.findViewById(R.id.tab_guide_layout_training);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        viewPager.setCurrentItem(0);

        // DISABLE SWIPING
        viewPager.setEnabled(false);





        return view;
    }



    /**
     * The cast requires the adapter to serve a UserGuideFragment at position 2. Otherwise it
     * throws ClassCastException.
     */
    public void selectUser(){
        viewPager.setCurrentItem(2);
        ((UserGuideFragment)(viewPager.getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem())).startAnimation();

    }

    /**
     * The cast requires a WorkoutListGuideFragment at position 0.
     */
    public void selectTrainingLastStep(){
        viewPager.setCurrentItem(0);
        ((WorkoutListGuideFragment)(viewPager.getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem())).step5();
    }
}
