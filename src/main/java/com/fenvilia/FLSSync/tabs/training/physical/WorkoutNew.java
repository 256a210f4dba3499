/*
 * Creates and stores a user's first generated workout, then hands off to TabActivity. onCreate
 * reads the max loads, muscle group order and user id from the launching Intent, starts workout
 * replication and calls generateWorkout. It then launches TabActivity and finishes straight away.
 * generateWorkout resolves the program, goal and experience names from resource ids and has
 * WorkoutGenerator build the workout. It saves that workout as a Couchbase Lite document dated
 * today, with week 1 and number 1, and then pushes the user's workout data.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.util.Log;
import com.flurry.android.FlurryAgent;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Workout;
import com.fenvilia.FLSSync.tabs.training.physical.generators.WorkoutGenerator;
import com.fenvilia.FLSSync.util.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WorkoutNew extends Activity {
	ApplicationFLS application;
	String goalName;
	String experienceName;
	String programName;
	String workoutName;
	String workoutDate;
	String savedUserId;
	boolean isCircuit;
	/**
	 * Id of the saved workout, or null if saving failed.
	 */
	private String documentId;
	/**
	 * Set only after the document has been saved.
	 */
	ArrayList<Exercise> exerciseList;


	private Database database;
	public WorkoutNew() {}
	  
	@Override
	public void onStart() {
		super.onStart();
	    // The Flurry session runs from onStart to onStop.
	    FlurryAgent.onStartSession(this);
	  }

	@Override
	public void onStop() {
		super.onStop();
	    FlurryAgent.onEndSession(getApplicationContext());
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		HashMap<String,String> maximumLoads = (HashMap<String,String>) intent.getSerializableExtra("maxLoads");
		ArrayList<String> muscleGroupsOrder = intent.getStringArrayListExtra("muscleGroupsOrder");
		savedUserId = intent.getStringExtra("savedUserId");

		application = ((ApplicationFLS)getApplication());
		application.startWorkoutReplication(null, savedUserId);

		documentId = generateWorkout(intent, maximumLoads, muscleGroupsOrder);
		
	    Intent main = new Intent(this, TabActivity.class);
	    startActivity(main);
	    // finish removes this activity from the back stack, so pressing Back in the tabs does not
	    // return here.
	    finish();  		
	}

	private String generateWorkout(Intent intent, HashMap<String,String> maximumLoads, ArrayList<String> muscleGroupsOrder){
		//User Data
		String savedUserId = intent.getStringExtra("savedUserId");
		String email = intent.getStringExtra("email");
		
		//Training Data
		int programResourceId = intent.getIntExtra("programName",0);
		int goalResourceId = intent.getIntExtra("goalName",0);
		int experienceResourceId = intent.getIntExtra("experienceName",0);
		int frequency = intent.getIntExtra("frequencyId",0);
		int allExercises = intent.getIntExtra("allExercises",0);
		
		//Misc
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    	Calendar cal = GregorianCalendar.getInstance();
    	String createdDate = sdf.format(cal.getTime());

    	goalName = goalResourceId != 0 ? getString(goalResourceId) : "";
    	programName = programResourceId != 0 ? getString(programResourceId) : "";
    	experienceName = experienceResourceId != 0 ? getString(experienceResourceId) : "";
		// The flag is 1 only when the goal is the muscle mass goal and the experience is
		// experienced; otherwise it is null and passed to the generator as null.
		Integer experiencedFlag = goalName != null && goalName.equals(getResources().getString(R.string.muscleMassName)) && experienceName.equals(getResources().getString(R.string.experiencedName)) ? 1 : null;


		// The 1, 1 here match the week and number stored below and passed to generateId.
		Workout workout = (new WorkoutGenerator(this, programResourceId, goalResourceId, experienceResourceId, frequency, allExercises)).generateWorkout(1,1, null, null, maximumLoads, muscleGroupsOrder, experiencedFlag);

		String serialized = workout.getSelectedExercises();
		workoutName = workout.getWorkoutName();
		// Same rule as the list adapter: the workout is a circuit only when the count is above
		// zero.
		isCircuit = (workout.getCircuit() != null && workout.getCircuit() > 0);
    	int day = cal.get(Calendar.DAY_OF_MONTH);
    	// Calendar.MONTH is zero-based; it is stored unchanged as scheduled_month and read back
    	// the same way by the list's date parsing.
    	int month = cal.get(Calendar.MONTH);
    	int year = cal.get(Calendar.YEAR);
    	workoutDate = Common.getDateToString(day,month,year).toString();

		String workoutId;
		try {
			workoutId = Common.generateId(workoutDate, 1, 1);
			database = application.getWorkoutDatabaseInstance();
			Document document = database.getDocument(workoutId);
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("user_id", savedUserId);
			properties.put("email", email);
			properties.put("workoutName", workoutName);
			properties.put("scheduled_year", year);
			properties.put("scheduled_month", month);
			properties.put("scheduled_day", day);
			properties.put("week", 1);
			properties.put("number", 1);
			properties.put("isCompleted", false);

			// Optional fields are left out when null, and the list treats a missing circuits value
			// as no circuit.
			if (workout.getCircuit() != null)
				properties.put("circuits", workout.getCircuit());

			if (workout.getCurrentMuscleCycle() != null)
				properties.put("currentMuscleCycle", workout.getCurrentMuscleCycle());

			properties.put("hasSuperSeries", workout.hasSuperSeries);
			properties.put("selectedExercises", serialized);
			properties.put("program", programName);
			properties.put("goal", goalName);
			properties.put("experience", experienceName);
			properties.put("frequency", frequency);
			properties.put("created_at", createdDate);
			properties.put("programStarted", createdDate);
			document.putProperties(properties);
			// gets the id from the document
			String docID = document.getId();
			Log.d("CBLite", "Created new workout item with id: %s", docID);

			exerciseList = workout.getExerciseList();

			// Runs only after the save succeeds; on a CouchbaseLiteException the push is skipped
			// and null is returned.
			application.pushUserWorkoutDataOnly(savedUserId);

			return docID;
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}
		return null;
	}
}
