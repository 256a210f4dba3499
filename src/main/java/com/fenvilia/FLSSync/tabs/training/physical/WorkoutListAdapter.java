/*
 * Feeds a RecyclerView with workout rows from Couchbase Lite query results, showing each workout's
 * scheduled date and its name. The name is colored blue as a whole when the owning fragment
 * reports it as the first workout in its cycle, or else from its "Training N" part onward. Tapping
 * a name reads the row's document, turns its exercise list into parallel extras and starts
 * WorkoutDetail. Long-pressing builds a context menu whose choices are forwarded to the
 * WorkoutList fragment. The view holder only forwards clicks, with their layout position, to
 * callbacks built in onCreateViewHolder, which also sets the shared static context that binding
 * needs.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.util.Common;

import java.util.ArrayList;
import java.util.List;

public class WorkoutListAdapter extends RecyclerView.Adapter<WorkoutListAdapter.WorkoutViewHolder> {

	/**
	 * Rows are held by reference, not copied: add() appends to the caller's own list until clear()
	 * swaps in a new one.
	 */
	List<QueryRow> workoutList;
	/**
	 * Static, so every adapter instance shares it; set from the parent in onCreateViewHolder and
	 * then used for resources, colors and the detail Intent.
	 */
	private static Context context;
	WorkoutList fragment;
	/**
	 * Tells which list this adapter shows and is passed to each fragment menu action, unlike the
	 * per-document completion flag sent to the detail screen.
	 */
	boolean isCompleted;

	/**
	 * Row of the most recently built context menu; the menu listener reads it at click time, so it
	 * must be set when the menu opens.
	 */
	private int position;
	
	public WorkoutListAdapter(List<QueryRow> modelData, WorkoutList fragment, boolean isCompleted) {
		this.workoutList = modelData;
		this.fragment = fragment;
		this.isCompleted = isCompleted;
	}

	@Override
	public WorkoutViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.workout, parent, false);
		context = parent.getContext();
		return new WorkoutViewHolder(v, new WorkoutViewHolder.IMyViewHolderClicks(){

			@Override
			public void onWorkoutClick(View caller, int position) {

				// position is the holder's layout position at tap time, so it indexes the list as
				// it is currently laid out.
				final QueryRow row = workoutList.get(position);
				Document document = row.getDocument();
				final String workoutName = (String) document.getProperty("workoutName");
				// Shadows the adapter field, so the detail screen gets the document's own
				// completion flag.
				final Boolean isCompleted = (Boolean) document.getProperty("isCompleted");
				final Integer circuitValue = (Integer) document.getProperty("circuits");

				// A missing circuits value counts as no circuit; for example, circuits 0 gives
				// false and 3 gives true.
				final Boolean isCircuit = (circuitValue != null) ? circuitValue > 0: false;

				/* Gather the workout parameters passed on to the detail screen */
				final String userId = (String) document.getProperty("user_id");
				final String email = (String) document.getProperty("email");
				final String previousDocumentId = (String) document.getProperty("previous");
				// week and number are unboxed, so the document must hold both as integers.
				final int week = ((Integer) document.getProperty("week")).intValue();
				final int number = ((Integer) document.getProperty("number")).intValue();
				final String notes = (String) document.getProperty("notes");
				final String programName = (String) document.getProperty("program");
				final String goalName = (String) document.getProperty("goal");
				final String experienceName =(String) document.getProperty("experience");
				final Integer frequency =(Integer) document.getProperty("frequency");
				final String programStartedString = (String) document.getProperty("programStarted");

				final Integer cycleValue = (Integer) document.getProperty("currentMuscleCycle");
				final Integer rpeRating = (Integer) document.getProperty("rpeRating");

				final String selectedExercisesString = (String) document.getProperty("selectedExercises");
				ArrayList<Exercise> selectedExercises = Exercise.parseExerciseListString(selectedExercisesString);

				ArrayList<String> selectedExercisesNames;
				ArrayList<String> selectedExercisesTypes;
				ArrayList<String> selectedExercisesUpperLower;
				ArrayList<String> selectedExercisesTrainingMean;
				ArrayList<Integer> selectedExercisesTimers;
				ArrayList<Integer> selectedExercisesSeries;
				ArrayList<Integer> selectedExercisesReps;
				ArrayList<String> selectedExercisesWeights;
				boolean[] selectedExercisesIsFailure;
				// A null parse result becomes an empty list, so the exercise extras below are sent
				// empty rather than left out.
				if (selectedExercises == null)
					selectedExercises = new ArrayList<Exercise>();

				selectedExercisesNames = new ArrayList<String>();
				selectedExercisesTypes = new ArrayList<String>();
				selectedExercisesUpperLower = new ArrayList<String>();
				selectedExercisesTrainingMean = new ArrayList<String>();
				selectedExercisesTimers = new ArrayList<Integer>();
				selectedExercisesSeries = new ArrayList<Integer>();
				selectedExercisesReps = new ArrayList<Integer>();
				selectedExercisesWeights = new ArrayList<String>();
				// The parallel lists and this array share one index per exercise and are filled in
				// list order, with i as the array cursor.
				selectedExercisesIsFailure = new boolean[selectedExercises.size()];
				int i = 0;
				for (Exercise item : selectedExercises)
				{
					String weight;
					// Weight is sent in its string form; a null weight is still added as null so
					// all lists stay aligned by index.
					if (item.getWeight() == null)
						weight = null;
					else
						weight = item.getWeight().toString();


					selectedExercisesNames.add(item.getExerciseName());
					selectedExercisesTypes.add(item.getExerciseType());
					selectedExercisesUpperLower.add(item.getUpperLower());
					selectedExercisesTrainingMean.add(item.getTrainingMean());

					selectedExercisesTimers.add(item.getTimer());
					selectedExercisesSeries.add(item.getSeries());
					selectedExercisesReps.add(item.getReps());
					selectedExercisesWeights.add(weight);

					// A null failure flag is stored as false, since a primitive array cannot hold
					// null.
					selectedExercisesIsFailure[i++] = (item.isFailure() != null ? item.isFailure() : false);
				}

				// Uses the same date source as the bound row, so the detail screen shows the date
				// the list shows.
				int[] date = parseDate(position);
				int year = date[0];
				int month = date[1];
				int day = date[2];

				Intent intent = new Intent(context, WorkoutDetail.class);
				intent.putExtra("workoutName", workoutName);
				intent.putExtra("workoutDate", Common.getDateToString(day, month, year).toString());
				intent.putExtra("isCompleted", isCompleted);
				intent.putExtra("isCircuit", isCircuit);

				intent.putStringArrayListExtra("selectedExercisesNames", selectedExercisesNames);
				intent.putStringArrayListExtra("selectedExercisesTypes", selectedExercisesTypes);
				intent.putStringArrayListExtra("selectedExercisesUpperLower", selectedExercisesUpperLower);
				intent.putStringArrayListExtra("selectedExercisesTrainingMean", selectedExercisesTrainingMean);
				intent.putIntegerArrayListExtra("selectedExercisesTimers", selectedExercisesTimers);
				intent.putIntegerArrayListExtra("selectedExercisesSeries", selectedExercisesSeries);
				intent.putIntegerArrayListExtra("selectedExercisesReps", selectedExercisesReps);
				intent.putStringArrayListExtra("selectedExercisesWeights", selectedExercisesWeights);
				intent.putExtra("selectedExercisesIsFailure", selectedExercisesIsFailure);

				intent.putExtra("documentId", row.getDocumentId());
				intent.putExtra("previousDocumentId", previousDocumentId);
				intent.putExtra("userId", userId);
				intent.putExtra("email", email);
				intent.putExtra("week", week);
				intent.putExtra("number", number);
				intent.putExtra("notes", notes);
				intent.putExtra("program", programName);
				intent.putExtra("goal", goalName);
				intent.putExtra("experience", experienceName);
				intent.putExtra("frequency", frequency);
				intent.putExtra("programStarted", programStartedString);

				intent.putExtra("currentMuscleCycle", cycleValue);
				intent.putExtra("rpeRating", rpeRating);

				fragment.startActivity(intent);
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo, int position) {
				//Prepare the context menu when the user clicks-and-holds the workout
				//Load the editWorkout menu items from the string array resource
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Document document = workoutList.get(position).getDocument();
				String workoutName = (String) document.getProperty("workoutName");
				menu.setHeaderTitle(workoutName);
				// Item ids below are the indices in this array; the switch maps ids 0 to 3 to
				// fragment actions, and any further entries do nothing.
				String[] menuItems  = context.getResources().getStringArray(R.array.editWorkout);
				MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(MenuItem menuItem)
					{
						// Reads the adapter field rather than this method's parameter, so it acts
						// on the row whose menu was built last.
						int position = getPosition();

						switch (menuItem.getItemId()) {
							case 0:
								//Change workout name
								fragment.changeName(isCompleted, position);
								break;
							case 1:
								//Change workout date
								fragment.changeDate(isCompleted, position);
								break;
							case 2:
								//Delete workout
								fragment.deleteWorkout(isCompleted, position);
								break;
							case 3:
								//Copy workout
								fragment.copyWorkout(isCompleted, position);
								break;
						}

						// Returning false leaves the click unconsumed, so normal menu handling,
						// such as the activity's onContextItemSelected, can still run.
						return false;
					}
				};
				for (int i = 0; i<menuItems.length; i++)
				{
					// The group id
					// A unique item id
					// The order number
					// The (localized) title for the item
					MenuItem item = menu.add(0, i, i, menuItems[i]);
					item.setOnMenuItemClickListener(menuItemClickListener);
				}
				// Recorded after the items are added but before any of them can be clicked, which
				// the listener above relies on.
				setPosition(position);


			}}
		);
	}

	@Override
	public void onBindViewHolder(WorkoutViewHolder holder, int position) {
		// The date comes from the scheduled_* properties, with a fixed fallback when any of them
		// is missing.
		int[] date = parseDate(position);
		int year = date[0];
		int month = date[1];
		int day = date[2];

		holder.dateText.setText(Common.getDateToString(day, month, year));
		holder.year = year;
		holder.month = month;
		holder.day = day;


		QueryRow row = workoutList.get(position);
		Document document = row.getDocument();
		// Reads from the current revision, whereas the click handler reads the document's
		// properties.
		final SavedRevision revision = document.getCurrentRevision();
		String workoutName = (String) revision.getProperty("workoutName");
		String goal = (String) revision.getProperty("goal");
		String experience = (String) revision.getProperty("experience");
		Integer week = (Integer) revision.getProperty("week");
		Integer number = (Integer) revision.getProperty("number");


			// Start of "Training N" in the name. For "Upper Training 3" with number 3, trainingIndex is
			// 6, and characters 6 to 16 are colored. If the text is not found, or starts the name,
			// no partial coloring is applied.
			int trainingIndex = workoutName.indexOf("Training " + number);
		try {
			// Being first in the cycle takes precedence over the Training N coloring and colors
			// the whole name.
			if (fragment.isFirstWorkoutInCycle(goal, experience, week, number))
			{
				Spannable wordtoSpan = new SpannableString(workoutName);
				wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fenvilia_blue)), 0, workoutName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.workoutLabel.setText(wordtoSpan,TextView.BufferType.SPANNABLE);
			}
			else if (trainingIndex > 0)
			{
				Spannable wordtoSpan = new SpannableString(workoutName);
				wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fenvilia_blue)), trainingIndex, workoutName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.workoutLabel.setText(wordtoSpan,TextView.BufferType.SPANNABLE);
			}
			else {
				holder.workoutLabel.setText(workoutName);
			}

			// Long-click must be enabled on the label for the holder's context-menu listener to
			// fire.
			holder.workoutLabel.setLongClickable(true);

		} catch (Exception e) {
			// A failure here is only printed, so a recycled holder may keep the label text from a
			// previously bound row.
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return workoutList.size();
	}
	
	public void add(QueryRow item) {
		workoutList.add(item);
		// The new row is at the last index, so only that one item is announced as inserted.
		notifyItemInserted(workoutList.size() - 1);
	}
	
	public void clear() {
		// Replaces the list with a new empty one. The list passed to the constructor is untouched.
		workoutList = new ArrayList<>();
		// Reports a change to the whole data set, because every earlier position is gone.
		notifyDataSetChanged();
	}
	
	private static StringBuilder getDateText(int year, int month, int day) {
		
		// Month is kept zero-based, as Calendar.MONTH is, hence the +1: month 0 and day 5 print as
		// "year.1.5".
		return new StringBuilder().append(year).append(".").append((month+1))
		.append(".").append(day);
	}

	/**
	 * Holds one row's date and name views, and forwards taps and long-presses on the name, with
	 * the current layout position, to the callbacks supplied by the adapter.
	 */
	public static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnCreateContextMenuListener {

		public interface IMyViewHolderClicks {
			void onWorkoutClick(View caller, int position);

			void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position);
		}

		public IMyViewHolderClicks mListener;
		TextView dateText;
		TextView workoutLabel;
		private int year;
		private int month;
		private int day;


		public WorkoutViewHolder(View itemView, IMyViewHolderClicks listener) {
			super(itemView);
			
			mListener = listener;
			dateText = (TextView) itemView.findViewById(R.id.dateText);
			workoutLabel = (TextView) itemView.findViewById(R.id.workoutNameText);
			// Only the name label, not the whole row, reacts to taps and context menus.
			workoutLabel.setOnClickListener(this);
			workoutLabel.setOnCreateContextMenuListener(this);
		}


		public void onClick(View caller) {
			// getLayoutPosition reflects the layout at event time, which matches how the adapter
			// indexes workoutList.
			mListener.onWorkoutClick(caller, getLayoutPosition());
		}

		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			mListener.onCreateContextMenu(menu, v, menuInfo, getLayoutPosition());
		}


	}

	/**
	 * Returns year, month and day in that order, with month zero-based as WorkoutNew stores it. If
	 * any of the three is missing, it returns the fallback below; values are cast to Integer, so
	 * they must be stored as integers.
	 */
	private int[] parseDate(int position) {
		QueryRow row = workoutList.get(position);
		Document document = row.getDocument();
		SavedRevision revision = document.getCurrentRevision();
		Object year = revision.getProperty("scheduled_year");
		Object month = revision.getProperty("scheduled_month");
		Object day = revision.getProperty("scheduled_day");
		if (year != null && month != null && day != null) {
			return new int[]{
					(Integer) year,
					(Integer) month,
					(Integer) day
			};
		}
		else {
			return new int[]{
					1970,
					0,
					1
			};
		}
	}


	/**
	 * In this file, the position is set when a context menu opens and read when one of its items
	 * is clicked.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
