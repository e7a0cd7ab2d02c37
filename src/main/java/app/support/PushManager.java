/*
 * A single shared instance acts on a PushParam. It first clears the push session. A non-empty link
 * then opens through ACTION_VIEW. Otherwise a numeric page id and course id are stored in
 * App.pendingFragment and App.pendingCourseId, and the page is shown at once if the context is
 * MainActivity. openPage first brings MainActivity forward and then runs the same handling.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.PushParam;

import push.PushSessionManager;

/**
 * 打开推送指定的页面（链接或主页页签），每条推送只打开一次
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * 在当前界面打开：链接用浏览器打开；页签交给 App.pendingFragment（在主页时立即切换）
     */
    public void handlePush(Context context, PushParam param) {
        // Runs before any check, so even a push with no usable link or page clears the session.
        PushSessionManager.getInstance().clear(context);
        // The link takes priority over pageId: when both are set, only the link is opened.
        if (!param.isEmptyLink()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.getLink()));
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        int page = toInt(param.getPageId());
        // A missing or non-numeric page id leaves App's pending state untouched.
        if (page == -1) {
            return;
        }
        App.pendingFragment = page;
        // courseId is parsed on its own and becomes -1 when missing, even when the page id is
        // valid.
        App.pendingCourseId = toInt(param.getCourseId());
        if (context instanceof MainActivity) {
            // showFragment 取用并重置 App.pendingFragment
            ((MainActivity) context).showFragment(page);
        }
    }

    /**
     * App 已在运行时（启动页收到推送）：把主页（singleTask）带到前台，再打开推送
     */
    public void openPage(Context context, PushParam param) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities stacked above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // startActivity does not switch screens synchronously, and the caller's context is passed
        // on, so unless that context is MainActivity, the page waits in App.pendingFragment.
        handlePush(context, param);
    }

    // 推送里的数字参数，没有或不是数字时为 -1
    private static int toInt(String value) {
        // For example, "3" gives 3, null or "" gives -1, and "abc" logs a warning and gives -1. A
        // literal "-1" is indistinguishable from a missing value.
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            AppLogger.warn("PushManager", "推送参数不是数字: " + value);
            return -1;
        }
    }
}
