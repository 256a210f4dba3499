/*
 * A form that creates or edits a user profile in the user database, then opens the program
 * chooser. The savedUserId passed in the intent picks the path: null creates a new document,
 * otherwise the existing one is updated. Both paths first run readFields, which copies the form
 * into fields and checks birth date and weight, and then write those fields, push the user's data
 * and store values in the "userData" preferences. On success ProgramActivity starts with the id,
 * the email and a tutorial flag.
 */
package com.fenvilia.FLSSync.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.util.Log;
import com.flurry.android.FlurryAgent;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.util.Common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class UserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null means a new profile; saveNewUserData sets it after creating the document, so a later
     * tap on Save in this same activity updates that document instead of creating another.
     */
    String savedUserId;
    String userName;
    String userSurname;
    String birthDay;
    String birthMonth;
    String birthYear;
    String height;
    String weight;
    String gender;
    /**
     * Taken from the intent and only passed on to ProgramActivity; it is not written to the user
     * document.
     */
    String email;

    Database database;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_input);

        Intent intent = getIntent();
        savedUserId = intent.getStringExtra("savedUserId");
        email = intent.getStringExtra("email");

        Button button = (Button) findViewById(R.id.userDataSave);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        boolean success;
        // The id decides between creating and updating.
        if(savedUserId == null) {
            success = saveNewUserData();
        } else {
            success = updateUserData();
        }

        if(success) {
            // This activity is not finished, so going back returns to the form.
            Intent intent = new Intent(getApplicationContext(), ProgramActivity.class);
            intent.putExtra("savedUserId", savedUserId);
            intent.putExtra("email", email);
            intent.putExtra("tutorialNeeded", true);
            startActivity(intent);
        }
    }

    /**
     * Returns false when validation fails, or when saving throws a CouchbaseLiteException, which is
     * printed; navigation then does not go ahead.
     */
    public boolean saveNewUserData() {
        boolean success = readFields();
        if(! success ) {
            return false;
        }

        Calendar cal = GregorianCalendar.getInstance();
        // The 'Z' is literal text; the formatter uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String createdAt = sdf.format(cal.getTime());

        try {
            final ApplicationFLS application = ((ApplicationFLS) getApplication());
            database = application.getUserDatabaseInstance();
            // createDocument gives a new document with a generated id, and putProperties below
            // saves its first revision.
            Document document = database.createDocument();
            Map<String, Object> props = new HashMap<>();
            props.put("userName", userName);
            props.put("userSurname", userSurname);
            props.put("birthDay", birthDay);
            props.put("birthMonth", birthMonth);
            props.put("birthYear", birthYear);
            props.put("height", height);
            props.put("weight", weight);
            props.put("gender", gender);
            props.put("created_at", createdAt);

            document.putProperties(props);
            // The id must be set before the push, the conflict listener and the preferences write,
            // which all use it.
            this.savedUserId = document.getId();
            application.pushUserDataOnly(savedUserId);
            // When a conflicting revision arrives, the application is asked to resolve conflicts
            // for this user.
            document.addChangeListener(new Document.ChangeListener() {
                @Override
                public void changed(Document.ChangeEvent event) {
                    DocumentChange docChange = event.getChange();
                    String.format("New revision added: %s. Conflict: %s", docChange.getAddedRevision(), docChange.isConflict());
                    if (docChange.isConflict()) {
                        application.resolveUserConflict(savedUserId);
                    }
                }
            });
            // Saves one more revision built from the current one, after the listener is in place.
            document.createRevision().save();

            // Stores the new id under "savedUserId" in the "userData" preferences.
            SharedPreferences preferences = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("savedUserId", savedUserId);
            editor.apply();
            Log.d("CBLite", "Created new user profile for user: " + this.userName + " " + this.userSurname + " with id: %s", this.savedUserId);

        } catch(CouchbaseLiteException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean updateUserData() {

        boolean success = readFields();
        if(! success ) {
            return false;
        }

        final ApplicationFLS application = ((ApplicationFLS) getApplication());
        database = application.getUserDatabaseInstance();
        Document document = database.getDocument(savedUserId);

        try {
            // The updater starts from the current user properties, so keys not listed, such as
            // created_at, are kept and only the listed ones plus updated_at are overwritten.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> props = newRevision.getUserProperties();
                    props.put("userName", userName);
                    props.put("userSurname", userSurname);
                    props.put("birthDay", birthDay);
                    props.put("birthMonth", birthMonth);
                    props.put("birthYear", birthYear);
                    props.put("height", height);
                    props.put("weight", weight);
                    props.put("gender", gender);
                    props.put("updated_at", Common.getCurrentTime());
                    newRevision.setUserProperties(props);
                    return true;
                }
            });
            application.pushUserDataOnly(savedUserId);
            SharedPreferences preferences = getSharedPreferences("userData", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Only the name is written to the preferences on update; the id is already known.
            editor.putString("userName", userName);
            editor.apply();
        } catch(CouchbaseLiteException e) {
            e.printStackTrace();
            return false;
        }
        Log.i("UserActivity", "Successfully updated data for userId: " + savedUserId);

        return true;
    }

    /**
     * Fields are assigned as they are read, so on a failed check the values read before it stay in
     * the fields; a missing date stops before height and weight are read.
     */
    private boolean readFields() {
        EditText nameEditText = (EditText) findViewById(R.id.userName);
        this.userName = nameEditText.getText().toString();

        EditText surnameEditText = (EditText) findViewById(R.id.userSurname);
        this.userSurname = surnameEditText.getText().toString();

        // TODO: do some validation of date entries
        EditText dayEditText = (EditText) findViewById(R.id.userDay);
        this.birthDay = dayEditText.getText().toString();

        EditText monthEditText = (EditText) findViewById(R.id.userMonth);
        this.birthMonth = monthEditText.getText().toString();

        EditText yearEditText = (EditText) findViewById(R.id.userYear);
        this.birthYear = yearEditText.getText().toString();
        // Only the date parts are required here; name, surname and height may be empty, and the
        // date values are not checked for range.
        if(birthDay == null || birthDay.equals("") || birthMonth == null || birthMonth.equals("") || birthYear == null ||
                birthYear.equals("")) {
            Toast.makeText(getApplicationContext(), "Please input your date of birth.", Toast.LENGTH_LONG).show();
            return false;

        }

        EditText heightEditText = (EditText) findViewById(R.id.userHeight);
        this.height = heightEditText.getText().toString();

        EditText weightEditText = (EditText) findViewById(R.id.userWeight);
        this.weight = weightEditText.getText().toString();
        // Weight is required but not checked as a number here.
        if(weight == null || weight.equals("")) {
            Toast.makeText(getApplicationContext(), "Please input your weight.", Toast.LENGTH_LONG).show();
            return false;
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGender);
        // Any selection other than male, including no selection at all, yields "F".
        final int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.male) {
            this.gender = "M";
        } else {
            this.gender = "F";
        }

        return true;
    }

}
