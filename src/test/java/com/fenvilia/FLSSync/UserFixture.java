package com.fenvilia.FLSSync;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;
import com.fenvilia.FLSSync.main.login.LoginActivity;
import com.fenvilia.FLSSync.main.login.SecurePasswordProvider;
import com.fenvilia.FLSSync.tabs.TabActivity;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementScore;
import com.fenvilia.FLSSync.tabs.user.achievements.AchievementType;
import com.fenvilia.FLSSync.util.Common;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A user set up the way the app does it, on an install whose replications stay on this machine. */
public final class UserFixture {

    public static final String PASSWORD = "secret12";

    private UserFixture() {
    }

    public static ApplicationFLS app() {
        return (ApplicationFLS) RuntimeEnvironment.getApplication();
    }

    /** The app's replications find no host, so no request leaves this machine (the sync host is not reached). */
    public static void offline() {
        offline(request -> { });
    }

    /** As {@link #offline()}, and each request the app would send is handed to {@code seen} first. */
    public static void offline(Consumer<Request> seen) {
        Database db = app().getUserDatabaseInstance();
        db.getManager().setDefaultHttpClientFactory(new CouchbaseLiteHttpClientFactory(db.getPersistentCookieStore()) {
            private OkHttpClient client;

            @Override
            public synchronized OkHttpClient getOkHttpClient() {
                if (client == null) {
                    client = super.getOkHttpClient().newBuilder().addInterceptor(chain -> {
                        seen.accept(chain.request());
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("offline")
                                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                    }).build();
                }
                return client;
            }
        });
    }

    /** The user document as SignUpActivity (email, hash, salt) and UserActivity (profile) write it. */
    public static Map<String, Object> profile(String email, String name, String surname) {
        String key = SecurePasswordProvider.getSalt(30);
        Map<String, Object> user = new HashMap<>();
        user.put("email", email);
        user.put("password", SecurePasswordProvider.generateSecurePassword(PASSWORD, key));
        user.put("key", key);
        user.put("created_at", Common.getCurrentTime());
        user.put("anyLogin", false);
        user.put("userName", name);
        user.put("userSurname", surname);
        user.put("birthDay", "4");
        user.put("birthMonth", "7");
        user.put("birthYear", "1990");
        user.put("height", "170");
        user.put("weight", "65");
        user.put("gender", "F");
        user.put("updated_at", Common.getCurrentTime());
        return user;
    }

    /** The user of {@link #profile}, and the preferences LoginActivity leaves after a login without "remember me". */
    public static Document signedUp(String email, String name, String surname) throws Exception {
        offline();
        Document doc = app().getUserDatabaseInstance().getDocument(email);
        doc.putProperties(profile(email, name, surname));
        app().getSharedPreferences("userData", Context.MODE_PRIVATE).edit()
                .putString("savedUserId", email).putString("email", "").putBoolean("isRememberMe", false)
                .putBoolean("disclaimerConfirmed", true).putBoolean("anyLogin", true).commit();
        return doc;
    }

    /** Logs in on a new login screen and returns the screen the app opens next. */
    public static Intent logIn(String email, String password, boolean rememberMe) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(rememberMe);
        ((EditText) login.findViewById(R.id.loginUserNameText)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return AppStart.nextStarted(login, 30000);
    }

    /** Opens TabActivity as LoginActivity does (extras savedUserId and email) and clicks the user tab, page 2. */
    public static TabActivity userTab(String email) {
        Intent intent = new Intent(app(), TabActivity.class).putExtra("savedUserId", email).putExtra("email", email);
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(2).view.performClick();
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    /** The scores of one achievement on the user document (0 before any). */
    public static int score(String email, AchievementType type) {
        for (AchievementScore score : app().pullAchievementScoresFromDB(email)) {
            if (score.getId() == type.getValue()) {
                return score.getScores();
            }
        }
        return 0;
    }
}
