/*
 * Base for Robolectric tests that drive the app through AppHost against the stub server. Before
 * each test it prepares the server, clears logout state, turns the API gateway off, marks
 * MainActivity as not running and exposes the default SharedPreferences. Helpers seed a saved
 * login or session, start MainActivity with the test category, wait for or look up started
 * activities, read the main page fragment, and simulate no network or an unreachable server.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import app.support.LogoutHelper;
import apphost.AppHost;
import apphost.AppStart;

/** Runs the app under Robolectric through AppHost, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Category 1218 with two courses, template 3 and one tab; tests store it as App_category, and
     * category() deserializes it into the HomeSelectCourse that MainActivity receives.
     */
    protected static final String CATEGORY = "{\"categoryId\":1218,\"templateId\":3,\"courseList\":["
            + "{\"id\":\"501\",\"name\":\"Comprehensive Quality\",\"categoryId\":\"1218\"},"
            + "{\"id\":\"502\",\"name\":\"Education Knowledge\",\"categoryId\":\"1218\"}],"
            + "\"appTabbarList\":[{\"title\":\"Home\",\"type\":\"1\"}]}";
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and its own record
     * of started intents.
     */
    protected final AppHost host = new AppHost();
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startApp() throws Exception {
        AppHost.server();
        LogoutHelper.clear();
        // These flags are static, so they are reset here; a value set by an earlier test would
        // otherwise carry into this one.
        App.useApiGateway = false;
        MainActivity.isRunning = false;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Seeds a remembered account: the login flag, the user, and the password as AppStart.encrypt
     * produces it, which is the form a launch logs in again with.
     */
    protected void savedLogin(String user, String pwd) throws Exception {
        prefs.edit().putBoolean("login_state", true).putString("account_user", user)
                .putString("account_pwd", AppStart.encrypt(pwd)).apply();
    }

    /**
     * Seeds a session login: the sessionid plus an app_account JSON holding uid and sessionid;
     * tests pass "expired" to get a session the stub refuses.
     */
    protected void savedSession(String uid, String sessionid) {
        prefs.edit().putBoolean("login_state", true).putString("sessionid", sessionid)
                .putString("app_account", "{\"uid\":\"" + uid + "\",\"sessionid\":\"" + sessionid + "\"}").apply();
    }

    protected static HomeSelectCourse category() {
        return new Gson().fromJson(CATEGORY, HomeSelectCourse.class);
    }

    /** MainActivity as the launch ad screen opens it after user 1001's login. */
    protected MainActivity startMain() {
        savedSession("1001", "saved-session-1001");
        // The category goes both into prefs and into the homeSelectCourse extra, matching what the
        // ad screen forwards to MainActivity.
        prefs.edit().putString("App_category", CATEGORY).apply();
        host.start(new Intent(app, MainActivity.class).putExtra("homeSelectCourse", category()));
        host.run(300);
        return (MainActivity) host.current();
    }

    protected boolean reaches(Class<? extends Activity> type) {
        // Polls for up to 20000 ms; false means that type never became the current activity.
        return host.until(() -> type.isInstance(host.current()), 20000);
    }

    protected Intent started(Class<?> type) {
        // Returns the first recorded Intent whose explicit component has this class name; implicit
        // intents such as an ad link's ACTION_VIEW have no component and are skipped.
        for (Intent i : host.started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    protected Object page() {
        // Fragment currently in main_content_fl; the cast throws if the current activity is not a
        // FragmentActivity.
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Sends the app's HTTP to a port where nothing listens. */
    protected static void serverDown() throws Exception {
        // Binding port 0 takes a free port, and the port is closed again when the try block ends,
        // so requests to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            AppHost.useServer(s.getLocalPort());
        }
    }
}
