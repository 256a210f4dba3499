/*
 * Runs the sign-in screen and the forgotten-password request. When remember-me was set, the email
 * and password are prefilled from the "userData" preferences. ProcessLogin reads the fields on the
 * UI thread, and checkUserLoginData then pulls the user database, finds the user document by email
 * and verifies the password hash in the background. On success the preferences are rewritten, a
 * login achievement is counted and one of four screens is opened; on failure a dialog shows the
 * reason. Fields such as email, savedUserId, key and securedPassword carry state between these
 * steps and threads.
 */
package com.fenvilia.FLSSync.main.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.AdminActivity;
import com.fenvilia.FLSSync.main.UserActivity;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.training.mental.MentalTrainingFragment;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;
import com.fenvilia.FLSSync.util.DbType;
import com.fenvilia.FLSSync.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Gives access to the user database, its email view, sync (pull and push) and achievement
     * counting.
     */
    ApplicationFLS application;

    /**
     * Reassigned from the application by several methods before use, so it never holds a different
     * database than getUserDatabaseInstance returns at that moment.
     */
    Database database;

    /**
     * Starts as the "email" extra, then is overwritten by each task's onPreExecute with the text
     * typed in the email field.
     */
    String email;

    String inputPassword;

    /**
     * Assigned only by saveUserData with the reset password's hash; ProcessLogin copies whatever
     * it holds into the preferences when remember-me is ticked.
     */
    String securedPassword;

    String userName;

    /**
     * The salt paired with securedPassword; it is set and persisted together with it.
     */
    String key;

    /**
     * Starts from the "isFirstLogin" extra and is then replaced in checkUserLoginData by the
     * negation of the document's anyLogin flag.
     */
    Boolean firstLogin;

    /**
     * Document id used for every update and push; first read from preferences, then replaced by
     * the id of the document found for the email.
     */
    String savedUserId;

    Button login;

    Button signUp;

    EditText emailField;

    EditText passwordField;

    CheckBox rememberMe;

    /**
     * Filled only when remember-me was on at creation; findUserDocument compares it to the email
     * to use the saved id directly.
     */
    String savedEmail;

    String savedPassword;

    /**
     * Taken from the document on login, with null read as false; it decides between TabActivity
     * and ProgramActivity.
     */
    Boolean isProgramSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        application = (ApplicationFLS) getApplication();
        Intent intent = getIntent();
        // Missing extras give false and null, so a plain launch shows an empty email field unless
        // remember-me applies.
        firstLogin = intent.getBooleanExtra("isFirstLogin", false);
        email = intent.getStringExtra("email");
        SharedPreferences sharedPref = getSharedPreferences("userData", Context.MODE_PRIVATE);
        savedUserId = sharedPref.getString("savedUserId", "");
        isProgramSelected = sharedPref.getBoolean("isProgramSelected", false);
        Boolean isRemember = sharedPref.getBoolean("isRememberMe", false);
        login = (Button) findViewById(R.id.loginButton);
        emailField = (EditText) findViewById(R.id.loginUserNameText);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        rememberMe = (CheckBox) findViewById(R.id.rememberMe);
        // The stored password string is placed into the field unchanged, and the checkbox is
        // ticked so the next successful login keeps the stored values.
        if (isRemember) {
            savedEmail = sharedPref.getString("email", "");
            savedPassword = sharedPref.getString("password", "");
            if (savedEmail != null && !savedEmail.equals(""))  {
                emailField.setText(savedEmail);
            }
            if (savedPassword != null && !savedPassword.equals("")) {
                passwordField.setText(savedPassword);
            }
            rememberMe.setChecked(true);
        } else {
            if (email != null && !email.equals("")) {
                emailField.setText(email);
            } else {
                emailField.setText("");
            }
        }

        TextView forgotPasswordTextView = (TextView) findViewById(R.id.forgotPassword);
        // Adds the underline bit to the existing paint flags so that other flags stay set.
        forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops here with a toast. Otherwise the document is looked up on
                // this thread, including the pull and up to about two seconds of query retries,
                // before the mail task starts.
                try {
                    Editable editable = emailField.getText();
                    if (editable == null || editable.toString().equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.missingEmail), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        return;
                    }
                    Document sharedUserDoc = findUserDocument(editable.toString());
                    if (sharedUserDoc == null) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginUserNotFound), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        return;
                    }
                    // Set before the task runs because saveUserData, called from the task, writes
                    // the new hash to the document with this id.
                    savedUserId = sharedUserDoc.getId();
                    new SendEmailAsyncTask().execute();
                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage(), e);
                }
            }
        });

        signUp = (Button)findViewById(R.id.signUpButton);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sIntent = new Intent(v.getContext(), SignUpActivity.class);
                // Request code 0 is the one onActivityResult checks to prefill the new account's
                // email.
                startActivityForResult(sIntent, 0);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty to log in. Otherwise the toast names what is
                // missing: a filled email means the password is missing, a filled password means
                // the email is missing, and when both are empty it asks for both.
                if (!emailField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                    new ProcessLogin().execute();
                } else {
                    if (!emailField.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.missingPassword), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else if (!passwordField.getText().toString().equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.missingEmail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.missingEmailPassword), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful sign-up (code 0, RESULT_OK) changes the form. The new email is filled
        // in and the password cleared, and remember-me is unticked so the old saved credentials
        // are not reused.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String email = data.getStringExtra("email");
                emailField.setText(email);
                passwordField.setText("");
                rememberMe.setChecked(false);
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.signUpSuccess), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Pulls the user's data, resolves conflicts, then returns the document for the email. With
     * remember-me on and the email equal to savedEmail, the saved id is used without a query.
     * Otherwise the email view is queried with the email as its only key. When several rows match,
     * the first is returned. When none appears after the retries, or any exception occurs in the
     * query, the result is null.
     */
    public Document findUserDocument(String email) {
        SharedPreferences sharedPref = getSharedPreferences("userData", Context.MODE_PRIVATE);
        Boolean isRemember = sharedPref.getBoolean("isRememberMe", false);
        application.pullData(DbType.USER, email, false);
        database = application.getUserDatabaseInstance();
        application.resolveUserConflict(email);
        if (isRemember && savedUserId != null && !savedUserId.equals("") && savedEmail.equals(email)) {
            return database.getDocument(savedUserId);
        }
        try {
            QueryEnumerator result;
            int rowsCount;
            Query query = application.getUserEmailsView().createQuery();
            List<Object> keys = new ArrayList<Object>();
            keys.add(email);
            query.setKeys(keys);
            result = query.run();
            rowsCount = result.getCount();
            if (rowsCount == 0) {
                // retry briefly until the query returns a row
                for (int i = 0; i < 200; i++) {
                    result = query.run();
                    rowsCount = result.getCount();
                    if (rowsCount > 0) {
                        break;
                    }
                    Thread.sleep(10);
                }
                if (rowsCount == 0) {
                    return null;
                }
            }
            QueryRow row = result.getRow(0);
            return row.getDocument();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the user's password with the hash of newPassword. A new 30-character salt is made,
     * PBKDF2 is applied, and password, key and updated_at are written through a DocumentUpdater
     * before only this user's data is pushed. key and securedPassword are set first because the
     * updater reads them when it runs. A CouchbaseLiteException is only printed, so the caller
     * still treats the reset as done.
     */
    public void saveUserData(String newPassword) {
        database = application.getUserDatabaseInstance();
        key = SecurePasswordProvider.getSalt(30);
        securedPassword = SecurePasswordProvider.generateSecurePassword(newPassword, key);
        final Document document = database.getDocument(savedUserId);
        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String,Object> properties = newRevision.getUserProperties();
                    properties.put("password", securedPassword);
                    properties.put("key", key);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    // Returning true tells Couchbase Lite to save the revision.
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's background thread and turns every outcome into a LoginResult. Offline
     * login is allowed only with remember-me on. Online it pulls first, and findUserDocument also
     * pulls again, whatever the connection state.
     */
    private LoginResult checkUserLoginData(final String email, String inputPassword) {
        try {
            Document userDoc;
            SharedPreferences sharedPref = getSharedPreferences("userData", Context.MODE_PRIVATE);
            Boolean isRemember = sharedPref.getBoolean("isRememberMe", false);
            boolean hasInternet = application.checkInternetConnection();
            if (!hasInternet && !isRemember) {
                return new LoginResult(false, getResources().getString(R.string.connectionError));
            }
            if (hasInternet) {
                application.pullData(DbType.USER, email, false);
            }

            database = application.getUserDatabaseInstance();
            application.resolveUserConflict(email);
            userDoc = findUserDocument(email);
            if (userDoc == null) {
                return new LoginResult(false, getResources().getString(R.string.loginUserNotFound));
            }
            String doc_email = (String) userDoc.getProperty("email");
            String storedPassword = (String) userDoc.getProperty("password");
            // check, is it old password (not secured yet)
            Boolean passwordVerified = SecurePasswordProvider.verifyUserPassword(inputPassword, storedPassword, (String) userDoc.getProperty("key"));
            // These fields are set before the password result is checked, so they change even when
            // the login then fails.
            savedUserId = userDoc.getId();
            isProgramSelected = (Boolean) userDoc.getProperty("isProgramSelected");
            if (isProgramSelected == null) {
                isProgramSelected = false;
            }
            userName = (String) userDoc.getProperty("userName");
            Boolean anyLogin = (Boolean) userDoc.getProperty("anyLogin");
            if (anyLogin != null && anyLogin) {
                firstLogin = false;
            } else {
                firstLogin = true;
            }
            Boolean statisticsRecalculate = (Boolean) userDoc.getProperty("statisticsRecalculate");
            // Success needs the document's email to equal the typed one exactly, case included, a
            // non-null stored password, and a verified password. Without a stored key,
            // verification compares the typed text itself with the stored value.
            if (doc_email != null && storedPassword != null && doc_email.equals(email) && passwordVerified) {
                if (statisticsRecalculate != null && statisticsRecalculate) {

                    // Weight is stored as a string; missing or empty gives 0.0. A non-numeric
                    // value throws NumberFormatException, which the catch below turns into a
                    // failed login with that exception's message.
                    String weightFromUserDoc = (String) userDoc.getProperty("weight");
                    Double weight = null;
                    if (weightFromUserDoc != null && !weightFromUserDoc.equals("")) {
                        weight = Double.parseDouble(weightFromUserDoc);
                    } else {
                        weight = 0.0;
                    }
                    final Double bodyWeight = weight;

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            application.recalculateStatisticsFromBeginning(userDoc, bodyWeight, savedUserId);
                        }
                    };
                    // AsyncTask.execute(Runnable) queues on the serial executor, so the
                    // recalculation starts only after this login task's background step returns.
                    // It reads savedUserId when it runs, not when it is queued.
                    AsyncTask.execute(thread);
                }

                return new LoginResult(true, getResources().getString(R.string.loginSuccess));
            } else {
                return new LoginResult(false, getResources().getString(R.string.loginIncorrectPassword));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message becomes the dialog text and can be null.
            return new LoginResult(false, e.getMessage());
        }
    }

    /**
     * The parameter and the local application shadow the fields of the same names. It sets
     * anyLogin to true on the document, stamps updated_at, then pushes only this user's data.
     */
    public void saveUserLogin(String savedUserId) {
        ApplicationFLS application = (ApplicationFLS) getApplication();
        database = application.getUserDatabaseInstance();
        final Document document = database.getDocument(savedUserId);
        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String,Object> properties = newRevision.getUserProperties();
                    properties.put("anyLogin", true);
                    properties.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute (UI thread) copies the field text into email and inputPassword before
     * doInBackground reads them. onPostExecute (UI thread) stores the outcome and starts the next
     * screen. Cancelling the progress dialog only hides it; the task keeps running.
     */
    private class ProcessLogin extends AsyncTask {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emailField = (EditText) findViewById(R.id.loginUserNameText);
            passwordField = (EditText) findViewById(R.id.loginPassword);
            email = emailField.getText().toString();
            inputPassword = passwordField.getText().toString();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected LoginResult doInBackground(Object... args) {
            return checkUserLoginData(email, inputPassword);
        }

        @Override
        protected void onPostExecute(Object result) {
            LoginResult loginResult = (LoginResult) result;
            // One fixed address is always rejected here, whatever the check returned, by rewriting
            // the result.
            if (email.equals("info@app.example")) {
                loginResult.isSuccessful = false;
                loginResult.message = "User is not allowed to login!";
            }
            if (loginResult.isSuccessful) {
                SharedPreferences sharedPref = getSharedPreferences("userData", Context.MODE_PRIVATE);
                // Read before it is set to true below, so the document's anyLogin is written only
                // on the first successful login recorded in these preferences.
                Boolean anyLogin = sharedPref.getBoolean("anyLogin", false);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Admin status is an exact match of the typed email against the list.
                boolean isAdmin = ApplicationFLS.ADMIN_EMAIL_LIST.contains(email);
                // With remember-me ticked, the credentials and profile values are stored;
                // otherwise each one is cleared to an empty string or false.
                if (rememberMe.isChecked()) {
                    editor.putBoolean("isRememberMe", true);
                    editor.putString("email", email);
                    editor.putString("password", securedPassword);
                    editor.putString("key", key);
                    editor.putString("userName", userName);
                    editor.putBoolean("isProgramSelected", isProgramSelected);
                } else {
                    editor.putBoolean("isRememberMe", false);
                    editor.putString("email", "");
                    editor.putString("password", "");
                    editor.putString("key", "");
                    editor.putString("userName", "");
                    editor.putBoolean("isProgramSelected", false);
                }
                editor.putBoolean("isAdmin", isAdmin);
                // The user id and anyLogin are stored whether remember-me is ticked or not.
                editor.putString("savedUserId", savedUserId);
                editor.putBoolean("anyLogin", true);
                editor.apply();
                // The calendar's trainings of an earlier user are not this user's.
                MentalTrainingFragment.events.clear();
                pDialog.dismiss();
                application.increaseAchievement(AchievementType.LOGIN, 1, savedUserId); // login achievement
                if (!anyLogin) {
                    saveUserLogin(savedUserId);
                }
                // Admin comes first, then a missing userName sends the user to UserActivity, then
                // a chosen programme opens TabActivity, and otherwise ProgramActivity with the
                // tutorial. For example, a non-admin with a name but no programme reaches
                // ProgramActivity. Each branch calls finish() so Back does not return here.
                if (isAdmin) {
                    Intent intent = new Intent(getApplicationContext(), AdminActivity.class);
                    intent.putExtra("savedUserId", savedUserId);
                    intent.putExtra("email", email);
                    intent.putExtra("adminEmail", email);
                    startActivity(intent);
                    finish();
                    //Changing Activity to admin home
                } else if (userName == null) {
                    Intent intent = new Intent(getApplicationContext(), UserActivity.class);
                    intent.putExtra("savedUserId", savedUserId);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                } else if (isProgramSelected != null && isProgramSelected) {
                    Intent intent = new Intent(getApplicationContext(), TabActivity.class);
                    intent.putExtra("savedUserId", savedUserId);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ProgramActivity.class);
                    intent.putExtra("savedUserId", savedUserId);
                    intent.putExtra("email", email);
                    intent.putExtra("tutorialNeeded", true);
                    startActivity(intent);
                    finish();
                }

            } else {
                pDialog.dismiss();
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getResources().getString(R.string.loginFailed))
                        .setMessage(loginResult.message)
                        .create()
                        .show();
            }
        }
    }

    /**
     * The fields are not final because onPostExecute overwrites them to refuse the fixed address.
     */
    private class LoginResult {

        boolean isSuccessful;

        String message;

        public LoginResult(boolean isSuccessful, String message) {
            this.isSuccessful = isSuccessful;
            this.message = message;
        }
    }

    /**
     * Sends a new random password by mail and, only when the service answers with "true", stores
     * its hash. It relies on savedUserId being set by the click handler before execute.
     */
    class SendEmailAsyncTask extends AsyncTask {

        public SendEmailAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emailField = (EditText) findViewById(R.id.loginUserNameText);
            // email is re-read from the field on the UI thread, since doInBackground puts it into
            // the request.
            email = emailField.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            Boolean result = false;
            HttpURLConnection connection = null;
            try {
                String randomPassword = Common.generateRandomPassword();
                URL url = new URL(ApplicationFLS.EMAIL_APP_ADDR);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Both timeouts are 15000 ms; a timeout throws, is logged, and leaves the result
                // false.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                connection.connect();
                JSONObject cred = new JSONObject();
                cred.put("email", email);
                cred.put("subject", "New password for Feel like superhuman");
                cred.put("message", "Your new password for app Feel like superhuman is: " + randomPassword);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // getBytes uses the platform's default charset, which is UTF-8 on Android and
                // matches the declared content type.
                wr.write(cred.toString().getBytes());
                wr.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = in.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();

                // Any body containing the text "true" anywhere counts as success. saveUserData
                // then runs on this background thread, so the stored hash changes only after the
                // service accepted the mail.
                if (sb.toString().contains("true")) {
                    saveUserData(randomPassword);
                    result = true;
                }

            } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // false unless the response check passed; every exception path returns false.
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a non-null Boolean, so the unboxing cannot fail.
            Boolean res = (Boolean) result;
            if (res) {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordChangeSuccess), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.passwordChangeFailed), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
    }

}
