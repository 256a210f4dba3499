/*
 * Robolectric tests for sign-up, log-in, forgot password and the profile form. The helpers write
 * user documents straight into the app's user database, keyed by email, the way sign-up stores
 * them. They drive screens by typing into EditTexts and clicking buttons, then read the outcome
 * from toasts, alert dialogs or the next started activity's intent. Background work is awaited by
 * idling the main looper against a real-time deadline, in awaitAlert and AppStart.nextStarted.
 * StartTest imports EMAIL, putUser, nextStart, screen and userData from here statically.
 */
package com.fenvilia.FLSSync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.couchbase.lite.Document;
import com.fenvilia.FLSSync.main.AdminActivity;
import com.fenvilia.FLSSync.main.UserActivity;
import com.fenvilia.FLSSync.main.chooseProgram.ProgramActivity;
import com.fenvilia.FLSSync.main.loading.LoadingActivityTwo;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;
import com.fenvilia.FLSSync.main.login.SignUpActivity;
import com.fenvilia.FLSSync.tabs.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-6: sign up, log in, forgot password, profile form, and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Serves both as the document id and as the "email" property.
     */
    static final String EMAIL = "ann@example.com";
    /**
     * Every user that putUser writes gets this password, so logIn only needs an email.
     */
    static final String PASSWORD = "secret1";

    /** Stores a user document as sign-up does (id = email, hashed password and its salt), plus the given fields. */
    static Document putUser(String email, Map<String, Object> fields) throws Exception {
        // A fresh salt on each call, so two users, or two calls for the same email, store
        // different hashes of the same password.
        String key = SecurePasswordProvider.getSalt(30);
        // Copies the caller's map so it stays untouched. The credential keys are put afterwards,
        // so they override any "email", "password" or "key" entries in fields.
        Map<String, Object> properties = new HashMap<>(fields);
        properties.put("email", email);
        properties.put("password", SecurePasswordProvider.generateSecurePassword(PASSWORD, key));
        properties.put("key", key);
        // The document id is the email itself, which is how the tests later fetch it with
        // getExistingDocument.
        Document document = app().getUserDatabaseInstance().getDocument(email);
        document.putProperties(properties);
        return document;
    }

    static ApplicationFLS app() {
        return (ApplicationFLS) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences userData() {
        return app().getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /** The next screen the splash screen LoadingActivityTwo opens, as LoadingActivity starts it. */
    static Intent nextStart() throws Exception {
        // Each call builds a new splash activity, so the routing is decided again from the current
        // preferences and database. The result is null if no screen opens within 30 seconds.
        return AppStart.nextStarted(Robolectric.buildActivity(LoadingActivityTwo.class).setup().get(), 30000);
    }

    static String screen(Intent intent) {
        // Needs an explicit intent. A null intent, meaning nothing was started, makes the test
        // fail here with a NullPointerException rather than an assertion message.
        return intent.getComponent().getClassName();
    }

    static String string(int id) {
        return app().getString(id);
    }

    /** Types into the two fields of a screen and clicks its button. */
    static void fillAndClick(Activity activity, int emailId, String email, int passwordId, String password, int buttonId) {
        ((EditText) activity.findViewById(emailId)).setText(email);
        ((EditText) activity.findViewById(passwordId)).setText(password);
        // performClick runs the handler at once, so a toast from a synchronous check can be read
        // right after this returns.
        activity.findViewById(buttonId).performClick();
    }

    /** Leaves one field empty, then the other, then both, and reads the toast each click shows. */
    static void assertEmptyFieldToasts(Activity activity, int emailId, int passwordId, int buttonId) {
        // Both fields empty gives missingEmailPassword, email only gives missingPassword, and
        // password only gives missingEmail. Each assertion reads the latest toast, so the order
        // matters.
        fillAndClick(activity, emailId, "", passwordId, "", buttonId);
        assertEquals(string(R.string.missingEmailPassword), ShadowToast.getTextOfLatestToast());
        fillAndClick(activity, emailId, EMAIL, passwordId, "", buttonId);
        assertEquals(string(R.string.missingPassword), ShadowToast.getTextOfLatestToast());
        fillAndClick(activity, emailId, "", passwordId, PASSWORD, buttonId);
        assertEquals(string(R.string.missingEmail), ShadowToast.getTextOfLatestToast());
    }

    /** Logs in on a new login screen and returns the screen the app opens next. */
    static Intent logIn(String email, boolean rememberMe) throws Exception {
        return UserFixture.logIn(email, PASSWORD, rememberMe);
    }

    /** Runs the main looper until an alert other than the progress dialog shows (background tasks report through one). */
    static AlertDialog awaitAlert() throws InterruptedException {
        // Polls for up to 30 seconds of real time. On timeout it returns whatever dialog is
        // latest, which may be null or the progress dialog, so the caller's getMessage then fails.
        long end = System.currentTimeMillis() + 30000;
        // A ProgressDialog is also an AlertDialog, so the loop has to skip it explicitly to wait
        // for the result dialog.
        while ((ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && System.currentTimeMillis() < end) {
            // The idle runs posted main-thread work, and the sleep gives the background threads
            // time to post their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signUpStoresAHashedPasswordAndReturnsToLoginWithTheEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUpButton).performClick();
        // The intent is kept so that sign-up's result can be handed back to this login screen by
        // hand at the receiveResult step.
        Intent toSignUp = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        fillAndClick(signUp, R.id.userNameText, EMAIL, R.id.password, PASSWORD, R.id.signUp);

        assertEquals(LoginActivity.class.getName(), screen(AppStart.nextStarted(signUp, 30000)));
        // Delivers sign-up's result code and intent to login as its activity result. The email
        // field and the success toast come from that hand-off.
        shadowOf(login).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.loginUserNameText)).getText().toString());
        assertEquals(string(R.string.signUpSuccess), ShadowToast.getTextOfLatestToast());

        Document user = app().getUserDatabaseInstance().getExistingDocument(EMAIL);
        String hash = (String) user.getProperty("password");
        // The stored value must not be the plain text, yet it must still verify against the
        // document's own salt.
        assertNotEquals(PASSWORD, hash);
        assertTrue(SecurePasswordProvider.verifyUserPassword(PASSWORD, hash, (String) user.getProperty("key")));
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndAnEmailThatHasAnAccount() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEmptyFieldToasts(signUp, R.id.userNameText, R.id.password, R.id.signUp);

        // Written after the empty-field checks so that those checks run with no account present.
        // Now the same email hits the existing-account branch and shows an alert.
        putUser(EMAIL, new HashMap<>());
        fillAndClick(signUp, R.id.userNameText, EMAIL, R.id.password, PASSWORD, R.id.signUp);
        assertEquals("User already exists.", shadowOf(awaitAlert()).getMessage().toString());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void aPasswordHashVerifiesOnlyItsPasswordWithItsSaltAndAnUnsaltedPasswordIsPlainText() {
        String key = SecurePasswordProvider.getSalt(30);
        String hash = SecurePasswordProvider.generateSecurePassword(PASSWORD, key);
        assertTrue(SecurePasswordProvider.verifyUserPassword(PASSWORD, hash, key));
        assertFalse(SecurePasswordProvider.verifyUserPassword("secret2", hash, key));
        // The right password with a different salt fails, so the salt is part of the hash.
        assertFalse(SecurePasswordProvider.verifyUserPassword(PASSWORD, hash, SecurePasswordProvider.getSalt(30)));
        // With a null salt, the stored value is compared as plain text, so an unsalted password
        // matches itself.
        assertTrue(SecurePasswordProvider.verifyUserPassword(PASSWORD, PASSWORD, null));
    }

    @Test
    public void logInWithRememberMeOpensTheTabsAndTheNextStartLogsInByItself() throws Exception {
        Map<String, Object> profile = new HashMap<>();
        profile.put("userName", "Ann");
        // A userName together with isProgramSelected routes past the profile form and program
        // choice. disclaimerConfirmed is needed too, or the splash would stop at the disclaimer.
        profile.put("isProgramSelected", true);
        putUser(EMAIL, profile);
        userData().edit().putBoolean("disclaimerConfirmed", true).commit();

        assertEquals(TabActivity.class.getName(), screen(logIn(EMAIL, true)));
        // Remember-me saved the login, so a fresh splash opens the tabs by itself and passes the
        // user id along.
        Intent next = nextStart();
        assertEquals(TabActivity.class.getName(), screen(next));
        assertEquals(EMAIL, next.getStringExtra("savedUserId"));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        putUser(EMAIL, new HashMap<>());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEmptyFieldToasts(login, R.id.loginUserNameText, R.id.loginPassword, R.id.loginButton);

        fillAndClick(login, R.id.loginUserNameText, EMAIL, R.id.loginPassword, "wrong", R.id.loginButton);
        assertEquals(string(R.string.loginIncorrectPassword), shadowOf(awaitAlert()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInOpensTheProfileFormProgramChoiceOrAdminScreenAsTheDocumentSays() throws Exception {
        putUser(EMAIL, new HashMap<>());
        // With no userName on the document, login opens the profile form.
        Intent next = logIn(EMAIL, false);
        assertEquals(UserActivity.class.getName(), screen(next));
        assertEquals(EMAIL, next.getStringExtra("savedUserId"));

        // Adds userName to the existing properties rather than replacing them, so the password and
        // key survive. Returning true saves the new revision.
        app().getUserDatabaseInstance().getDocument(EMAIL).update(revision -> {
            Map<String, Object> properties = revision.getUserProperties();
            properties.put("userName", "Ann");
            revision.setUserProperties(properties);
            return true;
        });
        // A userName without isProgramSelected leads to program choice, with the tutorial
        // requested.
        next = logIn(EMAIL, false);
        assertEquals(ProgramActivity.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("tutorialNeeded", false));

        // An account whose email is in the admin list opens the admin screen with an adminEmail
        // extra. Its document has no profile fields.
        String admin = ApplicationFLS.ADMIN_EMAIL_LIST.get(0);
        putUser(admin, new HashMap<>());
        next = logIn(admin, false);
        assertEquals(AdminActivity.class.getName(), screen(next));
        assertEquals(admin, next.getStringExtra("adminEmail"));
    }

    @Test
    public void forgotPasswordForAnUnknownEmailSaysNotFound() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText("nobody@example.com");
        // No account exists for this email, so the toast appears synchronously with no wait.
        login.findViewById(R.id.forgotPassword).performClick();
        assertEquals(string(R.string.loginUserNotFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordKeepsThePasswordWhenTheMailIsNotSent() throws Exception {
        Document user = putUser(EMAIL, new HashMap<>());
        // Points the mail endpoint at port 1 on the loopback, so the send fails. This is a static
        // field on ApplicationFLS.
        ApplicationFLS.EMAIL_APP_ADDR = "http://127.0.0.1:1/FLS-mailing-app/mail/send"; // the mail server does not answer
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText(EMAIL);
        login.findViewById(R.id.forgotPassword).performClick();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 seconds for the failure toast, because the send runs off the main thread.
        while (!string(R.string.passwordChangeFailed).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(string(R.string.passwordChangeFailed), ShadowToast.getTextOfLatestToast());
        // Reads the document's current password and key. They still verify against PASSWORD, so
        // the failed reset left the stored hash unchanged.
        assertTrue(SecurePasswordProvider.verifyUserPassword(PASSWORD, (String) user.getProperty("password"), (String) user.getProperty("key")));
    }

    /** UserActivity as LoginActivity opens it for a user without a profile. */
    static UserActivity profileForm() {
        // Sets both savedUserId and email to EMAIL, matching the extras the tests expect login to
        // pass on.
        Intent intent = new Intent(app(), UserActivity.class);
        intent.putExtra("savedUserId", EMAIL);
        intent.putExtra("email", EMAIL);
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aSavedProfileGoesOnTheUserDocumentThenToProgramChoice() throws Exception {
        Document user = putUser(EMAIL, new HashMap<>());
        UserActivity form = profileForm();
        type(form, R.id.userName, "Ann");
        type(form, R.id.userSurname, "Lee");
        type(form, R.id.userDay, "2");
        type(form, R.id.userMonth, "3");
        type(form, R.id.userYear, "1990");
        type(form, R.id.userHeight, "170");
        type(form, R.id.userWeight, "61.5");
        // Choosing the female button is stored as gender "F".
        form.findViewById(R.id.female).performClick();
        form.findViewById(R.id.userDataSave).performClick();

        Intent next = AppStart.nextStarted(form, 10000);
        assertEquals(ProgramActivity.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("tutorialNeeded", false));
        // Each value is read from the same document that putUser wrote, which shows the form
        // updated it in place. The numbers are stored as the strings that were typed, and email is
        // kept.
        assertEquals("Ann", user.getProperty("userName"));
        assertEquals("1990", user.getProperty("birthYear"));
        assertEquals("61.5", user.getProperty("weight"));
        assertEquals("F", user.getProperty("gender"));
        assertEquals(EMAIL, user.getProperty("email"));
    }

    @Test
    public void theProfileFormAsksForTheBirthDateAndTheWeight() throws Exception {
        putUser(EMAIL, new HashMap<>());
        UserActivity form = profileForm();
        // Name, surname, height and month are left empty. The first message is still about the
        // birth date, so the missing name does not block the save before the birth-date check.
        type(form, R.id.userDay, "2");
        type(form, R.id.userYear, "1990");
        form.findViewById(R.id.userDataSave).performClick();
        assertEquals("Please input your date of birth.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.userMonth, "3");
        // Once the month is filled in, the next missing field reported is the weight, and nothing
        // opens.
        form.findViewById(R.id.userDataSave).performClick();
        assertEquals("Please input your weight.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
