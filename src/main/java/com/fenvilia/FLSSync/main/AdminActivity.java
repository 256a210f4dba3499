/*
 * Shows an admin the user accounts whose "adminEmail" property matches the email passed in the
 * launching intent, and lets the admin create users, search them, sign in as one of them, or mark
 * all of a user's workouts deleted. onCreate builds the list UI, then startCBLite opens the user
 * database, starts one live query over the all-users view and starts admin replication. Each
 * live-query change rebuilds both the unfiltered allUsers list and the adapter's list on the UI
 * thread, and then refreshes the statistics counters. Search text filters allUsers into the
 * adapter's list. A new user's form result comes back through onActivityResult, which saves the
 * user and pushes it.
 */
package com.fenvilia.FLSSync.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.WrapContentLinearLayoutManager;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Admin screen that lists the users belonging to the signed-in admin.
 */
public class AdminActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * List of user rows; the search filter edits the list held by adminAdapter rather than this
     * view directly.
     */
    RecyclerView adminRecyclerView;
    AdminAdapter adminAdapter;
    WrapContentLinearLayoutManager layoutManager;
    ApplicationFLS application;
    /**
     * Reassigned by saveNewUserData and deleteAllWorkouts, so it may point at the workout database
     * after a deletion.
     */
    Database database;
    com.couchbase.lite.View allUsersView;
    /**
     * Email of the signed-in admin from the "adminEmail" intent extra; only rows whose
     * "adminEmail" property equals it are listed.
     */
    String adminEmail;
    /**
     * Stays null until the first startLiveQuery call, which guards against registering a second
     * live query.
     */
    private LiveQuery liveQuery = null;
    /**
     * Rows currently shown, which the search filter may narrow; allUsers keeps every row for this
     * admin so the filter can start again from the full set.
     */
    List<QueryRow> userList;
    List<QueryRow> allUsers;

    /**
     * Starts an analytics session that onStop ends, so the two calls stay paired over the visible
     * lifetime.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.fragment_admin);

        adminEmail = getIntent().getStringExtra("adminEmail");

        adminRecyclerView = (RecyclerView) findViewById(R.id.adminUserView);
        layoutManager = new WrapContentLinearLayoutManager(AdminActivity.this);
        adminRecyclerView.setLayoutManager(layoutManager);
        adminRecyclerView.setNestedScrollingEnabled(false);

        userList = new ArrayList<>();
        allUsers = new ArrayList<>();
        adminAdapter = new AdminAdapter(userList, this);
        adminRecyclerView.setAdapter(adminAdapter);

        FloatingActionButton addNewUser = (FloatingActionButton) findViewById(R.id.new_userButton);
        addNewUser.setOnClickListener(this);

        // Logout nulls the stored credentials and resets the program, remember-me and admin flags
        // so the login screen opens with no saved session, then finishes this screen so Back does
        // not return here.
        Button logoutAdmin = (Button) findViewById(R.id.logout_admin);
        logoutAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                SharedPreferences preferences =
                        getSharedPreferences("userData", MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("savedUserId", null);
                editor.putString("email", null);
                editor.putString("password", null);
                editor.putString("userName", null);
                editor.putBoolean("isProgramSelected", false);
                editor.putBoolean("isRememberMe", false);
                editor.putBoolean("isAdmin", false);
                editor.apply();

                Intent intent = new Intent(AdminActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // startCBLite must run before doSearch results mean anything, because filter reads
        // allUsers, which the live query fills; any startup failure is only printed and leaves an
        // empty list.
        try {
            startCBLite();
            doSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts users created in the current calendar month of the current year by parsing each row's
     * "created_at" string; matching both month and year means that month in an earlier year is not
     * counted. Results go into the two counter views.
     */
    private void fillStatisticsData(){
        TextView statisticValue = (TextView) findViewById(R.id.allUsersNumberValue);
        statisticValue.setText("" + allUsers.size());

        Calendar now = Calendar.getInstance();
        Integer numberOfNewUsers = 0;
        for(QueryRow row : allUsers){
            Document currentDoc = row.getDocument();
            Calendar createdAt = Common.convertStringToCalendar((String) currentDoc.getProperty("created_at"));
            if(createdAt.get(Calendar.MONTH) == now.get(Calendar.MONTH) && createdAt.get(Calendar.YEAR) == now.get(Calendar.YEAR)){
                numberOfNewUsers += 1;
            }
        }
        statisticValue = (TextView) findViewById(R.id.newUsersNumberValue);
        statisticValue.setText("" + numberOfNewUsers);


    }
    /**
     * Initialize Couchbase Lite database, start the live query and syncing.
     *
     * @throws Exception
     */
    protected void startCBLite() throws Exception {
        application = (ApplicationFLS) getApplication();
        database = application.getUserDatabaseInstance();

        // create or get views from Database
        allUsersView = application.getAllUsersView();

        // Replaces the list and adapter made in onCreate, so the adapter whose list the filter
        // edits is this new one.
        userList = new ArrayList<QueryRow>();
        adminAdapter = new AdminAdapter(userList, this);
        adminRecyclerView.setAdapter(adminAdapter);

        startLiveQuery(allUsersView);

        // Replication starts only after the live query is registered, so documents that arrive
        // from the sync are picked up by the query.
        startSync();
    }

    /**
     * Call ApplicationFLS class to start syncing with database.
     */
    private void startSync() {
        ApplicationFLS app = (ApplicationFLS) getApplication();
        app.startAdminReplication();
    }

    /**
     * Listen for changes made to the database.
     *
     * @param view - view to sync with
     * @throws Exception
     */
    private void startLiveQuery(com.couchbase.lite.View view) throws Exception {
        // The spinner is shown on every call and dismissed by the first change event the query
        // delivers.
        final ProgressDialog progressDialog = showLoadingSpinner();
        if (liveQuery == null) {
            liveQuery = view.createQuery().toLiveQuery();

            // The listener runs off the UI thread; it starts a thread that posts the rebuild to
            // the UI thread, because the adapter and views may only be touched there.
            liveQuery.addChangeListener(new LiveQuery.ChangeListener() {
                @Override
                public void changed(final LiveQuery.ChangeEvent event) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every change event delivers the full result set, so the
                                    // adapter and allUsers are rebuilt from scratch rather than
                                    // patched; an earlier search filter is not reapplied here.
                                    adminAdapter.clear();
                                    allUsers = new ArrayList<QueryRow>();
                                    for (Iterator<QueryRow> it = event.getRows(); it.hasNext(); ) {
                                        QueryRow row = it.next();

                                        Document currentDocument = row.getDocument();
                                        String emailOfOwnerAdmin = (String) currentDocument.getProperty("adminEmail");

                                        // Calling equals on adminEmail means a row without an
                                        // "adminEmail" property is simply skipped.
                                        if (adminEmail.equals(emailOfOwnerAdmin)) {
                                            adminAdapter.add(row);
                                            allUsers.add(row);
                                        }
                                    }
                                    progressDialog.dismiss();
                                    fillStatisticsData();
                                }
                            });
                        }
                    });
                    thread.start();
                }
            });
            liveQuery.start();
        }
    }

    private ProgressDialog showLoadingSpinner() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        progressDialog.show();
        return progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The live query exists only if startCBLite got far enough to create it, hence the null
        // check before stopping it.
        if (liveQuery != null) {
            liveQuery.stop();
        }
    }

    /**
     * Add new user to database.
     */
    @Override
    public void onClick(View v) {
        // Request code 1 is the value onActivityResult checks to recognise the new-user form's
        // result.
        startActivityForResult(new Intent(this, NewUserActivity.class), 1);
    }

    /**
     * Acquire entered user data when creating new user.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        if (requestCode == 1) {
            // Cancelled or failed form results are ignored; on success the user is saved locally
            // and then only that user's data is pushed by email.
            if (resultCode == RESULT_OK) {
                String usName = data.getStringExtra("userName");
                String usSurName = data.getStringExtra("userSurname");
                String usEmail = data.getStringExtra("userEmail");

                try {
                    saveNewUserData(usName, usSurName, usEmail);
                    ApplicationFLS application = (ApplicationFLS) getApplication();
                    application.pushUserDataOnly(usEmail);
                } catch (Exception e) {
                    android.util.Log.e("WorkoutList", "onActivityResult: ", e);
                }
            }
        }
    }

    /**
     * Save entered user's name, surname and e-mail to database with
     * a generated password.
     */
    public Document saveNewUserData(String userName, String userSurname,
                                    String email) {

        // Stays null and is returned as null if getDocument throws before a document is obtained.
        Document newUser = null;

        try {
            Calendar currentCalendar = GregorianCalendar.getInstance();
            // Builds an ISO-like timestamp with a literal 'Z'; fillStatisticsData later parses
            // this "created_at" value to count new users.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String timeCreated = s.format(currentCalendar.getTime());

            // generate a random temporary password
            String tempPassword = Common.generateRandomPassword();
            // A 30-character salt is stored in "key" beside the derived password hash, so the
            // plain temporary password is never stored in the document.
            String key = SecurePasswordProvider.getSalt(30);
            Map<String, Object> newUserData = new HashMap<>();
            newUserData.put("userName", userName);
            newUserData.put("userSurname", userSurname);
            newUserData.put("email", email);
            newUserData.put("password", SecurePasswordProvider.generateSecurePassword(tempPassword, key));
            newUserData.put("key", key);
            newUserData.put("anyLogin", false);
            newUserData.put("created_at", timeCreated);
            newUserData.put("adminEmail", adminEmail);

            final ApplicationFLS application = (ApplicationFLS) getApplication();
            database = application.getUserDatabaseInstance();
            // The user's email is used as the document id, so saving a second user with the same
            // email writes into the same document rather than creating a new one.
            newUser = database.getDocument(email);
            newUser.putProperties(newUserData);
            final String newUserId = newUser.getId();


            // On a conflicting revision, for example one made by replication, conflict resolution
            // is handed to the application with this document's id.
            newUser.addChangeListener(new Document.ChangeListener() {
                @Override
                public void changed(Document.ChangeEvent event) {
                    DocumentChange docChange = event.getChange();
                    String.format("New revision added: %s. Conflict: %s",
                            docChange.getAddedRevision(), docChange.isConflict());
                    if (docChange.isConflict()) {
                        // Conflict detected
                        application.resolveUserConflict(newUserId);
                    }
                }
            });

            // save the new revision of the document to the database
            newUser.createRevision().save();

            com.couchbase.lite.util.Log.d("CBLite", "Created new user: " +
                    userName + " " + userSurname + " with id: %s", newUserId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return newUser;
    }

    /**
     * Method for logging into user's account without knowing his details.
     *
     * @param userId - id of user he wants to login as
     */
    public void loginAsUser(String userId) {
        // Stores the chosen user's id with empty email and password and clears the admin flag, so
        // TabActivity opens as that user; finishing removes this admin screen from the back stack.
        SharedPreferences preferences =
                getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("savedUserId", userId);
        editor.putString("email", "");
        editor.putString("password", "");
        editor.putBoolean("isRememberMe", false);
        editor.putBoolean("isAdmin", false);
        editor.apply();

        startActivity(new Intent(AdminActivity.this, TabActivity.class));
        finish();
    }

    /**
     * Method for deleting all user's workouts from Couchbase and Sync Gateway.
     * Workouts are not permanently deleted but are marked as deleted.
     *
     * @param userId - id of user whose workouts we wish to delete
     */
    public void deleteAllWorkouts(String userId) {
        // time of deletion
        final String currentTimeString = Common.getCurrentTime();

        try {
            ApplicationFLS application = (ApplicationFLS) getApplication();

            // Workouts are pulled first so the view query below sees server-side workouts too, and
            // the deletions are pushed at the end of the same try block.
            database = application.getWorkoutDatabaseInstance();
            application.pullData(DbType.WORKOUT, null, true);

            com.couchbase.lite.View allWorkouts = application.getUserWorkoutsView(userId);

            final Query listOfWorkoutsQuery = allWorkouts.createQuery();
            QueryEnumerator listOfWorkoutsEnum = listOfWorkoutsQuery.run();

            //check every workout document
            for (int i = 0; i < listOfWorkoutsEnum.getCount(); i++) {

                final Document document = listOfWorkoutsEnum.getRow(i).getDocument();
                // The view rows are filtered again by "user_id" so only this user's documents are
                // updated.
                if (document.getProperty("user_id").equals(userId)) {
                    // Each document gets a tombstone revision that keeps its user properties plus
                    // a "deleted_at" time, so the deletion time replicates with the deletion
                    // itself.
                    document.update(new Document.DocumentUpdater() {
                        @Override
                        public boolean update(UnsavedRevision newRevision) {
                            newRevision.setIsDeletion(true);
                            Map<String, Object> properties = newRevision.getUserProperties();
                            properties.put("deleted_at", currentTimeString);
                            newRevision.setUserProperties(properties);
                            return true;
                        }
                    });

                }
            }

            application.pushData(DbType.WORKOUT);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    private void doSearch() {

        final EditText search = (EditText) findViewById(R.id.userSearch);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged run the filter with the lowercased text.
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                filter(text);
            }
        });
    }

    /**
     * Rebuilds the adapter's list from allUsers. Empty text shows everyone; otherwise a row
     * matches if the text occurs in the name, the surname, or "name surname". For example, "ann
     * sm" matches Anna Smith only through the full-name check, because it spans both fields.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        String userName;
        String userSurname;
        adminAdapter.userList.clear();
        if (charText.length() == 0) {
            adminAdapter.userList.addAll(allUsers);
        } else {
            for (QueryRow row : allUsers) {
                Document currentDocument = row.getDocument();
                userName = (String) currentDocument.getProperty("userName");
                userSurname = (String) currentDocument.getProperty("userSurname");
                String fullName = userName + " " + userSurname;
                if (userName.toLowerCase(Locale.getDefault()).contains(charText)
                        || userSurname.toLowerCase(Locale.getDefault()).contains(charText)
                        || fullName.toLowerCase(Locale.getDefault()).contains(charText)) {

                    adminAdapter.userList.add(row);
                }
            }
        }
        adminAdapter.notifyDataSetChanged();
    }

    /**
     * Log the error and show it in a toast.
     *
     * @param errorMessage
     * @param throwable
     */
    public void showError(final String errorMessage, final Throwable throwable) {
        // Posts the log line and toast to the UI thread so this may be called from any thread; the
        // message reads "errorMessage: throwable".
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = String.format("%s: %s", errorMessage, throwable);
                        com.couchbase.lite.util.Log.e("CBLite", msg, throwable);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public String toString() {
        // Adds the "admin" suffix to the default object string.
        return super.toString() + "admin";
    }
}
