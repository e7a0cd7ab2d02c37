/*
 * The Application sets the static instance in onCreate and tracks live activities through
 * lifecycle callbacks, so exitApp and finishActivity can finish them. It holds a lazily created
 * Volley queue shared by HttpHelper, and it saves and loads the account as Gson JSON under
 * "app_account" in the default SharedPreferences. The public statics are process-wide flags and
 * pending navigation values written by PushManager and SelectSubjectActivity; LogoutHelper.clear
 * resets the session-related ones.
 */
package com.prisavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.support.EventTracker;

/**
 * 全局 Application
 */
public class App extends Application {
    /**
     * Null until onCreate runs, so every static helper that reads it depends on the Application
     * having started.
     */
    private static App instance;

    public static String market = "teacher_android"; // 渠道
    public static String baseUrl = "http://app-api.example";
    public static boolean useApiGateway = false; // false: 直接 HTTP 请求
    /**
     * Uploaded by initServices when non-empty. initServices does not reset it, but
     * LogoutHelper.clear does.
     */
    public static JSONArray pendingLogs; // 待上传的日志
    public static boolean isTryLogin;
    public static boolean offlineMode;
    public static boolean optionalServicesEnabled;
    public static boolean needShowAd = true;
    /**
     * Set by PushManager from a push page id, and to 9528 by SelectSubjectActivity.
     */
    public static int pendingFragment = -1; // -1 表示无
    public static int pendingCourseId = -1;
    public static int currentTab;
    public static HomeSelectCourse.CourseListBean pendingClassCourse;
    public static HomeSelectCourse.CourseListBean pendingCategory;

    public HomeSelectCourse homeSelectCourse;
    public HomeSelectCourse selectedCategory;
    public HomeSelectCourse.CourseListBean currentCourse;
    public HomeSelectCourse.CourseListBean selectedCourse;

    /**
     * Holds every activity created and not yet destroyed, maintained by the callbacks registered
     * in onCreate.
     */
    private final List<Activity> activities = new ArrayList<>();
    private RequestQueue requestQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list follows activity lifetimes
                // rather than visibility.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 网络请求队列（每个 Application 一个）
     */
    public RequestQueue getRequestQueue() {
        // Created on the first call with this Application as context. Every later caller gets the
        // same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public static Account getAccount(Context context) {
        // A missing key gives null JSON, which Gson turns into null, so callers get an empty
        // Account whose fields are all null rather than null itself.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("app_account", null);
        Account account = new Gson().fromJson(json, Account.class);
        return account == null ? new Account() : account;
    }

    public static Account getUser(Context context) {
        return getAccount(context);
    }

    public static void saveAccount(Context context, Account account) {
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a following getAccount already sees the new account.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_account", new Gson().toJson(account)).apply();
    }

    /**
     * 关闭所有界面
     */
    public static void exitApp() {
        // Iterates over a copy so the list can shrink through onActivityDestroyed without
        // disturbing the loop.
        for (Activity activity : new ArrayList<>(instance.activities)) {
            activity.finish();
        }
    }

    public static void exit() {
        exitApp();
    }

    public static void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(instance.activities)) {
            // Matches the exact runtime class, so subclasses of cls are left running.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void setMainActivity(MainActivity activity) {
        // The activity argument is not stored. Only MainActivity.isRunning is set.
        MainActivity.isRunning = true;
    }

    public void clearMainActivity() {
        MainActivity.isRunning = false;
    }

    public void initServices() {
        // 上传排队中的日志
        if (pendingLogs != null && pendingLogs.length() > 0) {
            try {
                EventTracker.uploadLogs(pendingLogs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void initOptionalServices() {
        // 本应用没有其它可选服务
    }

    public void releaseServices() {
        // 没有需要释放的服务
    }
}
