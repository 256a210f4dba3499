/*
 * Shows a button that opens the one-rep-max calculator screen, without passing any extras and
 * without waiting for a result.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;

public class OneRmFragment extends Fragment implements View.OnClickListener {

    ApplicationFLS application;

    String savedUserId;

    public static OneRmFragment newInstance() {
        return new OneRmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Gets the application through the parent fragment's activity, so this fragment must be
        // hosted inside another fragment.
        this.application = (ApplicationFLS) getParentFragment().getActivity().getApplication();

        View view = inflater.inflate(R.layout.one_rm_fragment, container, false);

        // Open button
        Button openButton = (Button) view.findViewById(R.id.openOneRmDialog);

        openButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View v) {
        // Uses plain startActivity, since the calculator returns nothing to this fragment.
        Intent intent = new Intent(getContext(), OneRmDialog .class);

        startActivity(intent);
    }
}
