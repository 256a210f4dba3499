/*
 * Drives sign-up, login and the forgot-password flow through the real activities, against servers
 * that AppStart starts once for the whole class, and checks what reaches the sync server and the
 * mail outbox. signUp goes from the login screen into SignUpActivity and hands the result back to
 * the login screen. forgotPassword waits for the success toast, then reads the newest outbox line
 * as JSON to get the new password. assertLogsIn presses login and checks the screen that opens
 * next. The servers are the only state the tests share.
 */
package com.fenvilia.FLSSync;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvilia.FLSSync.main.UserActivity;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SignUpActivity;
import com.fenvilia.FLSSync.stubs.MailAppStub;
import com.fenvilia.FLSSync.util.DbType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync and mail jobs through the stand-ins of the servers (stubs/). Robolectric gives each test a fresh
 * application and fresh files, so the two tests a_ and b_, run in this order, are two installs sharing the server.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SyncAndMailTest {

    /**
     * The emails differ per test so that users left on the shared server by one test cannot clash
     * with another test's sign-up.
     */
    private static final String SYNC_EMAIL = "synced@fls.example";
    private static final String FORGOT_EMAIL = "forgetful@fls.example";
    private static final String MOVED_EMAIL = "moved@fls.example";
    private static final String NEW_EMAIL = "moved.new@fls.example";

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class, not per test, so the user that a_ pushes is still on the
        // server when b_ runs.
        AppStart.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppStart.stopServers();
    }

    @Test
    public void a_signUpPushesTheUserToTheSyncServer() throws Exception {
        signUp(SYNC_EMAIL, "secret1");
        // The push to the sync server runs in the background after sign-up, so the server is
        // polled for up to 20 seconds; status stays 0 until the first response arrives.
        long end = System.currentTimeMillis() + 20000;
        int status = 0;
        while (status != 200 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // A GET of the user database URL with the email as the document id; any answer other
            // than 200, such as a 404 before the push lands, keeps the loop going.
            HttpURLConnection get = (HttpURLConnection) new URL(ApplicationFLS.getSyncUrl(DbType.USER) + "/" + SYNC_EMAIL).openConnection();
            status = get.getResponseCode();
        }
        assertEquals(200, status);
    }

    @Test
    public void b_aFreshInstallPullsTheUserAtLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The new application in this test has no local user, so this login only succeeds if the
        // app pulls the user that a_ pushed.
        assertLogsIn(login, SYNC_EMAIL, "secret1");
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() throws Exception {
        LoginActivity login = signUp(FORGOT_EMAIL, "secret2");
        // The returned login screen still has the signed-up email in its field, which is the
        // address forgotPassword asks a new password for.
        assertLogsIn(login, FORGOT_EMAIL, forgotPassword(login, FORGOT_EMAIL));
    }

    @Test
    public void forgotPasswordAfterAnEmailChangeMailsAPasswordThatLogsIn() throws Exception {
        // After the update the document id stays the old email while its email property holds the
        // new one.
        LoginActivity login = signUp(MOVED_EMAIL, "secret3");
        // the email changed on the user tab, as UserFragment saves it: the document keeps its id
        UserFixture.app().getUserDatabaseInstance().getDocument(MOVED_EMAIL).update(revision -> {
            Map<String, Object> properties = revision.getUserProperties();
            properties.put("email", NEW_EMAIL);
            revision.setUserProperties(properties);
            return true;
        });
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText(NEW_EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(forgotPassword(login, NEW_EMAIL));
        login.findViewById(R.id.loginButton).performClick();
        // savedUserId must be the document id (the old email), not the typed email, so the login
        // has to find the user by its email property.
        assertEquals(MOVED_EMAIL, AppStart.nextStarted(login, 30000).getStringExtra("savedUserId"));
    }

    /** Taps "forgot password" for the email in the field; returns the new password from the mail the app sent. */
    private static String forgotPassword(LoginActivity login, String email) throws Exception {
        login.findViewById(R.id.forgotPassword).performClick();
        // Success is recognised by comparing this resource text with the latest toast.
        String sent = login.getString(R.string.passwordChangeSuccess);
        long end = System.currentTimeMillis() + 20000;
        while (!sent.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            // The toast is posted on the main looper while the work runs elsewhere, so each round
            // idles the looper for 100 ms of simulated time and also sleeps for real, up to 20
            // seconds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // The outbox holds one JSON mail per line, and the last line is the mail just sent.
        List<String> outbox = Files.readAllLines(MailAppStub.OUTBOX.toPath());
        JsonObject mail = JsonParser.parseString(outbox.get(outbox.size() - 1)).getAsJsonObject();
        assertEquals(email, mail.get("email").getAsString());
        String message = mail.get("message").getAsString();
        // The password is the last space-separated word of the message: a message ending in "is
        // abc" yields "abc".
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Signs up through the login screen's sign-up button; returns the login screen with the result handed back. */
    private static LoginActivity signUp(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUpButton).performClick();
        // The intent the sign-up button started is used to build SignUpActivity and is passed to
        // receiveResult later, so the result matches that request.
        Intent intent = shadowOf(login).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        ((EditText) signUp.findViewById(R.id.userNameText)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        signUp.findViewById(R.id.signUp).performClick();
        // The sign-up must open a further screen within 20 seconds; only then are its result code
        // and intent read.
        assertNotNull(AppStart.nextStarted(signUp, 20000));
        // Activities built separately in Robolectric do not deliver results to each other, so the
        // sign-up result is handed to the login screen by hand.
        shadowOf(login).receiveResult(intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        // The login screen fills its user-name field from the returned result.
        assertEquals(email, ((EditText) login.findViewById(R.id.loginUserNameText)).getText().toString());
        return login;
    }

    private static void assertLogsIn(LoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // 30 seconds leaves room for a login that first pulls the user from the sync server.
        Intent next = AppStart.nextStarted(login, 30000);
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("savedUserId"));
    }
}
