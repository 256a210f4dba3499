/*
 * Shows a button that opens MuscleMassDialog for the current user. Before it launches the dialog,
 * it copies the user id from the parent StatsPhysicalFragment and reads that user's stored
 * body-fat measurements. Both values are passed to the dialog as intent extras.
 */
package com.fenvilia.FLSSync.tabs.statistics.physical;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;

import java.util.ArrayList;
import java.util.List;

public class MuscleMassFragment extends Fragment implements View.OnClickListener {

    ApplicationFLS application;

    String savedUserId;

    public static MuscleMassFragment newInstance() {
        return new MuscleMassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reaches the application through the parent fragment, so this fragment must be nested
        // inside another fragment.
        this.application = (ApplicationFLS) getParentFragment().getActivity().getApplication();

        View view = inflater.inflate(R.layout.muscle_mass_fragment, container, false);

        // Open button
        Button openButton = (Button) view.findViewById(R.id.openMuscleMassGain);

        openButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View v) {
        // This call must come first because it also sets savedUserId, which the extra below reads.
        String measurements = getSavedMeasurements();

        Intent intent = new Intent(getContext(), MuscleMassDialog .class);

        intent.putExtra("savedUserId", this.savedUserId);
        intent.putExtra("savedMeasurements", measurements);

        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
        }
    }

    /* Methods that are related to getting the required data */
    protected String getSavedMeasurements() {
        // Cast to StatsPhysicalFragment, so the parent must be of that type.
        savedUserId = ((StatsPhysicalFragment) getParentFragment()).savedUserId;

        // Get the user document
        try {
            // Queries the user-emails view with the user id as the only key and takes the first
            // matching row's document.
            Query query = application.getUserEmailsView().createQuery();

            List<Object> keys = new ArrayList<Object>();
            keys.add(savedUserId);
            query.setKeys(keys);
            QueryEnumerator result = query.run();

            if (result.getCount() > 0) {
                QueryRow row = result.getRow(0);
                Document userDocument = row.getDocument();

                return (String) userDocument.getProperty("bodyFatPercentages");
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        // Reached when no row matches or the query throws, so the dialog then receives a null
        // measurements extra.
        return null;
    }
}
