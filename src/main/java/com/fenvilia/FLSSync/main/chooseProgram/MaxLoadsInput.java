/*
 * Collects a maximum load for each exercise, fills the fields from the user document, and writes
 * the loads back before moving on to the workout flow. onCreate reads the user id, email,
 * experience and tutorial flag from the intent. It picks a nine-field or four-field layout by
 * experience, fills the static exercise name lists, and then puts the saved values into the
 * fields. On confirm, saveMaxLoads rebuilds the maxLoads field from the fields, writes it into the
 * user document and pushes it. Only when that succeeds does the activity start the guide or the
 * new workout, passing the original extras plus the map, and finish. Fields and names are paired
 * by position.
 */
package com.fenvilia.FLSSync.main.chooseProgram;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.tabs.training.physical.WorkoutNew;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MaxLoadsInput extends AppCompatActivity {
	EditText maxLoad1;
    EditText maxLoad2;
	EditText maxLoad3;
	EditText maxLoad4;
    /**
     * Fields 5 to 9 exist only in the beginner layout; for any other experience they stay null,
     * and fillMaxLoads and fillInitialValues skip them.
     */
    EditText maxLoad5 = null;
	EditText maxLoad6 = null;
	EditText maxLoad7 = null;
	EditText maxLoad8 = null;
	EditText maxLoad9 = null;
	/**
	 * Static and set in onCreate before fillInitialValues runs; both fill methods read these lists
	 * and index them by field position.
	 */
	public static List<String> exerciseNamesBeginners;
	public static List<String> exerciseNamesPower;
	/**
	 * Holds the saved map after fillInitialValues, which may be null, and is replaced by the map
	 * built from the fields each time fillMaxLoads runs.
	 */
	TreeMap<String, String> maxLoads;
	String savedUserId;
    /**
     * Compared against the beginnerName string resource id; the default 0 from an absent extra
     * selects the power layout and names.
     */
    int experienceName;
    int programName;
    String email;
    Database database;
    boolean tutorialNeeded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");
        programName = intent.getIntExtra("programName", 0);
        experienceName = intent.getIntExtra("experienceName", 0);
        tutorialNeeded = intent.getBooleanExtra("tutorialNeeded", false);
		// The beginner layout has nine load fields, the power layout four.
		if(experienceName == R.string.beginnerName) {
			setContentView(R.layout.max_load_layout);
		}
		else {
			setContentView(R.layout.max_load_layout_power);
		}
		// Must run before fillInitialValues, which reads these static lists.
		exerciseNamesBeginners = getExerciseNamesBeginners(this);
		String[] exerciseNamesArrayPower = {
                getString(R.string.overheadPress),
                getString(R.string.backSquat),
                getString(R.string.benchPress),
                getString(R.string.deadLift)
		};
		exerciseNamesPower = Arrays.asList(exerciseNamesArrayPower);
		maxLoad1 = (EditText) findViewById(R.id.maxLoad1);
        maxLoad2 = (EditText) findViewById(R.id.maxLoad2);
        maxLoad3 = (EditText) findViewById(R.id.maxLoad3);
        maxLoad4 = (EditText) findViewById(R.id.maxLoad4);
		if(experienceName == R.string.beginnerName) {
			maxLoad5 = (EditText) findViewById(R.id.maxLoad5);
			maxLoad6 = (EditText) findViewById(R.id.maxLoad6);
			maxLoad7 = (EditText) findViewById(R.id.maxLoad7);
			maxLoad8 = (EditText) findViewById(R.id.maxLoad8);
			maxLoad9 = (EditText) findViewById(R.id.maxLoad9);
		}
		// Always nine slots in this order; for the power layout the last five are null, so
		// positions 0 to 3 line up with the four power names.
		final EditText[] allFields = {maxLoad1, maxLoad2, maxLoad3, maxLoad4,
				maxLoad5, maxLoad6, maxLoad7, maxLoad8, maxLoad9};
		fillInitialValues(allFields);
		Button confirmMaxLoads = (Button) findViewById(R.id.confirmMaxLoads);
		confirmMaxLoads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the loads cannot be saved, the screen stays.
				if(!saveMaxLoads(allFields)) {
					return;
				}
				TreeMap<String, String> maxLoads = getMaxLoads();
				Intent intent;
				if(tutorialNeeded) {
					intent = new Intent (getApplicationContext(), TrainingGuideActivity.class);
					intent.putExtra("isNewWorkout", true);
				}
				else {
					intent = new Intent (getApplicationContext(), WorkoutNew.class);
				}
				// All incoming extras, such as savedUserId, email and programName, go on to the
				// next screen along with the saved map.
				intent.putExtras(extras);
				// TreeMap is Serializable, so the map travels as a serializable extra.
				intent.putExtra("maxLoads", maxLoads);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * The order here must match maxLoad1..maxLoad9, because fillMaxLoads pairs the k-th non-null
	 * field with the k-th name. The generator reads the saved loads by these names, also in a
	 * process where this screen never opened.
	 */
	public static List<String> getExerciseNamesBeginners(Context context) {
		return Arrays.asList(
				context.getString(R.string.powerClean),
				context.getString(R.string.boxSquat),
				context.getString(R.string.benchPress),
				context.getString(R.string.pullUp),
				context.getString(R.string.frontSquat),
				context.getString(R.string.overheadPress),
				context.getString(R.string.deadLift),
				context.getString(R.string.backSquat),
				context.getString(R.string.floorPress));
	}

	private TreeMap<String, String> getMaxLoads() {
        return maxLoads;
	}

	private void fillMaxLoads(EditText[] allFields) {
		maxLoads = new TreeMap<>();
		int i = 0;
		// The counter i advances only for non-null fields, so it indexes the name list of the
		// current layout. Example: in the power layout maxLoad1 to maxLoad4 take names 0 to 3, and
		// the five null slots leave i at 4.
		for (EditText field : allFields) {
			// fields missing from the current layout stay null
			if (field == null) {
				continue;
			}
			// An empty field gives "", which is stored as is; fillInitialValues later treats "" as
			// not set.
			String maxLoad = ((field.getText() != null) ?
					field.getText().toString() : "");
			String exerciseName = "";
			if(experienceName == R.string.beginnerName) {
				exerciseName = exerciseNamesBeginners.get(i);
			}
			else {
				exerciseName = exerciseNamesPower.get(i);
			}
            // Keys are exercise names, so a repeated name keeps the last field's value.
            maxLoads.put(exerciseName, maxLoad);
			i++;
		}
	}

	/**
	 * Field i shows the saved load of the i-th name. A null map or an empty value leaves the field
	 * as the layout set it.
	 */
	private void fillInitialValues(EditText[] allFields) {
		maxLoads = getSavedMaxLoads();
		if (maxLoads != null) {
			List<String> exerciseNames = experienceName == R.string.beginnerName ? exerciseNamesBeginners : exerciseNamesPower;
			// The loop runs over the names, not the fields: four steps for the power layout and
			// nine for beginners, always within the nine-slot array.
			for (int i = 0; i < exerciseNames.size(); i++)
			{
				EditText field = allFields[i];
				String value = maxLoads.get(exerciseNames.get(i));
				if (field != null && value != null) {
					if (!value.equals("")) {
						field.setText(value);
					}
				}
			}
		}
	}

	public TreeMap<String, String> getSavedMaxLoads() {
        ApplicationFLS application = (ApplicationFLS) getApplication();
        database = application.getUserDatabaseInstance();
        // The user data pull is requested before the document is read below.
        application.pullData(DbType.USER, email, false);
        // The document id is the user id taken from the intent.
        Document userDocument = database.getDocument(savedUserId);
        // Read back from the database the map is not a TreeMap, so it is copied into one.
        Map<String, String> savedMaxLoads = (Map<String, String>) userDocument.getProperty("maxLoads");
        return savedMaxLoads != null ? new TreeMap<>(savedMaxLoads) : null;
	}
	
	/**
	 * The map is rebuilt from the fields first, so the updater below sees the current input.
	 * Returns false, after a toast, when the user document cannot be updated.
	 */
	private boolean saveMaxLoads(EditText[] allFields) {
		fillMaxLoads(allFields);
        ApplicationFLS application = (ApplicationFLS) getApplication();
        database = application.getUserDatabaseInstance();
        Document userDocument = database.getDocument(savedUserId);
		// Captured in a final local so the anonymous updater uses the map built just above.
		final TreeMap<String, String> maxLoads = this.maxLoads;
        try {
            // The updater takes the current user properties and overwrites only maxLoads and
            // updated_at, keeping the others.
            userDocument.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("maxLoads", maxLoads);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            // The push runs only after the local update succeeded; an exception from update skips
            // it.
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error generating training, see logs for details", Toast.LENGTH_LONG).show();
            return false;
        }
        Log.i("MaxLoads", "Successfully updated data for userId: " + savedUserId);
        return true;
	}
}
