/*
 * Holds the process-wide state of the app: two lazily opened Couchbase Lite databases (user data
 * and workout data), their replications to the sync server, and the bookkeeping kept in each
 * user's profile document for experience points, achievements and physical and mental statistics.
 * onCreate must run first, because it fills SYNC_URL_HOST, and getSyncUrl reads that field for
 * every replication target. Most reads go through getUserDocument, which first runs a blocking
 * one-shot pull and resolves conflicts. Most writes update a document, stamp updated_at, and then
 * push only that user's documents through a "byUser" filter. The public flags record that stored
 * statistics or achievements changed.
 */
package com.fenvilia.FLSSync;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.util.Log;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilia.FLSSync.tabs.statistics.mental.StatsMentalData;
import com.fenvilia.FLSSync.tabs.statistics.physical.dataModels.StatisticsData;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.tabs.training.physical.dataModels.Exercise;
import com.fenvilia.FLSSync.tabs.user.UserFragment;
import com.fenvilia.FLSSync.tabs.user.achievements.Achievement;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementFragment;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementKey;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementScore;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;
import com.fenvilia.FLSSync.util.DocumentType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also acts as a replication change listener: changed() is attached to the continuous pull and
 * push replications created below and turns a newly seen replication error into a toast.
 */
public class ApplicationFLS extends Application implements Replication.ChangeListener {

    /**
     * Used both as a Couchbase Lite logging tag in enableLogging and as the Android log tag for
     * error messages in showErrorMessage.
     */
    public static final String TAG = "FLSSync";
    /**
     * Not final, because onCreate assigns it from the server_host string resource. Until then it
     * is null, and getSyncUrl would put that null into the host part of the URL.
     */
    public static String SYNC_URL_HOST;

    /**
     * Inserted between the host and the database name by getSyncUrl, so the local database name
     * becomes the last path segment of the remote URL.
     */
    public static final String SYNC_URL_PORT = "4984";
    public static final String SYNC_URL_USERNAME = "FLS";
    public static final String SYNC_URL_PASSWORD = "YOUR_SYNC_PASSWORD";
    /**
     * Basic-auth pair used only by startAdminReplication, which builds a BasicAuthenticator from
     * it for the user database replications.
     */
    public static final String SYNC_ADMIN_URL_USERNAME = "ADMIN";
    public static final String SYNC_ADMIN_URL_PASSWORD = "YOUR_SYNC_ADMIN_PASSWORD";
    /**
     * Used both as the local database name and as the remote path segment, so each local database
     * replicates to the remote database of the same name.
     */
    public static final String DATABASE_USERDATA = "userdata";
    public static final String DATABASE_WORKOUTDATA = "flsworkoutlist";
    /**
     * Separators for achievement comment strings. COMMA joins a value with its count
     * ("value,count") and separates the values of non-record achievements. SEMICOLON separates
     * whole records of the RECORD achievement.
     */
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String COLON = ":";

    /**
     * Passed to the FlurryAgent builder in onCreate.
     */
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    /**
     * Built in onCreate from the same host as the sync server, but on port 8080 with a fixed
     * mailing path.
     */
    public static String EMAIL_APP_ADDR;

    public static final String SENDING_EMAIL_ADDRESS = "sender@mail.example";
    public static final String SENDING_EMAIL_PASSWORD = "YOUR_EMAIL_PASSWORD";
    public static final ArrayList<String> ADMIN_EMAIL_LIST = new ArrayList<>(Arrays.asList("admin@company.example"));

    public static final String DELETED_AT = "deleted_at";
    /**
     * Written with Common.getCurrentTime on every update made in this class. mergeRevisions
     * compares it as a plain string to pick the winning conflict revision, so its text form must
     * sort in chronological order.
     */
    public static final String UPDATED_AT = "updated_at";

    // Logging Settings
    private static final boolean LOGGING_ENABLED = true;

    /**
     * Set to true whenever physical or mental statistics are recalculated here. Nothing in this
     * class ever resets it to false.
     */
    public boolean updateStatistics = false;
    /**
     * Set to true at the end of updateAchievements, after the score list has been saved.
     */
    public boolean updateAchievements = false;
    /**
     * Holds the total returned by addExperiencePointsToDB after a completed, non-undo workout. It
     * stays null until the first such update.
     */
    public Integer experiencePoints = null;
    public TreeMap<String, Integer> currentRank = new TreeMap<>();
    /**
     * Defaults to centimetres and kilograms until something outside this class changes these
     * fields.
     */
    public HeightUnit userHeightUnit = HeightUnit.cm;
    public WeightUnit userWeightUnit = WeightUnit.kg;

    /**
     * Created on first use by getManager. It stays null if construction threw, so each later call
     * tries to create it again.
     */
    private Manager mManager;
    /**
     * Each database handle is cached after the first successful open and reused by every view,
     * query and replication in this class.
     */
    private Database userDatabase;
    private Database workoutDatabase;

    private String mCurrentUserId;

    /**
     * A non-null value means the continuous replication has been built. The stop methods set these
     * fields back to null, so the next start call builds a fresh replication with new settings.
     */
    private Replication mUserPull;
    private Replication mUserPush;
    private Replication mWorkoutPull;
    private Replication mWorkoutPush;

    /**
     * The error most recently reported by changed(). It is kept so that the same error is not
     * shown twice in a row.
     */
    private Throwable mReplError;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before anything that builds a URL, because both EMAIL_APP_ADDR and getSyncUrl
        // read this host.
        SYNC_URL_HOST = getString(R.string.server_host);
        EMAIL_APP_ADDR = "http://" + SYNC_URL_HOST + ":8080/FLS-mailing-app/mail/send";

        // Turns on verbose Couchbase Lite logging before any database or replication is created,
        // so their early log output is captured as well.
        enableLogging();

        // Starts Flurry with logging enabled, capture of uncaught exceptions, a 10 ms
        // session-continuation window and verbose log level.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogLevel(android.util.Log.VERBOSE)
                .build(this, FLURRY_API_KEY);

        // Forces sensor-driven portrait orientation on every activity of the app, so no activity
        // needs to set its own orientation. The remaining lifecycle callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on every resume as well as on creation, so the portrait lock is
                // applied each time an activity returns to the foreground.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android calls onTerminate only in emulated process environments, so on real devices this
        // Flurry session end does not run.
        FlurryAgent.onEndSession(this);
    }

    private void enableLogging() {
        // Enables verbose logging for the app tag and for each Couchbase Lite subsystem tag:
        // general, sync async tasks, sync, queries, views and database.
        Manager.enableLogging(TAG, Log.VERBOSE);
        Manager.enableLogging(Log.TAG, Log.VERBOSE);
        Manager.enableLogging(Log.TAG_SYNC_ASYNC_TASK, Log.VERBOSE);
        Manager.enableLogging(Log.TAG_SYNC, Log.VERBOSE);
        Manager.enableLogging(Log.TAG_QUERY, Log.VERBOSE);
        Manager.enableLogging(Log.TAG_VIEW, Log.VERBOSE);
        Manager.enableLogging(Log.TAG_DATABASE, Log.VERBOSE);
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. Other
     * network types count as offline, and so does a null active network. Only the network type is
     * checked.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        }else {
            return false;
        }
    }

    private void setCurrentUserId(String userId) {
        mCurrentUserId = userId;
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    /**
     * Get a Manager or create it (if it doesn't exist).
     *
     * @return Returns a Manager object that has been created.
     */
    private Manager getManager() {
        // Creates the Manager lazily. If construction fails, the error is logged and null is
        // returned, so the database getters then return null as well.
        if (mManager == null) {
            try {
                // Wraps the application context rather than an activity, so the Manager lives as
                // long as the process.
                AndroidContext context = new AndroidContext(getApplicationContext());
                mManager = new Manager(context, Manager.DEFAULT_OPTIONS);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create Manager object", e);
            }
        }
        return mManager;
    }

    public void closeManager() {
        if (mManager != null) {
            // Only closes the Manager. The field and the cached database handles are left as they
            // are.
            mManager.close();
        }
    }

    /**
     * Get the Database or create it (if it doesn't exist).
     *
     * @return Returns a Database object that has been created.
     */
    public Database getUserDatabaseInstance() {
        // The Manager is fetched first because the database is opened through it. If the Manager
        // is null, or if getDatabase throws, the method returns null and the next call tries
        // again.
        if (mManager == null) {
            mManager = getManager();
        }
        if (userDatabase == null && mManager != null) {
            try {
                // Manager.getDatabase opens the named database, or creates it if it does not exist
                // yet.
                userDatabase = getManager().getDatabase(DATABASE_USERDATA);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        return userDatabase;
    }

    /**
     * Works exactly like getUserDatabaseInstance, but for the workout database; the handle is
     * cached in workoutDatabase.
     */
    public Database getWorkoutDatabaseInstance() {
        if (mManager == null) {
            mManager = getManager();
        }
        if (workoutDatabase == null && mManager != null) {
            try {
                workoutDatabase = getManager().getDatabase(DATABASE_WORKOUTDATA);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        return workoutDatabase;
    }

    /**
     * Maps a DbType to its cached database and returns null for any other value. Most callers in
     * this class call methods on the result directly, without a null check.
     */
    public Database getDatabase(DbType dbName) {
        if (dbName.equals(DbType.USER)) {
            return getUserDatabaseInstance();
        } else if (dbName.equals(DbType.WORKOUT)) {
            return getWorkoutDatabaseInstance();
        } else {
            return null;
        }
    }


    /**
     * Builds an http URL from the host, the port and the database name; for example,
     * DbType.WORKOUT gives the path "/flsworkoutlist" on port 4984. An unknown DbType leaves the
     * name empty, so the URL ends at "/". A malformed URL is printed and null is returned.
     */
    public static URL getSyncUrl(DbType dbName) {
        URL url = null;

        String database = "";
        if (dbName.equals(DbType.USER)) {
            database = DATABASE_USERDATA;
        } else if (dbName.equals(DbType.WORKOUT)) {
            database = DATABASE_WORKOUTDATA;
        }

        try {
            url = new URL("http://" + SYNC_URL_HOST + ":" + SYNC_URL_PORT + "/" + database);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Passes the admin credentials with a null user. As a result, the pull has no channel
     * restriction and the push has no filter, so every document in the user database replicates in
     * both directions.
     */
    public void startAdminReplication() {

        Authenticator auth = new BasicAuthenticator(SYNC_ADMIN_URL_USERNAME, SYNC_ADMIN_URL_PASSWORD);
        startUserReplication(auth, null);
    }

    /**
     * Builds the continuous user pull and push only once, then restarts both on every call. The
     * authenticator, channel and filter are applied only when a replication is created, so a
     * second call with other arguments reuses the earlier settings until stopUserReplication
     * clears them.
     */
    public void startUserReplication(Authenticator authenticator, String user) {
        if (mUserPull == null) {
            mUserPull = getDatabase(DbType.USER).createPullReplication(getSyncUrl(DbType.USER));
            mUserPull.setContinuous(true);
            mUserPull.setAuthenticator(authenticator);

            if (user != null) {
                List<String> channels = new ArrayList<>();

                channels.add(user);
                // With a user given, the pull is limited to the channel named by the user id.
                mUserPull.setChannels(channels);
            }

            mUserPull.addChangeListener(this);
        }

        if (mUserPush == null) {

            Database db = getDatabase(DbType.USER);
            if (user != null) {

                // The filter must be registered on the database under "byUser" before the push
                // refers to it by that name below.
                db.setFilter("byUser", this.getUserReplicationFilter());
            }

            mUserPush = db.createPushReplication(getSyncUrl(DbType.USER));
            mUserPush.setContinuous(true);
            mUserPush.setAuthenticator(authenticator);
            if (user != null) {
                mUserPush.setFilter("byUser");

                Map<String, Object> arguments = new HashMap<>();
                arguments.put("_id", user);
                // getUserReplicationFilter reads this "_id" parameter, so only the document whose
                // id equals the user id is pushed.
                mUserPush.setFilterParams(arguments);
            }

            mUserPush.addChangeListener(this);
        }

        // Stopping before starting forces a restart even when the replication is already running.
        mUserPull.stop();
        mUserPull.start();

        mUserPush.stop();
        mUserPush.start();

        // A new logging listener from getReplicationListener is attached on each call.
        // stopUserReplication removes only this class itself as a listener.
        mUserPush.addChangeListener(getReplicationListener());
        mUserPull.addChangeListener(getReplicationListener());

    }

    /**
     * Creates and restarts only a continuous workout pull, limited to the user's channel when a
     * user is given. Workout uploads happen through the one-shot pushData and
     * pushUserWorkoutDataOnly.
     */
    public void startWorkoutReplication(Authenticator authenticator, String user) {
        if (mWorkoutPull == null) {
            mWorkoutPull = getDatabase(DbType.WORKOUT).createPullReplication(getSyncUrl(DbType.WORKOUT));
            mWorkoutPull.setContinuous(true);
            mWorkoutPull.setAuthenticator(authenticator);

            if (user != null) {
                List<String> channels = new ArrayList<>();

                channels.add(user);
                mWorkoutPull.setChannels(channels);
            }

            mWorkoutPull.addChangeListener(this);
        }

        mWorkoutPull.stop();
        mWorkoutPull.start();

        mWorkoutPull.addChangeListener(getReplicationListener());

    }

    /**
     * Detaches this listener, stops each replication and clears its field, so the next
     * startUserReplication builds new replications.
     */
    public void stopUserReplication() {
        if (mUserPull != null) {
            mUserPull.removeChangeListener(this);
            mUserPull.stop();
            mUserPull = null;
        }

        if (mUserPush != null) {
            mUserPush.removeChangeListener(this);
            mUserPush.stop();
            mUserPush = null;
        }
    }

    public void stopWorkoutReplication() {
        if (mWorkoutPull != null) {
            mWorkoutPull.removeChangeListener(this);
            mWorkoutPull.stop();
            mWorkoutPull = null;
        }

        if (mWorkoutPush != null) {
            mWorkoutPush.removeChangeListener(this);
            mWorkoutPush.stop();
            mWorkoutPush = null;
        }
    }

    /**
     * Returns a listener that logs whether the source replication is running, logs its progress
     * (for example "Replicator processed 3 / 10"), and shows a "Sync error" toast whenever the
     * event carries an error.
     */
    public Replication.ChangeListener getReplicationListener() {
        return new Replication.ChangeListener() {

            @Override
            public void changed(final Replication.ChangeEvent event) {
                final Replication replicator = event.getSource();
                Log.d(Log.TAG, "Replication : " + replicator + " changed.");
                if (!replicator.isRunning()) {
                    final String msg = String.format("Replicator %s not running", replicator);
                    Log.d(Log.TAG, msg);
                } else {
                    final int processed = replicator.getCompletedChangesCount();
                    final int total = replicator.getChangesCount();
                    final String msg = String.format("Replicator processed %d / %d", processed, total);
                    Log.d(Log.TAG, msg);
                }

                final Throwable error = event.getError();
                if (error != null) {
                    showErrorMessage("Sync error", event.getError());
                }
            }
        };
    }

    /**
     * Posts a one-shot, unfiltered push of the whole database to the main looper. The method
     * returns before the push has even been created.
     */
    public void pushData(final DbType dbName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Replication push = getDatabase(dbName).createPushReplication(getSyncUrl(dbName));
                push.setContinuous(false);
                push.start();
            }
        });
    }

    /**
     * Runs a blocking one-shot pull on the caller's thread. Admins read the "admin" channel, other
     * users the channel named by their user id. While the pull is active, it polls every 10 ms for
     * at most 500 rounds (about 5 s), then shows an error toast and returns.
     */
    public void pullData(DbType dbName, String userId, boolean isAdmin) {
        Replication pull = getDatabase(dbName).createPullReplication(getSyncUrl(dbName));
        pull.setContinuous(false);

        List<String> channels = new ArrayList<>();

        if (isAdmin) {
            channels.add("admin");
        } else {
            channels.add(userId);
        }
        pull.setChannels(channels);
        pull.start();

        int counter = 0;
        while (pull.getStatus().equals(Replication.ReplicationStatus.REPLICATION_ACTIVE)) {
            if (counter < 500) {
                try {
                    // An interruption is printed and the loop goes on. Because counter++ sits
                    // after the sleep inside the try block, an interrupted round is not counted.
                    Thread.sleep(10);
                    counter++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage("Cannot login to server. Data was not updated.", null);
                break;
            }
        }
    }

    /**
     * Posts a one-shot push to the main looper that sends only the given user's documents. The
     * "byUser" filter is registered again under the same name on each call, matching _id for the
     * user database and user_id for the workout database.
     */
    private void pushUserDataOnly(final String userId, final DbType dbType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Database db = getDatabase(dbType);
                Replication push = db.createPushReplication(getSyncUrl(dbType));

                if (dbType.equals(DbType.USER)) {
                    db.setFilter("byUser", getUserReplicationFilter());
                } else {
                    db.setFilter("byUser", getWorkoutReplicationFilter());
                }

                push.setFilter("byUser");

                Map<String, Object> arguments = new HashMap<>();
                arguments.put("_id", userId);
                // The same "_id" key is read by both filters, even though the workout filter
                // compares it against the user_id field.
                push.setFilterParams(arguments);

                push.setContinuous(false);
                push.start();
            }
        });
    }

    /**
     * The user id selects every workout whose user_id field equals it.
     */
    public void pushUserWorkoutDataOnly(String userId) {
        pushUserDataOnly(userId, DbType.WORKOUT);
    }

    /**
     * The user id selects only the profile document whose _id equals it.
     */
    public void pushUserDataOnly(String userId) {
        pushUserDataOnly(userId, DbType.USER);
    }

    /**
     * Keeps a revision only when its _id equals the "_id" filter parameter. If the parameter is
     * missing, nothing is pushed.
     */
    public ReplicationFilter getUserReplicationFilter() {
        return new ReplicationFilter() {
            @Override
            public boolean filter(SavedRevision revision, Map<String, Object> params) {
                String savedId = (String) params.get("_id");
                return savedId != null && savedId.equals(revision.getProperty("_id"));
            }
        };
    }

    /**
     * Keeps revisions whose user_id property equals the "_id" parameter, so every workout owned by
     * that user is pushed.
     */
    public ReplicationFilter getWorkoutReplicationFilter() {
        return new ReplicationFilter() {
            @Override
            public boolean filter(SavedRevision revision, Map<String, Object> params) {
                String savedId = (String) params.get("_id");
                return savedId != null && savedId.equals(revision.getProperty("user_id"));
            }
        };
    }

    /**
     * The event itself is not read; only the two user replications are checked, even when the
     * event came from the workout pull. The pull's error is preferred. The push's error is used
     * when the pull has none, or when the pull's error is the one already shown. A toast appears
     * only when the chosen error differs from mReplError, and a null result silently clears the
     * stored error.
     */
    @Override
    public void changed(Replication.ChangeEvent event) {
        Throwable error = null;
        if (mUserPull != null) {
            error = mUserPull.getLastError();
        }
        if (mUserPush != null && (error == null || error == mReplError)) {
            error = mUserPush.getLastError();
        }
        if (error != mReplError) {
            mReplError = error;
            if (mReplError != null)
                showErrorMessage(mReplError.getMessage(), null);
        }
    }

    /**
     * Show error message.
     */
    public void showErrorMessage(final String errorMessage, final Throwable throwable) {
        // Logs and toasts on the main thread, so any thread may call it. The toast reads "message:
        // throwable", or "message: " with nothing after the colon when throwable is null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.e(TAG, errorMessage, throwable);
                final String msg = String.format("%s: %s", errorMessage, throwable == null ? "" : throwable);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Run the runnable on UI thread.
     *
     * @param runnable Runnable.class
     */
    private void runOnUiThread(Runnable runnable) {
        // A new Handler on the main looper is created for each call. Because the runnable is
        // posted, it runs later even when the caller is already on the main thread.
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Index "allEmails" maps each email to its document id, so a key query finds the user id for
     * an email. Documents without an email are left out. The version string must change whenever
     * the map function changes, so that Couchbase Lite rebuilds the index.
     */
    public View getUserEmailsView() {
        final View view = getDatabase(DbType.USER).getView("allEmails");
        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                String email = (String) document.get("email");
                String id = (String) document.get("_id");

                if (email != null) {
                    emitter.emit(email, id);
                }
            }
        }, "1.0");

        return view;
    }

    /**
     * Index "allUsers" has no value. The key joins name and surname with no separator, so "Ann"
     * and "Lee" give "AnnLee", and a missing part becomes the text "null". Only documents with a
     * non-empty email are indexed.
     */
    public View getAllUsersView() {
        final View view = getDatabase(DbType.USER).getView("allUsers");

        view.setMap(new Mapper() {
            @Override
            public void map(Map document, Emitter emitter) {
                String email = (String) document.get("email");
                String name = (String) document.get("userName");
                String surname = (String) document.get("userSurname");

                if (email != null && !email.equals("")) {
                    emitter.emit(name + surname, null);
                }
            }
        }, "1");

        return view;
    }

    /**
     * The view name starts with the user id, so each user gets a separate index holding only that
     * user's documents. The key is a Calendar built from the scheduled year, month and day, and
     * the value is the workout id. Physical or untyped workouts are indexed only when they have
     * created_at and all three scheduled fields.
     */
    public View getUserWorkoutsView(final String userId) {
        final View view = getDatabase(DbType.WORKOUT).getView(userId + "/" + "workoutsByDate");

        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object date = document.get("created_at");
                String user_id = (String) document.get("user_id");
                String id = (String) document.get("_id");

                Integer year = (Integer) document.get("scheduled_year");
                Integer month = (Integer) document.get("scheduled_month");
                Integer day = (Integer) document.get("scheduled_day");
                String trainingType = (String) document.get("training_type");

                Calendar cal = null;
                if (year != null && month != null && day != null) {
                    cal = Calendar.getInstance();
                    // Calendar.set takes a zero-based month, so scheduled_month is read as
                    // zero-based. The hour and minute keep the current time taken from
                    // getInstance.
                    cal.set(year, month, day);
                }

                if (isPhysical(trainingType) && date != null && user_id != null && user_id.equals(userId) && cal != null) {
                    emitter.emit(cal, id);
                }
            }
        }, "1.0");

        return view;
    }

    /**
     * Keys the user's physical workouts by week number. Goal and experience must match exactly,
     * while programStarted matches when either side is null or both are equal; for example, a null
     * argument accepts every program. The index is named per user, but its map function also
     * captures goal, experience and programStarted.
     */
    public View getUserWorkoutsByWeekNumberView(final String userId, final String goal, final String experience, final String programStarted) {
        final View view = getDatabase(DbType.WORKOUT).getView(userId + "/" + "workoutsByWeek");

        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                String user_id = (String) document.get("user_id");
                String id = (String) document.get("_id");

                Integer week = (Integer) document.get("week");
                Integer number = (Integer) document.get("number");
                String goalDocument = (String) document.get("goal");
                String experienceDocument = (String) document.get("experience");
                String programStartedDocument = (String) document.get("programStarted");
                String trainingType = (String) document.get("training_type");

                if (isPhysical(trainingType) && user_id != null && user_id.equals(userId) && week != null && number != null && goalDocument != null && goalDocument.equals(goal)
                        && experienceDocument != null && experienceDocument.equals(experience)) {
                    if (programStarted == null || programStartedDocument == null || programStarted.equals(programStartedDocument)) {
                        emitter.emit(week, id);
                    }
                }
            }
        }, "1.0");

        return view;
    }

    /**
     * Keys each physical workout of the user by the text of created_at. The value is a
     * GregorianCalendar built from the scheduled year, month and day, with the month zero-based.
     */
    public View getUserPhysicalWorkoutDatesView(final String userId) {
        final View view = getDatabase(DbType.WORKOUT).getView(userId + "/" + "dates");

        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object date = document.get("created_at");
                String user_id = (String) document.get("user_id");

                Integer year = (Integer) document.get("scheduled_year");
                Integer month = (Integer) document.get("scheduled_month");
                Integer day = (Integer) document.get("scheduled_day");
                String trainingType = (String) document.get("training_type");

                if (isPhysical(trainingType) && date != null && user_id != null && user_id.equals(userId)) {
                    GregorianCalendar cal = new GregorianCalendar(year, month, day);
                    emitter.emit(date.toString(), cal);
                }
            }
        }, "1.0");

        return view;
    }

    /**
     * Indexes workouts whose training_type is present and not physical, keyed by the Calendar that
     * Common.convertStringToCalendar parses from training_date. Workouts without a training_date
     * are skipped.
     */
    public View getUserMentalWorkoutsView(final String userId) {
        final View view = getDatabase(DbType.WORKOUT).getView(userId + "/" + "mentalWorkouts");

        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object date = document.get("created_at");
                String user_id = (String) document.get("user_id");
                String id = (String) document.get("_id");

                Object trainingDate = document.get("training_date");
                String trainingType = (String) document.get("training_type");

                if (!isPhysical(trainingType) && date != null && user_id != null && user_id.equals(userId)) {
                    if (trainingDate != null) {
                        Calendar cal = Common.convertStringToCalendar((String) trainingDate);
                        emitter.emit(cal, id);
                    }
                }
            }
        }, "1.0");

        return view;
    }

    /**
     * A missing training type counts as physical. The stored value is upper-cased before it is
     * compared with DocumentType.PHYSICAL.
     */
    private boolean isPhysical(String trainingType) {
        return trainingType == null || trainingType.toUpperCase().equals(DocumentType.PHYSICAL);
    }

    /**
     * The pull can block for up to about 5 s. Conflicts are resolved before the read, so the
     * returned document carries the merged revision. Database.getDocument returns a new, unsaved
     * document when none exists.
     */
    public Document getUserDocument(String userId) {
        Database userDb = getUserDatabaseInstance();
        pullData(DbType.USER, userId, false);
        resolveUserConflict(userId);
        return userDb.getDocument(userId);
    }

    /**
     * Follows the same pull-then-resolve path as getUserDocument, but for one workout document.
     */
    @SuppressWarnings("unused")
    public Document getMentalTrainingDocument(String trainingId, String userId) {
        Database workoutDb = getWorkoutDatabaseInstance();
        pullData(DbType.WORKOUT, userId, false);
        resolveWorkoutConflict(trainingId);
        return workoutDb.getDocument(trainingId);
    }

    /**
     * Pulls the user's workout channel, resolves conflicts on the workout document whose id equals
     * the user id, then collects the user's mental workouts in key order, that is by training
     * date. If the query throws, the list collected so far is returned.
     */
    public List<Document> getMentalTrainingDocuments(String userId) {

        List<Document> documentList = new ArrayList<>();

        pullData(DbType.WORKOUT, userId, false);
        resolveWorkoutConflict(userId);

        try {
            View workoutsView = getUserMentalWorkoutsView(userId);
            Query query = workoutsView.createQuery();
            QueryEnumerator queryResult = query.run();
            while (queryResult.hasNext()) {
                QueryRow row = queryResult.next();
                documentList.add(row.getDocument());
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return documentList;
    }

    /**
     * The id comes only from the date, with a one-based month (Calendar.MONTH + 1); for example,
     * 15 March gives (year, 3, 15). So each date maps to one mental training id. Returns the id,
     * or null when saving fails.
     */
    @SuppressWarnings("unused")
    public String createNewMentalTraining(Date date, String userId) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String trainingId = Common.generateMentalId(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

        try {
            Database workoutDb = getWorkoutDatabaseInstance();
            Document mentalTraining = workoutDb.getDocument(trainingId);

            Map<String, Object> properties = new HashMap<>();
            properties.put("user_id", userId);
            properties.put("training_type", DocumentType.MENTAL);
            properties.put("training_date", Common.convertCalendarToString(cal));
            properties.put("isFinished", false);
            properties.put("created_at", Common.getCurrentTime());

            mentalTraining.putProperties(properties);

            Log.d(Log.TAG, "Created new mental training item with id: %s", mentalTraining.getId());

            // A one-shot push of the entire workout database, not filtered by user.
            pushData(DbType.WORKOUT);

            // The static events map is keyed by the date with its time part removed, so lookups by
            // day match the training just created, with finished set to false.
            date = Common.getDateWithoutHours(date);
            MentalTrainingFragment.events.put(date, new Pair<>(mentalTraining.getId(), false));

            return mentalTraining.getId();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Database.getConflictingRevisions also includes the current revision, so a size above 1 means
     * a real conflict. Inside one transaction, the current revision gets the winning properties
     * and every other conflicting branch gets a deletion revision. Any exception is printed and
     * the method returns.
     */
    public void resolveConflict(String userId, DbType dbType) {
        Database db = getDatabase(dbType);
        final Document doc = db.getDocument(userId);
        try {
            final List<SavedRevision> conflicts = doc.getConflictingRevisions();
            if (conflicts.size() > 1) {
                // keep the merged properties on the current revision, delete all the others
                Boolean isSuccess = db.runInTransaction(new TransactionalTask() {
                    @Override
                    public boolean run() {
                        try {
                            Map<String, Object> properties = mergeRevisions(conflicts);
                            SavedRevision savedRevision = doc.getCurrentRevision();
                            for (SavedRevision conflict : conflicts) {
                                UnsavedRevision exp = conflict.createRevision();
                                if (conflict.getId().equals(savedRevision.getId())) {
                                    exp.setProperties(properties);
                                } else {
                                    exp.setIsDeletion(true);
                                }
                                // save(true) allows a revision to be saved whose parent is not the
                                // current revision, which is needed to close the losing branches.
                                exp.save(true);
                            }
                        } catch (CouchbaseLiteException e) {
                            return false;
                        }
                        return true;
                    }
                });
                // Runs whatever the transaction returned, pushing the resolved revisions filtered
                // by this id.
                pushUserDataOnly(userId, dbType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resolveUserConflict(String userId) {
        resolveConflict(userId, DbType.USER);
    }

    public void resolveWorkoutConflict(String userId) {
        resolveConflict(userId, DbType.WORKOUT);
    }

    /**
     * The first revision is always taken, and a later one replaces it only when its updated_at
     * sorts strictly after the current best. Example: timestamps "b", "c", "c" pick the second
     * revision, because a tie keeps the earlier one.
     */
    private Map<String, Object> mergeRevisions(List<SavedRevision> conflicts) {
        // Returns the properties of the revision with the latest updated_at timestamp

        Map<String, Object> result = new HashMap<>();

        String latestTimestamp = null;
        for (int i = 0; i < conflicts.size(); ++i) {
            SavedRevision sourceRev = conflicts.get(i);

            String timestamp = (String) sourceRev.getProperty(ApplicationFLS.UPDATED_AT);
            if (latestTimestamp == null || timestamp.compareTo(latestTimestamp) > 0) {
                latestTimestamp = timestamp;
                result = sourceRev.getProperties();
            }
        }

        return result;
    }

    /**
     * Reads the profile through getUserDocument, so it pulls and resolves first. A missing
     * experiencePoints counts as 0, so 0 plus 50 points stores 50. The new total and updated_at
     * are saved and pushed for this user only. The new total is returned even when the update
     * throws.
     */
    public Integer addExperiencePointsToDB(final Integer points, final String userId) {
        Document userProfile = getUserDocument(userId);

        Integer oldExp = (Integer) userProfile.getProperty("experiencePoints");
        if (oldExp == null) {
            oldExp = 0;
        }

        final Integer newExp = oldExp + points;
        try {
            userProfile.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("experiencePoints", newExp);
                    properties.put(ApplicationFLS.UPDATED_AT, Common.getCurrentTime());
                    newRevision.setUserProperties(properties);

                    return true;
                }
            });

            pushUserDataOnly(userId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        Log.i("Experience points", "Successfully updated data for userId: " + userId);
        // The level check shows its toast directly, so this method must run on a thread with a
        // Looper, such as the main thread.
        checkIfNewLevelIsAchieved(oldExp, newExp);
        return newExp;
    }

    /**
     * Both the level boundaries and the level number come from UserFragment's static helpers; a
     * toast appears only when a boundary was crossed.
     */
    private void checkIfNewLevelIsAchieved(Integer oldExp, Integer newExp) {
        boolean newLevelReached = UserFragment.isNextLevelAchieved(oldExp, newExp);
        Integer newLevel = UserFragment.calculateExperienceLevel(newExp);

        if (newLevelReached) {
            Toast.makeText(getApplicationContext(), "New level " + newLevel + " reached!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The increase variants add scores to the stored value, and the set variants replace it. The
     * comment variants also pass a value to be recorded in the achievement's comment string.
     */
    public void increaseAchievement(AchievementType achievementType, Integer scores, String userId) {
        updateAchievements(achievementType, scores, userId, null, true);
    }

    public void increaseAchievement(AchievementType achievementType, Integer scores, String comment, String userId) {
        updateAchievements(achievementType, scores, userId, comment, true);
    }

    public void setAchievement(AchievementType achievementType, Integer scores, String userId) {
        updateAchievements(achievementType, scores, userId, null, false);
    }

    public void setAchievement(AchievementType achievementType, Integer scores, String comment, String userId) {
        updateAchievements(achievementType, scores, userId, comment, false);
    }

    /**
     * Loads the user's score list, which triggers a pull, and finds the entry whose id equals the
     * type's value. With a comment, a non-RECORD type whose value is already listed returns
     * without saving. A RECORD type always continues, and the comment is updated even when the
     * score is not. A new entry starts at level 0 with the comment "value,1".
     */
    private void updateAchievements(AchievementType achievementType, Integer scores, String userId, String comment, boolean addToScores) {
        List<AchievementScore> currentUserAchievementScores = pullAchievementScoresFromDB(userId);

        AchievementScore currentAchievementScore = null;
        Boolean scoreBigEnough = true;

        for (AchievementScore achievementScore : currentUserAchievementScores) {
            if (achievementScore.getId() == achievementType.getValue()) {
                currentAchievementScore = achievementScore;

                if (comment != null) {
                    Pair<Boolean, String> result = achievementUnlockedWithComment(achievementType, comment, achievementScore.getComment());
                    scoreBigEnough = result.first;


                    if (!scoreBigEnough && achievementType != AchievementType.RECORD) {
                        return;
                    }

                    comment = result.second;
                } else if (achievementType.equals(AchievementType.BODY_FAT_WOMEN) || achievementType.equals(AchievementType.BODY_FAT_MEN)) {
                    if (achievementScore.getScores() >= scores) {
                        return;
                    }
                }

                // scoreBigEnough stays true unless the comment check said otherwise, which by this
                // point happens only for RECORD.
                if (scoreBigEnough) {
                    if (addToScores) {
                        achievementScore.setScores(scores + achievementScore.getScores());
                    } else {
                        achievementScore.setScores(scores);
                    }
                }

                achievementScore.setComment(comment);
                break;
            }
        }

        // If we need to add new record
        if (currentAchievementScore == null) {
            if (comment != null) {
                comment = getNewRecordComment(comment, 1);
            }
            currentAchievementScore = new AchievementScore(achievementType.getValue(), 0, scores, false, comment);
            currentUserAchievementScores.add(currentAchievementScore);
        }

        // Check if this achievement is unlocked or not
        checkIfAchievementIsUnlocked(currentAchievementScore);

        // The whole list is written back as the achievements property, which replaces any stored
        // list.
        saveAchievementsToDB(currentUserAchievementScores, userId);

        updateAchievements = true;
    }

    /**
     * RECORD uses semicolon-separated "value,count" records and is delegated to
     * checkIfUnlockedAndMergeComment. Any other type counts as unlocked only when the value is not
     * yet in its comma-separated list, and only then is the value appended. Example: comment
     * "squat,1" with value "bench" gives (true, "squat,1,bench").
     */
    private Pair<Boolean, String> achievementUnlockedWithComment(AchievementType achievementType, String value, String achievementComment) {
        String separator;

        if (achievementType.equals(AchievementType.RECORD)) {
            separator = SEMICOLON;
        } else {
            separator = COMMA;
        }

        if (achievementType.equals(AchievementType.RECORD)) {
            return checkIfUnlockedAndMergeComment(value, achievementComment);
        } else {
            boolean unlocked = !checkIfValueIsContained(value, achievementComment, separator);
            String comment = achievementComment;

            if (unlocked) {
                comment = mergeComments(value, achievementComment, separator);
            }

            return new Pair<>(unlocked, comment);
        }
    }

    /**
     * Records look like "value,count;value,count", and each record must hold a comma and an
     * integer, or split and parseInt throw. The result is unlocked only when the value's new count
     * exceeds every stored count. Example: "100,2;80,1" with "80" gives (false, "100,2;80,2");
     * with "100" it gives (true, "100,3;80,1"); with "90" it gives (false, "100,2;80,1;90,1").
     */
    private Pair<Boolean, String> checkIfUnlockedAndMergeComment(String value, String achievementComment) {
        boolean unlocked = true;

        String comment = achievementComment;
        Integer count = 1;

        if (achievementComment == null || achievementComment.equals("")) {
            comment = getNewRecordComment(value, count);
            return new Pair<>(unlocked, comment);
        } else {
            String[] allRecords;

            if (achievementComment.contains(SEMICOLON)) {
                allRecords = achievementComment.split(SEMICOLON);
            } else {
                allRecords = new String[]{achievementComment};
            }

            Integer maxNumberOfTimes = 0;
            Integer currentNumberOfTimes = 0;
            for (int i = 0; i < allRecords.length; i++) {
                String record = allRecords[i];
                String[] partialResult = record.split(COMMA);
                String valueStringValue = partialResult[0];
                Integer times = Integer.parseInt(partialResult[1]);

                if (times > maxNumberOfTimes) {
                    maxNumberOfTimes = times;
                }

                if (valueStringValue.equals(value)) {
                    currentNumberOfTimes = times + 1;
                    allRecords[i] = getNewRecordComment(valueStringValue, currentNumberOfTimes);
                    comment = TextUtils.join(SEMICOLON, allRecords);
                }
            }

            // maxNumberOfTimes includes the matched record's old count, so raising the current
            // leader by one unlocks, while a tie or a smaller count does not.
            if (maxNumberOfTimes < currentNumberOfTimes) {
                return new Pair<>(unlocked, comment);
            } else if (currentNumberOfTimes > 0) {
                return new Pair<>(false, comment);
            } else {
                // A value not yet recorded is appended with count 1 but never unlocks on its first
                // appearance, unless the comment was empty.
                String newRecordComment = getNewRecordComment(value, count);
                return new Pair<>(false, comment + SEMICOLON + newRecordComment);
            }
        }
    }

    /**
     * Appends the value after the separator; a null or empty comment yields the value alone, such
     * as "bench".
     */
    private String mergeComments(String value, String achievementComment, String separator) {
        String newValue = value;

        if (achievementComment != null && !achievementComment.equals("")) {
            newValue = achievementComment + separator + newValue;
        }

        return newValue;
    }

    /**
     * Builds a "value,count" record; for example, ("80", 1) gives "80,1".
     */
    private String getNewRecordComment(String value, Integer count) {
        return value + COMMA + count;
    }

    /**
     * Returns false for a null or empty comment, and true when the comment equals the new value as
     * a whole. Otherwise the loop checks the split pieces only when the separator is COMMA, so
     * with SEMICOLON only the whole-comment equality can match.
     */
    private boolean checkIfValueIsContained(String newValue, String achievementComment, String separator) {
        boolean unlocked = false;

        if (achievementComment == null || achievementComment.equals("")) {
            return false;
        }

        if (achievementComment.equals(newValue)) {
            return true;
        }

        String[] values = achievementComment.split(separator);
        for (String value : values) {
            if (separator.equals(COMMA)) {
                if (newValue.equals(value)) {
                    unlocked = true;
                    break;
                }
            }
        }

        return unlocked;
    }

    /**
     * Looks up the definition for the score's id and current level in AchievementFragment's static
     * map. Nothing happens while that map is empty. The level is not changed here, and the same
     * object is returned.
     */
    private AchievementScore checkIfAchievementIsUnlocked(AchievementScore achievementScore) {
        Map<AchievementKey, Achievement> achievementMap = AchievementFragment.allAchievementMap;
        if (!achievementMap.isEmpty()) {
            Achievement achievement = achievementMap.get(new AchievementKey(achievementScore.getId(), achievementScore.getLevel()));

            // Check if the score contains points that are more than achieved for unlocking next level of current achievement
            if (achievement != null && achievementScore.getScores() >= achievement.getNextLevelScores()) {
                String message = "Achievement '" + achievement.getName() + "' unlocked!";
                // Callers run on worker threads too (LoadingActivityTwo, the statistics AsyncTask), which cannot toast.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
            }
        }

        return achievementScore;
    }

    /**
     * Reads the achievements property from a freshly pulled profile. The stored JSON arrives as
     * plain maps and lists, so Gson serialises it and parses it back into AchievementScore
     * objects. A missing property yields a new empty list, which callers may add to.
     */
    public List<AchievementScore> pullAchievementScoresFromDB(final String userId) {
        Document userDocument = getUserDocument(userId);

        Map<String, Object> userProperties = userDocument.getProperties();
        Object achievementProperties = userProperties.get("achievements");

        if (achievementProperties == null) {
            return new ArrayList<>();
        }

        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(achievementProperties, List.class);

        return gson.fromJson(json, new TypeToken<List<AchievementScore>>() {
        }.getType());
    }

    /**
     * Fetches the profile again, which means another blocking pull, then replaces the achievements
     * list, stamps updated_at and pushes only this user's profile document.
     */
    public void saveAchievementsToDB(final List<AchievementScore> achievementScores, final String userId) {
        Document userProfile = getUserDocument(userId);

        try {
            userProfile.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("achievements", achievementScores);
                    properties.put(ApplicationFLS.UPDATED_AT, Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

            this.pushUserDataOnly(userId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        Log.i("Achievements", "Successfully updated data for userId: " + userId);
    }

    /**
     * Reads the profile directly, without a pull. A weight stored as an empty or missing string
     * counts as 0.0, while non-numeric text makes parseDouble throw.
     */
    public void updateStatisticsData(final String selectedExercises, final boolean isUndo, final String userId) {
        final Document doc = getUserDatabaseInstance().getDocument(userId);
        String oldStatisticsString = (String) doc.getProperty("statisticsData");
        Boolean recalculateStatistics = (Boolean) doc.getProperty("statisticsRecalculate");

        String userWeightString = (String) doc.getProperty("weight");
        Double userWeight;
        if (userWeightString != null && !userWeightString.equals("")) {
            userWeight = Double.parseDouble(userWeightString);
        } else {
            userWeight = 0.0;
        }

        // Missing statistics, or a stored statisticsRecalculate of true, trigger a full rebuild on
        // a background thread. Otherwise the workout is added or, when undoing, subtracted in
        // place.
        if (oldStatisticsString == null || (recalculateStatistics != null && recalculateStatistics)) {
            final Double finalUserWeight = userWeight;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    recalculateStatisticsFromBeginning(doc, finalUserWeight, userId);
                }
            });
        } else {
            StatisticsData oldStatistics = StatisticsData.getStatisticsDataFromString(oldStatisticsString);
            StatisticsData newStatisticsData = calculateNewStatisticsData(selectedExercises, oldStatistics, userWeight, isUndo);
            saveNewStatisticsData(doc, newStatisticsData, userId);
        }

        // Set right away, even when the background rebuild is still running.
        updateStatistics = true;

        if (!isUndo) {
            // Experience is granted only for a completed workout, not for an undo, and the amount
            // comes from an integer resource. The Toast is shown directly, so callers must be on
            // the main thread.
            Integer gainedExperiences = getResources().getInteger(R.integer.workoutExperiences);
            experiencePoints = addExperiencePointsToDB(gainedExperiences, userId);
            Toast.makeText(getApplicationContext(), "Training completed! You have gained " + gainedExperiences + " experiences.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the statistics from zero by replaying every completed, non-deleted physical workout
     * of the user, in scheduled-date key order. It then saves the result, which also clears
     * statisticsRecalculate.
     */
    public void recalculateStatisticsFromBeginning(Document doc, Double userWeight, String userId) {
        StatisticsData oldStatistics;

        View workoutsByUserId = getUserWorkoutsView(userId);
        try {
            Query query = workoutsByUserId.createQuery();
            QueryEnumerator result = query.run();

            oldStatistics = new StatisticsData(0, 0, 0, 0, 0.0);
            while (result.hasNext()) {
                QueryRow row = result.next();
                Document finishedWorkout = row.getDocument();

                Boolean isCompleted = (Boolean) finishedWorkout.getProperty("isCompleted");
                Boolean isDeleted = (Boolean) finishedWorkout.getProperty("_deleted");
                if (isCompleted != null && isCompleted && (isDeleted == null || !isDeleted)) {
                    oldStatistics = calculateNewStatisticsData((String) finishedWorkout.getProperty("selectedExercises"), oldStatistics, userWeight, false);
                }
            }

            saveNewStatisticsData(doc, oldStatistics, userId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reps and series change only by positive values. Work is summed from Exercise.getAddedWork,
     * divided by 1000 and rounded to three decimals. Workouts and training time each change by
     * one. Example: exercises of 10 reps × 3 series and 8 reps × 3 series with work 2500 add 18
     * reps, 6 series and 2.5 work.
     */
    private StatisticsData calculateNewStatisticsData(String workoutExercises, StatisticsData oldStatistics, Double userWeight, boolean isUndo) {
        // Calculate the change in reps and series
        Integer totalReps = oldStatistics.getAllReps();
        Integer totalSeries = oldStatistics.getAllSeries();
        Integer totalWorkouts = oldStatistics.getAllWorkouts();
        Integer totalTrainingTime = oldStatistics.getOverallTrainingTime();
        Double totalWork = oldStatistics.getOverallWork();
        Double workoutWork = 0.0;

        List<Exercise> exercises = Exercise.parseExerciseListString(workoutExercises);
        for (Exercise exercise : exercises) {
            Integer exerciseReps = exercise.getReps();
            if (exerciseReps != null && exerciseReps > 0) {
                if (isUndo) {
                    totalReps = totalReps - exerciseReps;
                } else {
                    totalReps = totalReps + exerciseReps;
                }
            }

            Integer exerciseSeries = exercise.getSeries();
            if (exerciseSeries != null && exerciseSeries > 0) {
                if (isUndo) {
                    totalSeries = totalSeries - exerciseSeries;
                } else {
                    totalSeries = totalSeries + exerciseSeries;
                }
            }

            workoutWork += Exercise.getAddedWork(userWeight, exercise);
        }

        if (isUndo) {
            totalWorkouts = totalWorkouts - 1;
            // Training time moves by exactly one unit per workout, the same as the workout count.
            totalTrainingTime = totalTrainingTime - 1;
            totalWork = totalWork - (workoutWork / 1000);
        } else {
            totalWorkouts = totalWorkouts + 1;
            totalTrainingTime = totalTrainingTime + 1;
            totalWork = totalWork + (workoutWork / 1000);
        }

        totalWork = Common.roundTo3DecimalPlaces(totalWork);

        return new StatisticsData(totalReps, totalSeries, totalWorkouts, totalTrainingTime, totalWork);
    }

    /**
     * Saves the serialised statistics with statisticsRecalculate set to false, pushes the profile
     * and resolves conflicts. It then replaces the OVERALL_WORK and REPS achievement scores. Each
     * of those calls loads and saves the profile again.
     */
    private void saveNewStatisticsData(Document doc, StatisticsData newStatistics, final String userId) {
        try {
            final String newStatisticsString = StatisticsData.parseStatisticsDataToString(newStatistics);
            doc.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> userProperties = newRevision.getUserProperties();
                    userProperties.put("statisticsData", newStatisticsString);
                    userProperties.put("statisticsRecalculate", false);
                    userProperties.put(ApplicationFLS.UPDATED_AT, Common.getCurrentTime());
                    newRevision.setUserProperties(userProperties);
                    return true;
                }
            });

            pushUserDataOnly(userId);
            resolveUserConflict(userId);

            // intValue truncates, so an overall work of 12.987 becomes the score 12.
            Integer totalWork = newStatistics.getOverallWork().intValue();
            Integer totalReps = newStatistics.getAllReps();
            setAchievement(AchievementType.OVERALL_WORK, totalWork, null, userId);
            setAchievement(AchievementType.REPS, totalReps, null, userId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads statisticsMentalData from a freshly pulled profile. A missing property or an empty
     * string yields null; otherwise Gson converts the stored map into StatsMentalData.
     */
    public StatsMentalData getMentalStatisticsFromDb(String userId) {
        Document userDocument = getUserDocument(userId);

        Map<String, Object> userProperties = userDocument.getProperties();

        Object statisticsProperty = userProperties.get("statisticsMentalData");

        if (statisticsProperty == null || statisticsProperty.equals("")) {
            return null;
        }

        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(statisticsProperty, Object.class);

        return gson.fromJson(json, new TypeToken<StatsMentalData>() {
        }.getType());
    }

    /**
     * Records a normal, non-undo mental training.
     */
    public void updateMentalStatisticsData(final Double time, final Integer mindfulness, final Integer relaxation, final String userId) {
        updateMentalStatisticsData(time, mindfulness, relaxation, userId, false);
    }

    /**
     * Loads, adjusts and saves the mental statistics, then sets the shared updateStatistics flag.
     */
    public void updateMentalStatisticsData(final Double time, final Integer mindfulness, final Integer relaxation, final String userId, final boolean isUndo) {
        StatsMentalData statsMentalData = getMentalStatisticsFromDb(userId);
        StatsMentalData newStatsMentalData = calculateNewMentalStatisticsData(statsMentalData, time, mindfulness, relaxation, isUndo);
        saveNewMentalStatisticsData(newStatsMentalData, userId);

        updateStatistics = true;
    }

    /**
     * A null record is replaced by a new StatsMentalData with its default totals. Each value is
     * applied only when positive, while the training count always moves by one. Example: time
     * 12.5, mindfulness 3 and relaxation 0 as an undo subtract 12.5 and 3, leave relaxation
     * unchanged and reduce trainings by one.
     */
    private StatsMentalData calculateNewMentalStatisticsData(StatsMentalData statsMentalData, Double time, Integer mindfulness, Integer relaxation, boolean isUndo) {
        if (statsMentalData == null) {
            statsMentalData = new StatsMentalData();
        }

        int multiplier = 1;
        if (isUndo) {
            multiplier = -1;
        }

        Double totalOverallTime = statsMentalData.getOverallTime();
        Integer totalMindfulness = statsMentalData.getAllMindfulness();
        Integer totalRelaxation = statsMentalData.getAllRelaxation();
        Integer totalTrainings = statsMentalData.getAllTrainings();

        if (time > 0) {
            totalOverallTime = totalOverallTime + (time * multiplier);
        }

        if (mindfulness > 0) {
            totalMindfulness = totalMindfulness + (mindfulness * multiplier);
        }

        if (relaxation > 0) {
            totalRelaxation = totalRelaxation + (relaxation * multiplier);
        }

        statsMentalData.setAllTrainings(totalTrainings + (multiplier * 1));

        statsMentalData.setOverallTime(totalOverallTime);
        statsMentalData.setAllMindfulness(totalMindfulness);
        statsMentalData.setAllRelaxation(totalRelaxation);

        return statsMentalData;
    }

    /**
     * Stores the object itself as the property value, stamps updated_at, then pushes the profile
     * and resolves conflicts. getUserDocument pulls again before the update.
     */
    private void saveNewMentalStatisticsData(final StatsMentalData newStatistics, final String userId) {
        try {
            Document userProfile = getUserDocument(userId);

            userProfile.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put("statisticsMentalData", newStatistics);
                    properties.put(ApplicationFLS.UPDATED_AT, Common.getCurrentTime());
                    newRevision.setUserProperties(properties);

                    return true;
                }
            });

            this.pushUserDataOnly(userId);
            resolveUserConflict(userId);

        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the raw alarm resource and stops it after duration milliseconds if it is still
     * playing; for example, 3000 stops it after 3 s. new Handler() binds to the calling thread's
     * Looper, so the caller must have one.
     */
    public void playAlarm(final int duration) {
        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        mp.start();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mp.isPlaying()) {
                    mp.stop();
                }
            }
        }, duration);
    }

    /**
     * Returns the default display's width and height in pixels as reported by Display.getSize. The
     * values follow the current orientation.
     */
    public Pair<Integer, Integer> getScreenSize() {
        WindowManager manager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        Integer width = size.x;
        Integer height = size.y;

        return  new Pair<>(width, height);
    }

    /**
     * True when the given context's screen layout size class is large or xlarge. It uses the
     * passed context's configuration, not the application's.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Units for the user's height; cm is the default held in userHeightUnit.
     */
    public enum HeightUnit {
        cm,
        ft
    }

    /**
     * Units for the user's weight; kg is the default held in userWeightUnit.
     */
    public enum WeightUnit {
        kg,
        lbs
    }
}
