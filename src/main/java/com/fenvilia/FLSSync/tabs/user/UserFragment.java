/*
 * Shows and edits the signed-in user's profile, experience level and expert rank, all backed by a
 * Couchbase Lite user document. onCreateView resolves the document id from the "userData" shared
 * preferences, copies the document's properties into fields and renders them; those fields then
 * serve as the baseline for change detection. A name, email or surname edit is written when its
 * field loses focus, and all three are written again in onStop, each write followed by
 * application.pushUserDataOnly. Password changes go through ChangePasswordActivity with request
 * code 1 and are hashed here when the result returns. The static level methods map a point total
 * onto a three-tier cost curve that drives the level label and progress bar.
 */
package com.fenvilia.FLSSync.tabs.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.fenvilia.FLSSync.ApplicationFLS;
import com.fenvilia.FLSSync.R;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.mental.MentalGuideActivity;
import com.fenvilia.FLSSync.main.chooseProgram.trainingGuide.physical.TrainingGuideActivity;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementFragment;
import com.fenvilia.FLSSync.tabs.user.venture.VentureActivity;
import com.fenvilia.FLSSync.util.Common;

import java.util.Map;

/**
 * Registers itself as the focus listener of the three profile edit fields, so losing focus
 * triggers saveChanges.
 */
public class UserFragment extends Fragment implements View.OnFocusChangeListener, View.OnKeyListener
{
    /**
     * Property key under which the user document stores the point total.
     */
    public static final String EXPERIENCE_POINTS = "experiencePoints";

    /**
     * Email, stored password hash and its salt, read from the user document; the hash and salt go
     * to ChangePasswordActivity and are replaced after a successful change.
     */
    String email;
    String password;
    String key;

    EditText userNameView;
    EditText userEmailView;
    EditText userSurnameView;
    TextView experienceScore;
    Button experienceLevel;
    TextView expertRankValue;
    TextView expertRankLabel;

    /**
     * Last values read or saved; saveChanges compares the edited text with these to decide whether
     * a write is needed.
     */
    String userName;
    String userSurname;
    String program;
    String goal;
    String experience;
    Integer frequency;
    Boolean isProgramSelected;
    Integer experiencePoints = 0;

    /**
     * Id of the user document as read from preferences; passed to every launched activity and used
     * as the document id for every write.
     */
    public String savedUserId;
    ApplicationFLS application;
    Database database;

    ProgressBar experienceBar;
    View achievementsHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        application = (ApplicationFLS) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        userNameView = (EditText) view.findViewById(R.id.savedUserName);

        userEmailView = (EditText) view.findViewById(R.id.savedUserEmail);

        userSurnameView = (EditText) view.findViewById(R.id.savedUserSurname);

        userNameView.setOnFocusChangeListener(this);
        userEmailView.setOnFocusChangeListener(this);
        userSurnameView.setOnFocusChangeListener(this);

        experienceLevel = (Button) view.findViewById(R.id.experienceLevel);
        experienceScore = (TextView) view.findViewById(R.id.experienceScore);
        expertRankValue = (TextView) view.findViewById(R.id.expertRankValue);
        expertRankLabel = (TextView) view.findViewById(R.id.expertRankLabel);

        final TextView savedProgram = (TextView) view.findViewById(R.id.savedProgram);
        final TextView savedGoal = (TextView) view.findViewById(R.id.savedGoal);
        final TextView savedExperience = (TextView) view.findViewById(R.id.savedExperience);
        final TextView savedFrequency = (TextView) view.findViewById(R.id.savedFrequency);

        final Button confirmBtn = (Button) view.findViewById(R.id.confirmChangeProgram);

        // Opens the program chooser with the user id and email so it can work on the same user.
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent programIntent = new Intent(getActivity(), ProgramActivity.class);
                programIntent.putExtra("savedUserId", savedUserId);
                programIntent.putExtra("email", email);
                startActivity(programIntent);

            }
        });
        final Button changePasswordButton = (Button) view.findViewById(R.id.changePassword);

        changePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent changePasswordIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                changePasswordIntent.putExtra("password", password);
                changePasswordIntent.putExtra("key", key);

                // Request code 1 is the value onActivityResult matches to recognize the password
                // result.
                startActivityForResult(changePasswordIntent,1);

            }
        });

        final Button logoutButton = (Button) view.findViewById(R.id.logout);

        logoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the saved id and email and the remember-me flag before going to
                // LoginActivity; finishing the host activity then removes this screen.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE).edit();
                editor.putString("savedUserId", null);
                editor.putString("email", null);
                editor.putBoolean("isRememberMe", false);
                editor.apply();

                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                UserFragment.this.startActivity(loginIntent);
                UserFragment.this.getActivity().finish();
            }
        });

        final Button replayPhysicalTutorial = (Button) view.findViewById(R.id.replayTutorialPhysical);

        replayPhysicalTutorial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent replayTutorialIntent = new Intent(getActivity(), TrainingGuideActivity.class);
                replayTutorialIntent.putExtra("isNewWorkout", false);
                replayTutorialIntent.putExtra("savedUserId", savedUserId);
                startActivity(replayTutorialIntent);
                // As with the mental tutorial and venture buttons, the host activity is finished
                // after the new screen is started.
                UserFragment.this.getActivity().finish();
            }

        });

        final Button replayMentalTutorial = (Button) view.findViewById(R.id.replayTutorialMental);

        replayMentalTutorial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent replayTutorialIntent = new Intent(getActivity(), MentalGuideActivity.class);
                replayTutorialIntent.putExtra("savedUserId", savedUserId);
                startActivity(replayTutorialIntent);
                UserFragment.this.getActivity().finish();
            }
        });

        final Button venture = (Button) view.findViewById(R.id.startVenture);

        venture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent ventureIntent = new Intent(getActivity(), VentureActivity.class);
                ventureIntent.putExtra("savedUserId", savedUserId);
                startActivity(ventureIntent);
                UserFragment.this.getActivity().finish();
            }
        });

        final Button showAchieveButton = (Button) view.findViewById(R.id.showAchievements);

        showAchieveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAchievements();
            }
        });

        experienceBar = (ProgressBar) view.findViewById(R.id.experienceBar);

        // Fills the fields used by the setText calls below, so it must run first. If the lookup
        // fails, the fields keep their previous values, which are null on first creation (0 for
        // the experience points, which setExperiencePoints unboxes).
        readUserFromDb();

        // Each creation of this view resets the isAdmin flag in the shared preferences to false.
        SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        //marking as normal user
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAdmin", false);
        editor.apply();


        userNameView.setText(userName);
        userEmailView.setText(email);
        userSurnameView.setText(userSurname);
        savedProgram.setText(program);
        savedGoal.setText(goal);
        savedExperience.setText(experience);
        // frequency is null when the document lacks it or the read failed; in that case the view
        // keeps its layout text.
        if (frequency != null)
        {
            savedFrequency.setText(frequency.toString() + "x");
        }
        setExperiencePoints(experiencePoints);
        setExpertRank();


        // On recreation, the child fragment manager restores the AchievementFragment itself, so
        // adding it again would create a second one under the same tag.
        if(savedInstanceState == null) {
            // Add the fragment on initial activity setup
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.AchievementsHolderView, AchievementFragment.newInstance(), "achievement")
                    .commit();
        }
        // Looked up after the transaction is queued; showAchievements runs only on a click, by
        // which time this field is set.
        achievementsHolder = view.findViewById(R.id.AchievementsHolderView);
        return view;
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, switches to GONE; only GONE switches to
     * VISIBLE.
     */
    private void showAchievements()
    {
        //toggle visibility
        if (achievementsHolder.getVisibility() == View.GONE)
        {
            achievementsHolder.setVisibility(View.VISIBLE);
        }
        else
        {
            achievementsHolder.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy()
    {

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        application = (ApplicationFLS) getActivity().getApplication();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that it is the ChangePasswordActivity result
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a newPassword extra; a cancelled change is ignored.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK)
            {
                String newPassword = data.getStringExtra("newPassword");

                try
                {
                    // saveUserPassword handles CouchbaseLiteException itself, so this catch sees
                    // only other exceptions.
                    saveUserPassword(newPassword);
                }
                catch (Exception e)
                {
                    Log.e("UserFragment", "onActivityResult: ", e);
                    Toast.makeText(getContext(), "Error while changing password. Password was not changed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the user document, or null if the lookup threw before assignment. Any exception is
     * printed and leaves the remaining fields as they were. Values are cast directly from the
     * property map, so a property of another type throws ClassCastException and stops the copying
     * at that field.
     */
    private Document readUserFromDb()
    {
        Document savedUserDoc = null;

        try
        {
            final SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
            savedUserId = prefs.getString("savedUserId", null);
            String savedEmail = prefs.getString("email", null);

            // the user document is looked up by the saved user id, falling back to the email
            String userDocId = savedUserId == null || savedUserId.equals("")
                    ? savedEmail : savedUserId;

            savedUserDoc = application.getUserDocument(userDocId);

            Map<String, Object> savedUserMap = savedUserDoc.getProperties();

            email = (String) savedUserMap.get("email");
            password = (String) savedUserMap.get("password");
            key = (String) savedUserMap.get("key");

            userName = (String) savedUserMap.get("userName");
            userSurname = (String) savedUserMap.get("userSurname");
            program = (String) savedUserMap.get("program");
            goal = (String) savedUserMap.get("goal");
            experience = (String) savedUserMap.get("experience");
            frequency = (Integer) savedUserMap.get("frequency");
            isProgramSelected = (Boolean) savedUserMap.get("isProgramSelected");
            experiencePoints = (Integer) savedUserMap.get(EXPERIENCE_POINTS);

            // A document without the points property yields 0, so later arithmetic never unboxes
            // null.
            if (experiencePoints == null)
            {
                experiencePoints = 0;
            }

        }
        catch (Exception e)
        {

            e.printStackTrace();

        }

        return savedUserDoc;
    }

    /**
     * Hashes plainPassword with a new salt from getSalt(30) and stores both, with an updated_at
     * time, in the user document. It then mirrors them in the fields and pushes the user data.
     * Because the field assignments come after update, a CouchbaseLiteException is printed and
     * leaves both the fields and the stored password unchanged.
     */
    public void saveUserPassword(final String plainPassword)
    {
        final String newKey = SecurePasswordProvider.getSalt(30);
        final String securePassword = SecurePasswordProvider.generateSecurePassword(plainPassword, newKey);

        Document userUpdateDoc = application.getUserDocument(savedUserId);

        try
        {
            // Returning true from the updater tells Couchbase Lite to save the new revision built
            // from the edited property map.
            userUpdateDoc.update(new Document.DocumentUpdater()
            {
                @Override
                public boolean update(UnsavedRevision newRevision)
                {
                    Map<String, Object> savedUserDocMap;
                    savedUserDocMap = newRevision.getUserProperties();

                    savedUserDocMap.put("password", securePassword);
                    savedUserDocMap.put("key", newKey);
                    savedUserDocMap.put("updated_at", Common.getCurrentTime());

                    newRevision.setUserProperties(savedUserDocMap);

                    return true;

                }
            });
            // The next change checks against the stored hash and salt.
            password = securePassword;
            key = newKey;
            application.pushUserDataOnly(savedUserId);
        }
        catch (CouchbaseLiteException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Losing focus is the save trigger for single-field edits; gaining focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            saveChanges(v);
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter, navigate-next, back and the C key each save the field. Returning false lets the
        // key continue to the view's default handling.
        if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_C)
        {
            saveChanges(v);
        }

        return false;
    }

    /**
     * Writes only the field that the view id names, and only when its text differs from the last
     * stored value; a view with any other id leaves somethingChanged false. Example: the name
     * field shows "Ann" and userName is "Ann", so nothing is written or pushed.
     */
    protected void saveChanges(final View view)
    {
        boolean somethingChanged = false;

        switch(view.getId())
        {
            case R.id.savedUserName:
                String userNameText = userNameView.getText().toString();
                somethingChanged = userNameText.equals(null) || userNameText.equals(userName) ? false : true;
                break;

            case R.id.savedUserEmail:
                String userEmailText = userEmailView.getText().toString();
                somethingChanged = userEmailText.equals(null) || userEmailText.equals(email) ? false : true;
                break;

            case R.id.savedUserSurname:
                String surnameText = userSurnameView.getText().toString();
                somethingChanged = surnameText.equals(null) || surnameText.equals(userSurname) ? false : true;
                break;
        }

        if (somethingChanged)
        {
            database = application.getUserDatabaseInstance();
            // Fetched through the user database instance directly, while the password path uses
            // application.getUserDocument.
            Document userUpdateDoc = database.getDocument(savedUserId);


            try
            {
                userUpdateDoc.update(new Document.DocumentUpdater()
                {
                    @Override
                    public boolean update(UnsavedRevision newRevision)
                    {
                        Map<String, Object> savedUserDocMap;
                        savedUserDocMap = newRevision.getUserProperties();

                        switch(view.getId())
                        {
                            case R.id.savedUserName:

                                //finding the username
                                String username = userNameView.getText().toString();
                                savedUserDocMap.put("userName", username);
                                // An empty name is still written to the document, but not to
                                // preferences or the userName field.
                                if(username != null && !username.equals("")){
                                    SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("userName", username);
                                    editor.apply();
                                    UserFragment.this.userName = username;
                                }
                                break;
                            case R.id.savedUserEmail:
                                // Get the text input
                                String userEmail = userEmailView.getText().toString();

                                //only a non-empty email is stored
                                if (userEmail != null && !userEmail.equals(""))
                                {
                                    savedUserDocMap.put("email", userEmail);
                                }
                                // The field takes the new email even when it is empty, while the
                                // document keeps its previous email in that case.
                                UserFragment.this.email = userEmail;
                                break;
                            case R.id.savedUserSurname:
                                String surname = userSurnameView.getText().toString();
                                if (surname != null && !surname.equals(""))
                                {
                                    savedUserDocMap.put("userSurname", surname);
                                }
                                // Same as the email case: an empty surname updates the field but
                                // not the document.
                                UserFragment.this.userSurname = surname;
                                break;
                        }

                        savedUserDocMap.put("updated_at", Common.getCurrentTime());

                        newRevision.setUserProperties(savedUserDocMap);

                        return true;

                    }
                });
                // Runs only after a successful update, so a failed write pushes nothing.
                application.pushUserDataOnly(savedUserId);
            }

            catch (CouchbaseLiteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saving all of the edittext values to the disk.
     */
    protected void saveAllUserData()
    {
        // Unlike saveChanges, it writes all three values without comparing them: an empty name or
        // surname is stored, an empty email is not. The cached userName, email and userSurname
        // fields are not updated here.
        database = application.getUserDatabaseInstance();
        Document userUpdateDoc = database.getDocument(savedUserId);

        try
        {
            userUpdateDoc.update(new Document.DocumentUpdater()
            {
                @Override
                public boolean update(UnsavedRevision newRevision)
                {
                    Map<String, Object> savedUserDocMap;
                    savedUserDocMap = newRevision.getUserProperties();

                    //finding the username
                    String userName = userNameView.getText() == null ? null : userNameView.getText().toString();
                    if (userName != null)
                    {
                        savedUserDocMap.put("userName", userName);
                    }

                    if(userName != null && !userName.equals("")){
                        SharedPreferences prefs = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("userName", userName);
                        editor.apply();
                    }

                    // Get the text input
                    String userEmail = userEmailView.getText() == null ? null : userEmailView.getText().toString();

                    //only a non-empty email is stored
                    if (userEmail != null && !userEmail.equals(""))
                    {
                        savedUserDocMap.put("email", userEmail);
                    }

                    //saving the surname
                    String surname = userSurnameView.getText() == null ? null : userSurnameView.getText().toString();
                    if (surname != null)
                    {
                        savedUserDocMap.put("userSurname", surname);
                    }

                    savedUserDocMap.put("updated_at", Common.getCurrentTime());

                    newRevision.setUserProperties(savedUserDocMap);

                    return true;

                }
            });
            application.pushUserDataOnly(savedUserId);
        }

        catch (CouchbaseLiteException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Saves all user data when the fragment stops.
     */

    @Override
    public void onStop()
    {
        // Runs on every stop, so each stop writes a new revision and pushes the user data even
        // when nothing was edited.
        saveAllUserData();
        super.onStop();
    }

    /**
     * Reloads the child AchievementFragment when it exists, recomputes the expert rank, and clears
     * the application's updateAchievements flag.
     */
    public void updateAchievements(){
        // Get the achievements
        AchievementFragment achievementFragment = (AchievementFragment)getChildFragmentManager().findFragmentByTag("achievement");
        if (achievementFragment != null){
            // render the achievements
            achievementFragment.reloadAchievements();
        }
        // refresh the expert rank
        setExpertRank();
        application.updateAchievements = false;

    }
    /**
     * Set new xp point
     * @param newExperiencePoints
     *        the new value of points
     */
    public void setExperiencePoints(Integer newExperiencePoints)
    {
        // Example: 250 points gives level 1, whose start is 100 points and whose span to level 2
        // is 200. That leaves 150 points into the level, progress 75 and the label "150/200".
        Integer level = calculateExperienceLevel(newExperiencePoints);

        //For evaluating the slope
        Integer nextLevelDiffPoints = calculateNextLevelDiffPoints(level);


        Integer levelPoints = calculateLevelPoints(level);
        Integer currentLevelPoints = newExperiencePoints - levelPoints;

        experienceLevel.setText(level.toString());
        // Both operands are cast to double before dividing, otherwise integer division would give
        // 0 below a full level; the percentage is then truncated to int.
        experienceBar.setProgress((int) ((double) currentLevelPoints / (double) nextLevelDiffPoints * 100));
        experienceScore.setText(currentLevelPoints.toString() + "/" + nextLevelDiffPoints.toString());

        // Clears the application-level points value once it has been shown.
        application.experiencePoints = null;

    }

    /**
     * Calculates the points required to get to the beginning of the level
     * @param level
     * @return
     */
    private Integer calculateLevelPoints(int level){
        // Sums per-level costs of 100*i for levels 1..10, 200*i for 11..20 and 300*i for 21..50.
        // Level 3 gives 600, and level 12 gives 5500 + 4600 = 10100. Levels above 50 get the
        // level-50 value.
        if(level <= 10){
            return calculateLevelPoints(0, level, 1);
        }else if (level <= 20){
            return calculateLevelPoints(10) + calculateLevelPoints(10, level, 2);
        }else if (level <= 50){
            return calculateLevelPoints(20) + calculateLevelPoints(20, level, 3);
        }

        return calculateLevelPoints(50);
    }

    /**
     * Sums slopeMultiplier * i * 100 for i from fromLevel+1 to toLevel. An empty range gives 0, so
     * level 0 starts at 0 points.
     */
    private Integer calculateLevelPoints(int fromLevel, int toLevel, int slopeMultiplier){
        int result = 0;
        for(int i = fromLevel+1; i <=toLevel; i++){
            result += slopeMultiplier * i * 100;
        }
        return result;
    }

    /**
     * Calculating the experience level given a certain amount of points.
     * Levels 1-10 cost 100 * n points, levels 11-20 cost 200 * n
     * and levels 21-50 cost 300 * n points each.
     * @param points
     * @return
     */
    public static Integer calculateExperienceLevel(Integer points){
        //5500 points reach level 10
        if(points < 5500){
            int guardPoints = 0;
            for(int i = 1; i<=10; i++){
                guardPoints += i * 100;
                if (points < guardPoints){
                    return (i-1);
                }
            }
        }else if(points < 36500){
            // 36500 is 5500 plus 200 * (11+...+20), the total at which level 20 starts.
            int guardPoints = 5500;
            for(int i = 11; i<=20; i++){
                guardPoints += i * 200;
                if (points < guardPoints){
                    return (i-1);
                }
            }
        }else{
            int guardPoints = 36500;
            for(int i = 21; i<=50; i++){
                guardPoints += i * 300;
                if (points < guardPoints){
                    return (i-1);
                }
            }
        }
        // Points of 356000 or more, which is 36500 plus 300 * (21+...+50), end here. No level
        // above 50 exists.
        return 50; //user is level 50 at this point.
    }

    /**
     * Get the different amount of points required
     * for being on a certain level to get to the next level
     * @param level
     */
    public static Integer calculateNextLevelDiffPoints(Integer level){
        // Gives the cost of going from level to level+1, matching the tier costs in
        // calculateExperienceLevel: level 9 gives 1000, level 10 gives 2200, level 20 gives 6300
        // and level 50 gives 15300.
        if (level < 0)
            return 0;
        else if (level < 10)
            return (level + 1) * 100;
        else if (level < 20)
            return (level + 1) * 200;
        else {
            return (level + 1) * 300;
        }
    }

    /**
     * Give a set of new points for the current points
     * check if the next level is reached
     * @param currentPoints
     * @param newPoints
     * @return
     */
    public static boolean isNextLevelAchieved(final Integer currentPoints, final Integer newPoints){
        //check if the new level is higher than the old level.
        Integer oldLevel = calculateExperienceLevel(currentPoints);
        Integer newLevel = calculateExperienceLevel(newPoints);
        return  (newLevel > oldLevel);
    }

    /**
     * A rank index k shows entry k-1 of the expertRanks array; 0 hides both the label and the
     * value.
     */
    private void setExpertRank()
    {
        // get current index
        Integer index = calculateCurrentExpertRank();
        String[] ranks = getResources().getStringArray(R.array.expertRanks);
        // if 0 means not on all ranks
        if (index > 0)
        {
            // show the name of the reached rank
            String expertRankName = ranks[index-1];

            expertRankLabel.setVisibility(View.VISIBLE);
            expertRankValue.setVisibility(View.VISIBLE);
            expertRankValue.setText(expertRankName);
        } else{
            expertRankLabel.setVisibility(View.GONE);
            expertRankValue.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when application.currentRank has fewer than 10 entries. Otherwise it returns the
     * smallest value, capped at 7. Example: ten entries with a minimum of 3 give 3, and ten
     * entries all at 9 give 7.
     */
    private Integer calculateCurrentExpertRank(){
        Integer lowestRank = 7;
        if(application.currentRank.isEmpty() || application.currentRank.size() < 10){
            return 0;
        }
        for(Integer rank : application.currentRank.values()){
            if(rank < lowestRank){
                lowestRank = rank;
            }
        }
        return lowestRank;
    }

}
