/*
 * Process-wide singleton that stores one pending push as JSON under a single key in the default
 * SharedPreferences. Saving replaces any earlier push, getPushParam parses it back with Gson, and
 * clear and onAppExit remove it. prepare resets App's pending tab and course to -1 before a push
 * page opens.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisavan.App;
import com.prisavan.bean.PushParam;
import com.google.gson.Gson;

/**
 * 待打开的推送（存在默认 SharedPreferences 中，打开一次后清除）
 */
public class PushSessionManager {
    private static final String KEY_PUSH = "push_param";
    /**
     * Eagerly created; the class holds no instance fields, so every call works through the Context
     * passed in.
     */
    private static final PushSessionManager instance = new PushSessionManager();

    public static PushSessionManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void savePushParam(Context context, PushParam param) {
        // apply writes to disk in the background, but later reads through the same preferences
        // already see the new value.
        prefs(context).edit().putString(KEY_PUSH, new Gson().toJson(param)).apply();
    }

    // 没有待打开的推送时为 null
    public PushParam getPushParam(Context context) {
        // A missing key gives getString's null default, and Gson returns null for null input.
        return new Gson().fromJson(prefs(context).getString(KEY_PUSH, null), PushParam.class);
    }

    /**
     * App 内打开推送前：清掉之前残留的待切换页面，只打开推送指定的页面
     */
    public void prepare(Context context) {
        // -1 marks no pending tab or course; the cold-start push test expects this value after a
        // push is handled.
        App.pendingFragment = -1;
        App.pendingCourseId = -1;
    }

    // 推送已打开
    public void clear(Context context) {
        prefs(context).edit().remove(KEY_PUSH).apply();
    }

    // 退出 App：丢掉未打开的推送
    public void onAppExit(Context context) {
        clear(context);
    }

    /**
     * Kept in the same preferences file under its own key; clear and onAppExit leave it set.
     */
    public void markNotificationPromptShown(Context context) {
        prefs(context).edit().putBoolean("notification_prompt_shown", true).apply();
    }
}
