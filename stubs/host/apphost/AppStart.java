/*
 * The start: hosts the app under Robolectric (the stand-in for a device), with stubs/server as its server.
 * It launches the launcher activity as Android does, lets the flow run and prints each screen it reaches.
 * A saved login may be given (-Dapp.user, -Dapp.password): it is stored as a previous login stores it.
 * Run through the README's start command; the test command leaves it out.
 */
package apphost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private String last = "";

    @Test
    public void start() throws Exception {
        AppHost.server();
        String user = System.getProperty("app.user");
        if (user != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            prefs.edit().putBoolean("login_state", true).putString("account_user", user)
                    .putString("account_pwd", encrypt(System.getProperty("app.password", ""))).apply();
        }
        AppHost host = new AppHost();
        // every screen shown, a passing one (the launch ad screen with no ad) too
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                print(activity);
            }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        host.launchApp();
        long quiet = 0;
        for (int t = 0; t < 400 && quiet < 60; t++) {
            host.run(50);
            quiet = print(host.current()) ? 0 : quiet + 1;
        }
    }

    /** The password as a login stores it (DESede under the app's key, Base64). */
    public static String encrypt(String pwd) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PASSWORD_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "DESede"));
        return Base64.encodeToString(cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Prints the screen when it changed; answers whether it did. */
    private boolean print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + (activity == null ? "(no activity)" : activity.getClass().getName()));
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                screen.append("\n   page: ").append(f.getClass().getName());
            }
        }
        if (activity != null) {
            screen.append("\n   texts: ").append(texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            screen.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        if (screen.toString().equals(last)) {
            return false;
        }
        last = screen.toString();
        System.out.println(last);
        return true;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
