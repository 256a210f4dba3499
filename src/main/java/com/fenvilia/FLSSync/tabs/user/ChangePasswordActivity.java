/*
 * Lets the user change their password by checking the typed old password against a stored hash and
 * salt. The hash and salt arrive as the "password" and "key" intent extras. On confirm,
 * SecurePasswordProvider.verifyUserPassword decides the outcome. A mismatch shows a toast and
 * keeps the screen open. A match returns the typed new password, unhashed, under "newPassword"
 * with RESULT_OK, and UserFragment hashes and stores it when it receives the result. Cancel
 * returns RESULT_CANCELED.
 */
package com.fenvilia.FLSSync.tabs.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;

public class ChangePasswordActivity extends Activity
{

    EditText oldPassword;
    EditText newPassword;
    /**
     * Stored password hash and its salt, copied from the launching intent; getStringExtra gives
     * null for either extra when it is absent.
     */
    String correctPassword;
    String oldKey;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        oldPassword = (EditText) findViewById(R.id.oldPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);

        Intent intent = getIntent();

        correctPassword = intent.getStringExtra("password");
        oldKey = intent.getStringExtra("key");

        Button changePasswordConfirm = (Button) findViewById(R.id.changePasswordConfirm);
        Button changePasswordCancel = (Button) findViewById(R.id.changePasswordCancel);

        changePasswordConfirm.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Read at click time, so the check uses whatever text the fields hold when the
                // button is pressed.
                String typedOldPassword = oldPassword.getText().toString();
                String typedNewPassword = newPassword.getText().toString();

                if (!SecurePasswordProvider.verifyUserPassword(typedOldPassword, correctPassword, oldKey))
                {
                    Toast.makeText(getApplicationContext(), "Old password is incorrect", Toast.LENGTH_SHORT).show();
                }
                else
                {

                    Intent data = new Intent();

                    // The password travels in plain form because the receiver generates the new
                    // salt and hash.
                    data.putExtra("newPassword", typedNewPassword);

                    setResult(RESULT_OK, data); // set result code and bundle data for response

                    finish(); // closes the activity, pass data to parent

                }

            }
        });

        changePasswordCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // just finish this activity without a new password
                Intent data = new Intent();

                // The receiving fragment acts only on RESULT_OK, so this result leaves the stored
                // password untouched.
                setResult(Activity.RESULT_CANCELED, data); // set result code and bundle data for response

                finish(); // closes the activity, pass data to parent
            }
        });

    }

}
