/*
 * Collects a new user's name, surname and email and hands them back to the calling activity as a
 * result, without storing them itself. Save requires a non-empty email while name and surname may
 * be left empty; Cancel returns RESULT_CANCELED. Analytics sessions are opened and closed in
 * onStart and onStop.
 */
package com.fenvilia.FLSSync.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.fenvilia.FLSSync.R;

public class NewUserActivity extends AppCompatActivity {

    EditText userName;
    EditText userSurname;
    EditText userEmail;

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so it spans the time the
        // screen is visible.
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
        setContentView(R.layout.new_user);

        userName = (EditText) findViewById(R.id.newUserName);
        userSurname = (EditText) findViewById(R.id.newUserSurname);
        userEmail = (EditText) findViewById(R.id.newUserEmail);

        Button newUserDataSave = (Button) findViewById(R.id.newUserDataSave);
        Button newUserDataCancel = (Button) findViewById(R.id.newUserDataCancel);

        newUserDataSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email is the only field checked; name and surname may be returned as empty
                // strings.
                if(userEmail.getText() != null && !userEmail.getText().toString().equals("")) {
                    Intent intent = new Intent();
                    // The caller reads the values back under these three extra keys.
                    intent.putExtra("userName", userName.getText().toString());
                    intent.putExtra("userSurname", userSurname.getText().toString());
                    intent.putExtra("userEmail", userEmail.getText().toString());
                    // finish returns control to the caller, which receives RESULT_OK together with
                    // these extras.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The screen stays open so the user can enter an email and tap Save again.
                    Toast.makeText(getApplicationContext(), "Please input email.", Toast.LENGTH_LONG).show();
                }

            }
        });

        newUserDataCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The result intent carries no extras.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

}
