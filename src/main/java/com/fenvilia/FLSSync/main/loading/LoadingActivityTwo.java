/*
 * Shows a second splash screen, waits two seconds on a background thread, then reads the saved
 * "userData" preferences to pick the next screen. If the terms are unconfirmed, the disclaimer
 * opens. A remembered non-admin user with a stored id goes to the tabs, program choice or user
 * screen, and a login achievement is counted. Every other case goes to login. The chosen screen is
 * started and this one finishes.
 */
package com.fenvilia.FLSSync.main.loading;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.UserActivity;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.main.login.DisclaimerActivity;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;

public class LoadingActivityTwo extends AppCompatActivity{
    ApplicationFLS application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen2);

        // Kept in a field so the background thread can record the login achievement.
        application = (ApplicationFLS) getApplication();

        Thread background = new Thread() {
            public void run() {
                try {

                    super.run();
                    sleep(2000);
                }
                catch (Exception e) {
                    // an interrupted wait still continues to the next screen
                } finally {
                    String userName;
                    String email;
                    String savedUserId;
                    Intent intent;

                    // Each read falls back to a default when its key is absent. A fresh install
                    // therefore has no confirmed terms and is sent to the disclaimer first.
                    SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
                    Boolean isRememberMe = userData.getBoolean("isRememberMe", false);
                    Boolean isAdmin = userData.getBoolean("isAdmin", false);
                    savedUserId  = userData.getString("savedUserId", "");
                    email = userData.getString("email", "");
                    userName = userData.getString("userName", "");
                    Boolean isProgramSelected = userData.getBoolean("isProgramSelected", false);
                    Boolean hasConfirmedTerms = userData.getBoolean("disclaimerConfirmed", false);

                    if (!hasConfirmedTerms) {
                        intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
                    } else if(!isAdmin && isRememberMe && savedUserId != null && !savedUserId.equals("")) {
                        if(userName != null && !userName.equals("")) {
                            // Example: with a stored id and name but no program chosen yet,
                            // program selection opens with the tutorial flag set.
                            if(isProgramSelected != null && isProgramSelected){
                                intent = new Intent(getApplicationContext(), TabActivity.class);
                            }
                            else {
                                intent = new Intent(getApplicationContext(), ProgramActivity.class);
                                intent.putExtra("tutorialNeeded", true);
                            }
                        }
                        else{
                            // A stored id with an empty user name opens the user screen.
                            intent = new Intent(getApplicationContext(), UserActivity.class);
                        }

                        // All three remembered-user targets receive the id and email as extras.
                        intent.putExtra("savedUserId", savedUserId);
                        intent.putExtra("email", email);
                        application.increaseAchievement(AchievementType.LOGIN, 1, savedUserId);
                    }
                    else{
                        intent = new Intent(LoadingActivityTwo.this, LoginActivity.class);
                    }

                    startActivity(intent);
                    finish();
                }
            }
        };
        background.start();
    }
}
