/*
 * Shows the signed-in user's workouts in two lists, one still to do and one completed, and lets
 * the user add, copy, rename, reschedule and delete them. A Couchbase Lite live query over the
 * user's workouts view feeds both adapters: on each change it clears them and refills them with
 * the rows whose user_id matches the saved user id, split by the isCompleted property. The copy,
 * delete, date and name actions take a completed flag plus a position, which picks the row in the
 * matching adapter's list; the document is then updated and a push to the server follows. Adding
 * and renaming go through other activities and come back in onActivityResult under request codes 1
 * and 3. savedUserId is set only in startCBLite, so filtering and pushes rely on onActivityCreated
 * having run first.
 */
package com.fenvilia.FLSSync.tabs.training.physical;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.flurry.android.FlurryAgent;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.WrapContentLinearLayoutManager;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment that also serves as the click listener for its own add-workout button.
 */
public class WorkoutList extends Fragment implements View.OnClickListener {
    /**
     * Workout database handle, fetched from the application each time a workout is created or
     * copied.
     */
    private Database database;
    /**
     * Stays null until startLiveQuery builds it; onDestroy stops it only when it was built.
     */
    private LiveQuery liveQuery;

    protected RecyclerView workoutTODORecyclerView;
    protected RecyclerView workoutDoneRecyclerView;
    protected RecyclerView.LayoutManager layoutManagerDone;
    protected RecyclerView.LayoutManager layoutManagerTODO;
    protected WorkoutListAdapter workoutTODOArrayAdapter;
    protected WorkoutListAdapter workoutDoneArrayAdapter;

    /**
     * Read from shared preferences in startCBLite and may be null if none was stored; used to
     * filter query rows and to tag new and pushed documents.
     */
    String savedUserId;
    ApplicationFLS application;

    /**
     * Constructs a new instance of this fragment.
     *
     * @return A new instance of this fragment.
     */
    public static WorkoutList newInstance() {
        return new WorkoutList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object is cached here because startCBLite, the query listener and every
        // edit call into it.
        View rootView = inflater.inflate(R.layout.workout_list, container, false);
        application = (ApplicationFLS) getActivity().getApplication();
        workoutTODORecyclerView = rootView.findViewById(R.id.recycler_view);
        workoutDoneRecyclerView = rootView.findViewById(R.id.recycler_view2);

        layoutManagerTODO = new WrapContentLinearLayoutManager(getContext());
        workoutTODORecyclerView.setLayoutManager(layoutManagerTODO);
        // With nested scrolling off, each list scrolls with its parent layout instead of on its
        // own.
        workoutTODORecyclerView.setNestedScrollingEnabled(false);

        layoutManagerDone = new WrapContentLinearLayoutManager(getContext());
        workoutDoneRecyclerView.setLayoutManager(layoutManagerDone);
        workoutDoneRecyclerView.setNestedScrollingEnabled(false);


        // Both adapters start on the same empty list instance; the live query listener fills them
        // later through clear and add.
        List<QueryRow> workoutList = new ArrayList<>();
        // The third argument is false for the to-do adapter and true for the done adapter.
        workoutTODOArrayAdapter = new WorkoutListAdapter(workoutList, WorkoutList.this, false);
        workoutDoneArrayAdapter = new WorkoutListAdapter(workoutList, WorkoutList.this, true);
        workoutTODORecyclerView.setAdapter(workoutTODOArrayAdapter);
        workoutDoneRecyclerView.setAdapter(workoutDoneArrayAdapter);
        Button addNewWorkout = rootView.findViewById(R.id.new_workoutButton);
        addNewWorkout.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Analytics session is tied to the fragment's visible lifetime, opened here and closed in
        // onStop.
        FlurryAgent.onStartSession(getContext());
    }
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getContext());
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Activity is attached by now, so startCBLite can read its shared preferences; any failure
        // is shown as a toast and logged rather than thrown.
        super.onActivityCreated(savedInstanceState);

        // Initialize the Couchbase Lite system.
        try {
            startCBLite();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sync error - workouts cannot be loaded from server.", Toast.LENGTH_LONG).show();
            Log.e("WorkoutSync", "Error initializing CBLite", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws both lists on return, so changes made to the row documents while the fragment
        // was paused show up.
        workoutTODOArrayAdapter.notifyDataSetChanged();
        workoutDoneArrayAdapter.notifyDataSetChanged();
    }

    protected void startCBLite() throws Exception {
        FragmentActivity activity = getActivity();
        SharedPreferences userData = activity.getSharedPreferences("userData",
                Context.MODE_PRIVATE);

        // Key and file name must match where the user id was saved; a missing value yields null.
        savedUserId = userData.getString("savedUserId", null);

        com.couchbase.lite.View workoutsView = application.getUserWorkoutsView(savedUserId);
        // The live query is started before replication begins.
        startLiveQuery(workoutsView);

        application.startWorkoutReplication(null, savedUserId);
    }

    private void startLiveQuery(com.couchbase.lite.View workoutsView) throws Exception {
        // The query is only built once per fragment instance. A later call reuses the running
        // query and adds no second listener, and shows no loading spinner.
        if (liveQuery == null) {
            // The spinner is created before the query so the change listener below can close it
            // once the first rows are placed.
            final ProgressDialog progressDialog = showLoadingSpinner();
            liveQuery = workoutsView.createQuery().toLiveQuery();
            liveQuery.setDescending(true);

            liveQuery.addChangeListener(new LiveQuery.ChangeListener() {
                // Called for each change to the query result; the rows in the event are the full
                // current result, which is why both lists are cleared and rebuilt from scratch.
                public void changed(final LiveQuery.ChangeEvent event) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A fragment detached from its activity has no UI thread to post to,
                            // so the event is dropped.
                            if (getActivity() == null) {
                                return; // stop processing immediately if activity is dead
                            }

                            // Adapter changes must happen on the UI thread, so the whole rebuild
                            // is posted there.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    workoutTODOArrayAdapter.clear();
                                    workoutDoneArrayAdapter.clear();
                                    for (Iterator<QueryRow> it = event.getRows(); it.hasNext(); ) {
                                        QueryRow row = it.next();
                                        Document doc = row.getDocument();
                                        // Each document's conflicts are handed to the application
                                        // before its properties are read, so the user_id and
                                        // isCompleted below come from the revision current after
                                        // that call.
                                        application.resolveWorkoutConflict(doc.getId());
                                        String user_id = (String) doc.getProperty("user_id");
                                        // A missing isCompleted counts as not done, so such a row
                                        // lands in the to-do list.
                                        Boolean isCompleted = ((Boolean) doc.getProperty("isCompleted"));
                                        // Check if the calendar entry has the correct user id. A
                                        // workout deleted since the query ran has no properties.
                                        if (user_id != null && user_id.equals(savedUserId)) {
                                                if (isCompleted != null && isCompleted) {
                                                    workoutDoneArrayAdapter.add(row);
                                                } else {
                                                    workoutTODOArrayAdapter.add(row);
                                                }
                                        }
                                    }
                                    progressDialog.dismiss();
                                        // Posted as a separate task, so both lists are redrawn
                                        // after the rebuild task and the spinner dismissal have
                                        // finished.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                workoutTODOArrayAdapter.notifyDataSetChanged();
                                                workoutDoneArrayAdapter.notifyDataSetChanged();
                                            }
                                        });
                                }
                            });
                        }
                    }).start();
                }
            });
            liveQuery.start();
            progressDialog.dismiss();
        }
    }

    //Returns a positive number if the scheduled date is later than the current time.
    private int isDateLargerThanCurrent(Document doc) {
        // GregorianCalendar treats the month as zero-based, so the stored scheduled_month is read
        // the same way.
        Integer scheduledYear = (Integer) doc.getProperty("scheduled_year");
        Integer scheduledMonth = (Integer) doc.getProperty("scheduled_month");
        Integer scheduledDay = (Integer) doc.getProperty("scheduled_day");
        boolean isValidDate = (scheduledYear != null) &&
                ((scheduledMonth != null) &
                (scheduledDay != null));
        if (isValidDate) {
            GregorianCalendar scheduledDate = new GregorianCalendar(
                    scheduledYear,
                    scheduledMonth,
                    scheduledDay);
            Calendar today = GregorianCalendar.getInstance();
            // compareTo compares exact instants, so a workout scheduled for today counts as
            // earlier: today at 00:00 against now at 09:30 gives a negative result.
            return scheduledDate.compareTo(today);
        }
        return -1; // If no valid date (doc is not workout), return -1
    }

    private ProgressDialog showLoadingSpinner() {
        // Shown at once; whoever calls this must dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Called when the fragment is being destroyed
     */
    @Override
    public void onDestroy() {
        if (liveQuery != null) {
            // Stopping the query ends change events, so no rebuild task is posted for a fragment
            // that is gone.
            liveQuery.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent additionalWorkoutIntent = new Intent(getContext(), AdditionalWorkoutActivity.class);
        // Request code 1 matches the add branch in onActivityResult.
        startActivityForResult(additionalWorkoutIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from AdditionalWorkoutActivity started in onClick; a RESULT_OK reply
        // must carry data, since it is read without a null check.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Should all exists, give default to avoid error.
                String workoutName = data.getStringExtra("workoutName");
                // A missing extra turns into 0 and is passed through as a real date part.
                int year = data.getIntExtra("scheduled_year", 0);
                int month = data.getIntExtra("scheduled_month", 0);
                int day = data.getIntExtra("scheduled_day", 0);
                try {
                    createWorkoutItem(
                            workoutName,
                            year, month, day);
                } catch (Exception e) {
                    android.util.Log.e("WorkoutList", "onActivityResult: ", e);
                }
            }
        }
        // Reads the selectedExercises property of the row with the returned documentId, matched by
        // id in the to-do list only.
        if (requestCode == 2 && data != null) {
            String documentId = data.getStringExtra("documentId");
            for (QueryRow current: workoutTODOArrayAdapter.workoutList) {
                if (current.getDocument().getId().equals(documentId)) {
                    current.getDocument().getProperty("selectedExercises");
                }
            }
        }
        // Code 3 comes back from WorkoutChangeNameDialog started by changeName, which put in the
        // position and completed flag used here to find the row again.
        if (requestCode == 3 && data != null) {
            final String newName = data.getStringExtra("workoutName");
            final Integer position = data.getIntExtra("position", -1);
            final Boolean isCompleted = data.getBooleanExtra("isCompleted", false);
            List<QueryRow> workoutLists;
            if (isCompleted) {
                workoutLists = workoutDoneArrayAdapter.workoutList;
            }
            else {
                workoutLists = workoutTODOArrayAdapter.workoutList;
            }
            // The position indexes the list chosen above, so the lists must not have been rebuilt
            // in a different order since changeName ran.
            Document document = workoutLists.
                    get(position).getDocument();
            try {
                // The updater gets the latest revision, changes only workoutName and keeps every
                // other user property.
                document.update(new Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision newRevision) {
                        Map<String, Object> map = newRevision.getUserProperties();
                        map.put("workoutName", newName);
                        newRevision.setUserProperties(map);
                        return true;
                    }
                });

                if (isCompleted) {
                    // Redraws just the renamed row instead of the whole list.
                    workoutDoneArrayAdapter.notifyItemChanged(position);
                }
                else {
                    workoutTODOArrayAdapter.notifyItemChanged(position);
                }
                application.pushUserWorkoutDataOnly(savedUserId);

            } catch (Exception e) {
                Toast.makeText(getContext(), "Error changing workout name, see logs for details", Toast.LENGTH_LONG).show();
                Log.e("CBLite", "Error changing workout name", e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Menu.NONE is 0, so only an item with id 0 opens TabActivity; any other id returns
            // false and is left to other handlers.
            case Menu.NONE: {
                Intent intent = new Intent(getActivity(), TabActivity.class);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    // Create a new document and add to the database
    public Document createWorkoutItem(String workoutName,
                                      int year,
                                      int month,
                                      int day) throws Exception {

        // The trailing Z marks UTC, so the time is formatted in UTC.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The timestamp is taken when this runs, not from the scheduled date, and is stored as
        // created_at.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = GregorianCalendar.getInstance();
        String currentTimeString = df.format(c.getTime());
        database = application.getWorkoutDatabaseInstance();
        int weekCurrent = 1;
        int number = 1;
        // The id gets month + 1 while scheduled_month below keeps the month as received; week and
        // number are fixed at 1, so workouts made here on the same date get the same id.
        String id = Common.generateId(year, month+1, day, weekCurrent, number);
        // getDocument returns the document for this id, creating an empty one if none exists yet.
        Document document = database.getDocument(id);
        Map<String, Object> newItem = new HashMap<>();
        newItem.put("user_id", savedUserId);
        newItem.put("workoutName", workoutName);
        newItem.put("scheduled_year", year);
        newItem.put("scheduled_month", month);
        newItem.put("scheduled_day", day);
        newItem.put("isCompleted", false);
        // Marks the workout with the short program label for added workouts.
        newItem.put("program", getString(R.string.addWorkoutShort));
        newItem.put("week", 1);
        newItem.put("number", 1);
        newItem.put("created_at", currentTimeString);
        newItem.put("selectedExercises","");
        // Writes the first revision; on failure the exception goes to the caller, which in
        // onActivityResult only logs it.
        document.putProperties(newItem);

        // Pushes the workout database so the new document reaches the server without waiting for a
        // later sync.
        application.pushData(DbType.WORKOUT);

        Log.d("CBLite", "Created new workout item with id: %s", document.getId());
        return document;
    }
    public boolean copyWorkout(boolean isCompleted, int position) {
        List<QueryRow> workoutLists;
        if (isCompleted) {
            workoutLists = workoutDoneArrayAdapter.workoutList;
        }
        else {
            workoutLists = workoutTODOArrayAdapter.workoutList;
        }
        // The position picks the row in the list named by isCompleted, the same way the other edit
        // methods find it.
        Document document = workoutLists.
                get(position).getDocument();


        Map<String, Object> properties = document.getProperties();
        // Both casts unbox, so the document must hold integer week and number properties; these
        // lines sit outside the try block, so a failure here goes to the caller.
        int weekCurrent = (Integer) properties.get("week");
        int number = (Integer) properties.get("number");


            // Create the copy one day after today
            String id = Common.generateId(Common.getCurrentTime(), weekCurrent, number);
            database = application.getWorkoutDatabaseInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = GregorianCalendar.getInstance();
        // The calendar is moved one day ahead, and that day supplies the timestamps and the
        // scheduled date below; at the end of a month it rolls into the next month.
        c.add(Calendar.DATE, 1);
        String currentTimeString = df.format(c.getTime());

            Document documentNew = database.getDocument(id);
            try {
                Map<String, Object> newItem = new HashMap<>();
                // Properties not listed here are copied as they are; the listed ones are either
                // set fresh below or, like _id, _rev and rpeRating, left out so the copy starts as
                // its own new document.
                List<String> keyFilter = Arrays.asList("scheduled_year", "scheduled_month", "scheduled_day",
                        "isCompleted", "created_at", "updated_at", "_rev", "_id", "workoutName",
                        "rpeRating");
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    if (!keyFilter.contains(entry.getKey())) {
                        newItem.put(entry.getKey(), entry.getValue());
                    }
                }
                newItem.put("scheduled_year", c.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, the same convention the date picker uses in
                // changeDate.
                newItem.put("scheduled_month", c.get(Calendar.MONTH));
                newItem.put("scheduled_day", c.get(Calendar.DAY_OF_MONTH));
                newItem.put("isCompleted", false);
                newItem.put("created_at", currentTimeString);
                newItem.put("updated_at", currentTimeString);
                // The name is the source name with -copy appended; a missing name gives null-copy.
                newItem.put("workoutName", properties.get("workoutName")+"-copy");
                documentNew.putProperties(newItem);

                application.pushUserWorkoutDataOnly(savedUserId);

                Log.d("CBLite", "Created new workout item with id: %s", documentNew.getId());
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error creating document, see logs for details", Toast.LENGTH_LONG).show();
                Log.e("CBLite", "Error creating document", e);
            }


        // Returns true whether or not the copy was saved; failures show only as a toast and a log
        // line.
        return true;
    }

    public boolean deleteWorkout(boolean isCompleted, int position) {
        List<QueryRow> workoutLists;
        if (isCompleted) {
            workoutLists = workoutDoneArrayAdapter.workoutList;
        }
        else {
            workoutLists = workoutTODOArrayAdapter.workoutList;
        }

        Document document = workoutLists.
                get(position).getDocument();
        // selectedExercises is read before the deletion so the value is still in hand for the
        // statistics update afterwards.
        SavedRevision currentRevision = document.getCurrentRevision();
        String selectedExercisesString = (String) currentRevision.getProperty("selectedExercises");

        // Mark the workout document as deleted
        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    // A deletion revision that still carries user properties, so deleted_at is
                    // kept on the tombstone.
                    newRevision.setIsDeletion(true);
                    Map<String, Object> map = newRevision.getUserProperties();
                    map.put("deleted_at", Common.getCurrentTime());
                    newRevision.setUserProperties(map);
                    return true;
                }
            });
            // Takes the row out of the adapter's list at once instead of waiting for the next
            // query change.
            workoutLists.remove(position);

            application.pushUserWorkoutDataOnly(savedUserId);

            // Update statistics for completed workouts
            if (isCompleted) {
                // Completed workouts already counted toward statistics, so the exercises are
                // passed to the application with the flag set to true.
                application.updateStatisticsData(selectedExercisesString, true, savedUserId);
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error deleting document, see logs for details", Toast.LENGTH_LONG).show();
            Log.e("CBLite", "Error deleting document", e);
        }

        // Returns true even when the deletion failed, and so does every path here.
        return true;
    }

    public boolean changeDate(final boolean isCompleted, final int position) {
        // The picker opens on today's date, not on the workout's current one.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // The row is looked up when the user confirms a date, not when the dialog opened,
                // so the position must still point at the same workout then.
                Document document = (isCompleted ? workoutDoneArrayAdapter.workoutList :
                        workoutTODOArrayAdapter.workoutList).
                        get(position).getDocument();
                try {
                    document.update(new Document.DocumentUpdater() {
                        @Override
                        public boolean update(UnsavedRevision newRevision) {
                            Map<String, Object> map = newRevision.getUserProperties();
                            map.put("scheduled_year", year);
                            // monthOfYear from the picker is zero-based and is stored as given,
                            // matching what copyWorkout writes.
                            map.put("scheduled_month", monthOfYear);
                            map.put("scheduled_day", dayOfMonth);
                            // updated_at takes Common.getCurrentTime, while copyWorkout writes a
                            // formatted UTC string to the same key.
                            map.put("updated_at", Common.getCurrentTime());
                            newRevision.setUserProperties(map);
                            return true;
                        }
                    });
                    if (isCompleted) {
                        workoutDoneArrayAdapter.notifyItemChanged(position);
                    }
                    else {
                        workoutTODOArrayAdapter.notifyItemChanged(position);
                    }
                    application.pushUserWorkoutDataOnly(savedUserId);

                } catch (CouchbaseLiteException e) {
                    e.printStackTrace();
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                dateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(R.string.changeWorkoutDate);
        dialog.show();


        // Returns false as soon as the dialog is shown; the update runs later in the listener.
        return false;
    }
    public boolean changeName (boolean isCompleted, int position) {
        String workoutName = (String) (isCompleted ? workoutDoneArrayAdapter.workoutList :
                workoutTODOArrayAdapter.workoutList).
                get(position).getDocument().getProperty("workoutName");
        Intent intent = new Intent(getContext(), WorkoutChangeNameDialog.class);
        intent.putExtra("position", position);
        intent.putExtra("workoutName", workoutName);
        intent.putExtra("isCompleted", isCompleted);

        // The result is handled by the request code 3 branch of onActivityResult, which renames
        // the document and pushes it.
        startActivityForResult(intent, 3);

        return true;
    }
    /** Given the current week and the current workout number, this function returns true if the current workout
     * is the first workout of week 1 or of the first week of a new cycle (week % weeksInCycle == 1).
     *
     * Weeks in cycle:
     * Energy / noPain: 4
     * Muscle mass: 8 for intermediate, 5 for advanced / experienced, otherwise 4
     * Fat loss: 8 for intermediate, 9 for advanced, 10 for experienced, otherwise 7
     * Any other goal: 4
     * @param goal currently selected goal
     * @param levelName the currently selected level name
     * @param week the week of the workout
     * @param number the workout number within the week
     * @return true if first workout in cycle, false otherwise
     */
    public boolean isFirstWorkoutInCycle (String goal, String levelName, Integer week, Integer number) {
        // Calculate current week in cycle:
        if (goal == null) {
            // A null goal ends the check at once; for the muscle-mass and fat-loss goals levelName
            // must be non-null, since it is compared with equals.
            return false;
        }
        int weeksInCycle = 4;
        // Goal and level are compared with string resources, so they must use the same wording as
        // those resources.
        boolean isEnergyOrPain = goal.equals(getString(R.string.energyName)) ||
                goal.equals(getString(R.string.noPainName));
        if (isEnergyOrPain) {
            weeksInCycle = 4;
        } else if (goal.equals(getString(R.string.muscleMassName))) {
            weeksInCycle = 4;
            if (levelName.equals(getString(R.string.intermediateName))) {
                weeksInCycle = 8;
            }
            else if (levelName.equals(getString(R.string.advancedName)) ||
                    levelName.equals(getString(R.string.experiencedName))) {
                weeksInCycle = 5;
            }
        } else if (goal.equals(getString(R.string.fatLossName))) {
            weeksInCycle = 7;
            if (levelName.equals(getString(R.string.intermediateName))) {
                weeksInCycle = 8;
            }
            else if (levelName.equals(getString(R.string.advancedName))) {
                weeksInCycle = 9;
            }
            else if (levelName.equals(getString(R.string.experiencedName))) {
                weeksInCycle = 10;
            }
        }
        // week and number are unboxed here and must not be null; for fat loss at the advanced
        // level, 9 weeks, week 10 with number 1 gives 10 % 9 = 1 and returns true, while week 9
        // gives 0 and returns false.
        return ((week == 1 || (week%weeksInCycle) == 1) && number==1);
    }
}
