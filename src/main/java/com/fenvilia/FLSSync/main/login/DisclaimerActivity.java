/*
 * Shows the terms screen and requires the agreement box to be ticked before going on. Confirming
 * stores a flag in the "userData" preferences, which the loading screen checks on each launch. It
 * then opens login marked as a first login and finishes; an unticked box only shows a toast.
 */
package com.fenvilia.FLSSync.main.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.R;

public class DisclaimerActivity extends AppCompatActivity {
    TextView privacyPolicyText;
    CheckBox disclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_layout);

        disclaimer = findViewById(R.id.disclaimer);
        Button confirmTerms = findViewById(R.id.confirmTerms);
        privacyPolicyText = findViewById(R.id.personalDataText);
        // Lets links inside the privacy text be tapped and opened.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        confirmTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (disclaimer.isChecked()) {
                    saveUserDisclaimer();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("isFirstLogin", true);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "You must agree with the terms to continue.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so later
     * reads in this process already see the flag.
     */
    public void saveUserDisclaimer() {
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences.Editor userDataEditor = userData.edit();
        userDataEditor.putBoolean("disclaimerConfirmed", true);
        userDataEditor.apply();
    }
}
