/*
 * Registers a new account from an email and password form, first checking connectivity and that
 * neither field is empty. A valid click starts ProcessSignUp, whose onPreExecute copies the fields
 * into the activity's email and password fields and shows a progress dialog. Its doInBackground
 * then calls saveNewUserData, which hashes the password with a fresh salt, writes a user document
 * keyed by the email, records the id in preferences and pushes it. onPostExecute reads the
 * returned SignUpResult and either shows an alert or opens LoginActivity with the email.
 */
package com.fenvilia.FLSSync.main.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Status;
import com.couchbase.lite.util.Log;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.util.DbType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity {

    ApplicationFLS application;
    EditText emailField;
    EditText passwordField;
    Button signUp;
    /**
     * Written by the click handler and onPreExecute, then read on the background thread by
     * doInBackground, so these fields carry the form values between the two threads.
     */
    String email;
    String password;
    /**
     * Holds the document id from the last successful save; since the document is fetched by email,
     * it equals the email.
     */
    String savedUserId;
    Database database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_up_layout);

        application = (ApplicationFLS) getApplication();

        signUp = findViewById(R.id.signUp);
        emailField = findViewById(R.id.userNameText);
        passwordField = findViewById(R.id.password);

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked before any field validation, so an offline user sees
                // only the connection alert.
                if (!application.checkInternetConnection()) {
                    showAlertMessage(getResources().getString(R.string.connectionError));
                } else {
                    email = emailField.getText().toString();
                    // Stop if email or password is empty
                    if (email.equals("") || passwordField.getText().toString().equals("")) {
                        // Reached only when at least one field is empty, and the three branches
                        // pick the matching message: email "a@b" with an empty password gives
                        // missingPassword, an empty email with a password gives missingEmail, and
                        // both empty give missingEmailPassword.
                        if (passwordField.getText().toString().equals("") && !email.equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.missingPassword), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        } else if (emailField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.missingEmail), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        } else if (passwordField.getText().toString().equals("") && emailField.getText().toString().equals("")){
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.missingEmailPassword), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    } else {

                        // Password is not read here; the task's onPreExecute reads it on the UI
                        // thread before doInBackground needs it.
                        new ProcessSignUp().execute();

                    }
                }
            }
        });
    }

    private void showAlertMessage(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.signUpFailed));

        alert.setMessage(message);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Runs on the AsyncTask worker thread and returns a SignUpResult whose userId is set on
     * success, while a failed write leaves message holding the error text.
     */
    private SignUpResult saveNewUserData(final String email, final String password) {

        String errorMessage = null;

        // The quoted 'T' and 'Z' are literal characters, so the timestamp is formatted from the
        // device calendar with millisecond precision.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar cal = GregorianCalendar.getInstance();
        String strDate = sdf.format(cal.getTime());


        // A new salt is made for each sign-up and stored beside the hash under "key".
        String key = SecurePasswordProvider.getSalt(30);
        String securedPassword = SecurePasswordProvider.generateSecurePassword(password, key);

        try {

            Map<String, Object> newUserData = new HashMap<String, Object>();
            newUserData.put("email", email);
            newUserData.put("password", securedPassword);
            newUserData.put("key", key);
            newUserData.put("created_at", strDate);
            newUserData.put("anyLogin", false);

            // Pull user
            ApplicationFLS flsApplication = (ApplicationFLS) getApplication();
            // The user's data is pulled before the local user database is opened and written.
            flsApplication.pullData(DbType.USER, email, false);

            database = flsApplication.getUserDatabaseInstance();

            // Using the email as the document id makes one document per email address.
            Document document = database.getDocument(email);

            // Couchbase Lite rejects putProperties without a _rev on a document that already has a
            // revision, and that CONFLICT is caught below.
            document.putProperties(newUserData);
            savedUserId = document.getId();

            // The id is kept in the private "userData" preferences under "savedUserId" so it
            // survives the activity.
            SharedPreferences preferences = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("savedUserId", savedUserId);
            editor.apply();

            Log.d("CBLite", "Created new user profile for user: " + email + " with id: %s", savedUserId);

            // Only after the local write succeeds is the user document pushed, since any exception
            // above skips this line.
            flsApplication.pushUserDataOnly(savedUserId);

        } catch (CouchbaseLiteException e) {
            com.fenvilia.FLSSync.util.Log.e("SignUp", e.getMessage());

            // A CONFLICT means a document for this email already exists, so it is reported as an
            // existing user; other codes pass the library message through.
            if (e.getCBLStatus().getCode() == Status.CONFLICT) {
                errorMessage = "User already exists.";
            } else {
                errorMessage = e.getMessage();
            }
        }

        return new SignUpResult(savedUserId, errorMessage);
    }

    /**
     * Raw AsyncTask, so doInBackground takes Object[] and onPostExecute receives an Object that is
     * cast back to SignUpResult.
     */
    private class ProcessSignUp extends AsyncTask {
        private ProgressDialog pDialog;

        @Override
        protected SignUpResult doInBackground(Object[] params) {
            return saveNewUserData(email, password);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emailField = findViewById(R.id.userNameText);
            passwordField = findViewById(R.id.password);
            email = emailField.getText().toString();
            // Read here on the UI thread because doInBackground must not touch views.
            password = passwordField.getText().toString();

            pDialog = new ProgressDialog(SignUpActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            SignUpResult res = (SignUpResult) result;
            String userId = res.userId;

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

            // For both cases we close the dialog
            pDialog.dismiss();

            // A null or empty userId is treated as failure and shows res.message in the alert.
            if (userId == null || userId.equals("")) {
                // We print the DialogBox with the error
                showAlertMessage(res.message);
            }else{
                // We continue to Login
                intent.putExtra("email", email);
                // The email extra lets LoginActivity prefill the address, and finish removes this
                // screen so back does not return to it.
                setResult(RESULT_OK, intent);

                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Carries the outcome from the worker thread to onPostExecute: userId for success, message for
     * the error text.
     */
    private class SignUpResult {
        String userId;
        String message;

        public SignUpResult(String userId, String message) {
            this.userId = userId;
            this.message = message;
        }
    }
}
