/*
 * exit ends the process at once. clear puts App's session-related static fields back to the values
 * they are declared with.
 */
package app.support;

import com.prisavan.App;

/**
 * 退出程序 / 清除会话状态
 */
public class LogoutHelper {

    public static void exit() {
        // Killing the process skips activity finish callbacks, unlike App.exitApp, which finishes
        // each tracked activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 会话状态恢复默认值（market、baseUrl、useApiGateway 等设置不变）
     */
    public static void clear() {
        // Each value matches the field's initializer in App, e.g. pendingFragment -1 means no
        // pending page.
        App.pendingLogs = null;
        App.isTryLogin = false;
        App.offlineMode = false;
        App.needShowAd = true;
        App.pendingFragment = -1;
        App.pendingCourseId = -1;
        App.pendingClassCourse = null;
        App.pendingCategory = null;
        App.currentTab = 0;
    }
}
