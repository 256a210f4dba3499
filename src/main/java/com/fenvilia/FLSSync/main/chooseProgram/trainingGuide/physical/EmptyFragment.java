/*
 * Adds nothing to Fragment, so it has no view and no state.
 */
package com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {



    public EmptyFragment() {
        // Required empty public constructor
    }




}
