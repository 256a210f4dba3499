/*
 * Lets the user drag muscle groups into a preferred order and saves it as a JSON array string in
 * the user document. It then either returns the order to the caller or starts the workout flow.
 * onCreate loads the saved order, falls back to a resource array when needed, and hands the list
 * to MuscleGroupsAdapter, whose static list then holds the live order. An ItemTouchHelper built on
 * SimpleItemTouchHelperCallback drives the drag, which onStartDrag starts. On confirm,
 * savePreferredOrder writes the list and pushes the user data, and only after that does the screen
 * close.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.tabs.WrapContentLinearLayoutManager;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutNew;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.OnStartDragListener;
import com.fenvilia.FLSSync.tabs.training.physical.dragDrop.SimpleItemTouchHelperCallback;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MuscleGroupsOrder extends AppCompatActivity implements OnStartDragListener {
	protected RecyclerView.LayoutManager muscleGroupsLayoutManager;
	RecyclerView muscleGroupsRecycler;
	MuscleGroupsAdapter muscleGroupsAdapter;
	private ItemTouchHelper mItemTouchHelper;
	ArrayList<String> muscleGroupOrder;
	String savedUserId;
	/**
	 * Read with a default of false, so a caller that does not send it gets the first-cycle path.
	 */
	Boolean isSecondCycle;
    boolean tutorialNeeded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		savedUserId = intent.getStringExtra("savedUserId");
		isSecondCycle = intent.getBooleanExtra("isSecondCycle", false);
		tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);
		// Returns an empty list when nothing valid is saved, and that list then fails the
		// containsAll check below unless the resource array is empty.
		muscleGroupOrder = getSavedMuscleGroups();
		// A saved order of these muscle groups is used, but not the second cycle's upper/lower
		// order saved under the same name. A second cycle always starts from upperLowerArray.
		if(!muscleGroupOrder.containsAll(readFromStringXml()) || isSecondCycle) {
			muscleGroupOrder = readFromStringXml();
		}
		setContentView(R.layout.muscle_group_order);
		muscleGroupsRecycler = (RecyclerView) findViewById(R.id.muscleGroupsRecyclerView);
		muscleGroupsLayoutManager = new WrapContentLinearLayoutManager(this.getApplicationContext());
		muscleGroupsRecycler.setLayoutManager(muscleGroupsLayoutManager);
		muscleGroupsRecycler.setNestedScrollingEnabled(false);
		// The adapter keeps this list as its static list, so drags reorder muscleGroupOrder
		// itself.
		muscleGroupsAdapter = new MuscleGroupsAdapter(muscleGroupOrder, this);
		muscleGroupsRecycler.setAdapter(muscleGroupsAdapter);
		
		Button confirmMusclesGroups = (Button) findViewById(R.id.confirmMuscleGroups);
		confirmMusclesGroups.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is saved before both exits. If it cannot be saved, the screen stays.
				if(!savePreferredOrder()) {
					return;
				}
				// On a second cycle the order goes back to the calling activity as a result
				// instead of opening a new screen.
				if(isSecondCycle) {
					Toast.makeText(getApplicationContext(),
							"Generating training. Please wait...",
							Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					// Passed as a Serializable ArrayList under the same key the forward path uses.
					returnIntent.putExtra("muscleGroupsOrder", MuscleGroupsAdapter.muscleGroupsList);
					setResult(RESULT_OK,returnIntent);
					finish();
				}
				else {
					Toast.makeText(getApplicationContext(),
							"Generating training. Please wait...",
							Toast.LENGTH_SHORT).show();
					Intent intent;
					if(tutorialNeeded) {
						intent = new Intent (getApplicationContext(), TrainingGuideActivity.class);
						intent.putExtra("isNewWorkout", true);
					}
					else {
						intent = new Intent (getApplicationContext(), WorkoutNew.class);
					}
					// Incoming extras are forwarded together with the new order.
					intent.putExtras(extras);
					intent.putStringArrayListExtra("muscleGroupsOrder",
							MuscleGroupsAdapter.muscleGroupsList);
					startActivity(intent);
					finish();
				}
			}
		});
		
		// The helper is created after the adapter it drives; onStartDrag uses it, and touches can
		// arrive only after onCreate has returned.
		ItemTouchHelper.Callback callback =
				new SimpleItemTouchHelperCallback(muscleGroupsAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(muscleGroupsRecycler);
	}

	/**
	 * Builds a fresh list on each call, so the two calls in onCreate never share a list.
	 */
	private ArrayList<String> readFromStringXml() {
		ArrayList<String> muscleGroups = new ArrayList<>();
		String[] muscleGroupsArray;
		if(isSecondCycle) {
			muscleGroupsArray = getResources().getStringArray(R.array.upperLowerArray);
		}
		else {
			muscleGroupsArray = getResources().getStringArray(R.array.muscleGroupsArray);
		}
		for (String muscleGroup : muscleGroupsArray) {
			muscleGroups.add(muscleGroup);
		}
		return muscleGroups;
	}

	private boolean savePreferredOrder() {
		ApplicationFLS application = (ApplicationFLS) getApplication();
		Document userDocument = application.getUserDatabaseInstance().getDocument(savedUserId);
		// Reads the static adapter list, which carries the user's dragged order. Example: [A, B]
		// is stored as the string ["A","B"].
		final String muscleGroupsString = parseMuscleGroupsToString(MuscleGroupsAdapter.muscleGroupsList);
		try {
			// The updater keeps the other properties and overwrites only muscleGroupsOrder and
			// updated_at.
			userDocument.update(new Document.DocumentUpdater() {
				@Override
				public boolean update(UnsavedRevision newRevision) {
					Map<String, Object> properties = newRevision.getUserProperties();
					properties.put("muscleGroupsOrder", muscleGroupsString);
					properties.put("updated_at", Common.getCurrentTime());
					newRevision.setUserProperties(properties);
					return true;
				}
			});
			// Runs only after the local update succeeded.
			application.pushUserDataOnly(savedUserId);
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Error generating training, see logs for details", Toast.LENGTH_LONG).show();
			return false;
		}
		Log.i("MuscleGroupOrder", "Successfully updated data for userId: " + savedUserId);
		return true;
	}

	private ArrayList<String> getSavedMuscleGroups() {
		ApplicationFLS application = (ApplicationFLS) getApplication();
		Document userDocument = application.getUserDatabaseInstance().getDocument(savedUserId);
		// Stored as a JSON array string rather than a list, so it is parsed back below.
		String muscleGroupsString = (String) userDocument.getProperty("muscleGroupsOrder");
		return getMuscleGroupsFromString(muscleGroupsString);
	}

	private String parseMuscleGroupsToString(ArrayList<String> muscleGroups) {
		JSONArray muscleGroupsJson = new JSONArray();
		for (int i = 0; i < muscleGroups.size(); i++) {
			try {
				muscleGroupsJson.put(i, muscleGroups.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return muscleGroupsJson.toString();
	}

	private ArrayList<String> getMuscleGroupsFromString(String muscleGroupsString) {
		ArrayList<String> muscleGroups = new ArrayList<>();
		// Null or "" gives an empty list without any parsing.
		if (muscleGroupsString != null && !muscleGroupsString.equals("")) {
			try {
				JSONArray muscleGroupsJson = new JSONArray(muscleGroupsString);
				for (int i = 0; i < muscleGroupsJson.length(); i++) {
					muscleGroups.add(muscleGroupsJson.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return muscleGroups;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}
}
