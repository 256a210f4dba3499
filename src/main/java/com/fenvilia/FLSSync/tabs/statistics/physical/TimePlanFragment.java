/*
 * Fragment with one button that opens TimePlanDialog as a separate activity, forwarding its
 * savedUserId field as an intent extra.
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

public class TimePlanFragment extends Fragment implements View.OnClickListener {
    String savedUserId;
    ApplicationFLS application;

    public static TimePlanFragment newInstance() {
        return new TimePlanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reaches the application through the parent fragment's activity, so this fragment must be
        // hosted as a child fragment, since getParentFragment returns null otherwise.
        application = ((ApplicationFLS) this.getParentFragment().getActivity().getApplication());
        final View view = inflater.inflate(R.layout.time_plan_fragment, container, false);
        Button timePlanButton = (Button)view.findViewById(R.id.openTimePlan);
        timePlanButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), TimePlanDialog.class);
        // The dialog reads this extra back under the same key in its onCreate.
        intent.putExtra("savedUserId", savedUserId);
        startActivity(intent);
    }

}
