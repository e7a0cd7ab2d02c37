/*
 * Stand-in for the Android device that hosts the app (no device or emulator here): under Robolectric it
 * launches activities as the system would, keeps them in one task (the new one on top, a finished one
 * destroyed, the one below resumed, a running singleTask activity handed the new intent), runs the main
 * looper and its clock, and points the app's HTTP and HTTPS at stubs/server through the JVM's proxy
 * settings, trusting its certificate as a device trusts the real one's, so the app's own addresses stay
 * in its code. The start (AppStart) and the tests run the app through it.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

public class AppHost {
    private static StubServer server;
    /** The task's activities, bottom first. */
    public final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** Every intent the app started, its own activities' and others' (a browser, the system settings). */
    public final List<Intent> started = new ArrayList<>();

    /** Starts stubs/server once for this JVM and sends the app's HTTP and HTTPS to it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0, "stubs/server/data.json");
            HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        }
        useServer(server.port());
        return server;
    }

    /** Points the JVM's HTTP and HTTPS proxy settings at a server on this machine. */
    public static void useServer(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /** Launches the app as the launcher does. */
    public Activity launchApp() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            for (ActivityController<? extends Activity> c : task) {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && c.get().getClass() == type && !c.get().isFinishing()) {
                    while (top() != c) {
                        ActivityController<? extends Activity> above = task.remove(task.size() - 1);
                        above.get().finish();
                        above.pause().stop().destroy();
                    }
                    c.pause().newIntent(intent).resume();
                    return c.get();
                }
            }
            if (!task.isEmpty() && !top().get().isFinishing()) {
                top().pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            task.add(c);
            c.setup();
            return c.get();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start " + intent, e);
        }
    }

    public ActivityController<? extends Activity> top() {
        return task.get(task.size() - 1);
    }

    /** The activity on top of the task. */
    public Activity current() {
        return task.isEmpty() ? null : top().get();
    }

    /** Runs the app for ms of its clock (real time passes too, for its network threads). */
    public void run(long ms) {
        until(() -> false, ms);
    }

    /** Runs the app until the condition holds, for ms of its clock at most; answers the condition. */
    public boolean until(BooleanSupplier condition, long ms) {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Starts what the app asked to start, destroys finished activities and resumes the new top. */
    private void settle() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        boolean topGone = false;
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = task.get(i);
            if (c.get().isFinishing()) {
                topGone |= i == task.size() - 1;
                task.remove(i);
                c.pause().stop().destroy();
            }
        }
        if (topGone && !task.isEmpty()) {
            top().resume();
        }
    }
}
