/*
 * Launch-flow tests from cold start to the first real screen: no login, saved credentials, saved
 * sessions, a WeChat-flag session, server failure, offline mode, pushes, the launch ad, an empty
 * course list and the API gateway. Launches start at SplashActivity; where a target is chosen, the
 * act extra on the ad screen's Intent records the decision. Tests check the activity reached, the
 * Intents recorded by the host, toasts, the offline dialog and the SharedPreferences left behind.
 */
package com.prisavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.loginandregister.AdvertisementOneActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import apphost.AppHost;
import push.PushSessionManager;
import stubserver.StubServer;

public class LaunchFlowTest extends AppTestSupport {

    @Test
    public void coldStartWithoutLoginOpensLoginPage() {
        host.launchApp();
        assertTrue(reaches(ChooseLoginModeActivity.class));
        assertEquals("login", started(AdvertisementOneActivity.class).getStringExtra("act"));
    }

    @Test
    public void savedCredentialsLogInAndOpenMainWithCategory() throws Exception {
        // The stub accepts this account. Success must leave autologin "1", a 32-character
        // sessionid, the category JSON, and finally the full account with its validay and
        // nickname.
        savedLogin("13800000001", "teacher123");
        host.launchApp();
        assertTrue(reaches(MainActivity.class));
        Intent ad = started(AdvertisementOneActivity.class);
        assertEquals("main", ad.getStringExtra("act"));
        assertEquals(1218, ((HomeSelectCourse) ad.getSerializableExtra("homeSelectCourse")).getCategoryId());
        assertEquals("1", prefs.getString("autologin", null));
        assertEquals(32, prefs.getString("sessionid", "").length());
        assertTrue(prefs.getString("App_category", "").contains("\"categoryId\":1218"));
        // The full account arrives after MainActivity opens, which is why this line waits up to
        // 8000 ms instead of asserting once.
        assertTrue(host.until(() -> prefs.getString("app_account", "").contains("\"validay\":\"2030-12-31\""), 8000));
        assertEquals("Teacher Li", App.getAccount(app).getNickname());
    }

    @Test
    public void wrongPasswordShowsServerMessageThenLoginPage() throws Exception {
        // A rejected password shows the server's own message as a toast, unchanged, and the launch
        // falls back to the login page.
        savedLogin("13800000001", "nope");
        host.launchApp();
        assertTrue(reaches(ChooseLoginModeActivity.class));
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithServerDownShowsLoadFailedAndStays() throws Exception {
        savedLogin("13800000001", "teacher123");
        // With nothing listening, the login request fails; the app shows load_failed and
        // SplashActivity stays current instead of moving on.
        serverDown();
        host.launchApp();
        assertTrue(host.until(() -> app.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertTrue(host.current() instanceof SplashActivity);
    }

    @Test
    public void savedSessionRefreshesThenOpensMain() {
        // A session the stub still accepts skips the credential login and lands on MainActivity.
        savedSession("1001", "saved-session-1001");
        host.launchApp();
        assertTrue(reaches(MainActivity.class));
    }

    @Test
    public void expiredSessionOpensLoginPage() {
        // The stub refuses the session "expired", so the refresh fails and the launch goes to
        // login.
        savedSession("1001", "expired");
        host.launchApp();
        assertTrue(reaches(ChooseLoginModeActivity.class));
    }

    @Test
    public void refreshWithServerDownOffersOfflineMode() throws Exception {
        savedSession("1001", "saved-session-1001");
        serverDown();
        host.launchApp();
        // The dialog appears only after the refresh fails, so its text is polled.
        assertTrue(host.until(() -> dialogText().contains("是否进入离线模式"), 8000));
        // no category stored: confirming still opens the main screen
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        // Only the start request is checked here, not which activity ends up current.
        assertTrue(host.until(() -> started(MainActivity.class) != null, 8000));
    }

    @Test
    public void weixinLoginRefreshesItsSessionOrGoesToLogin() {
        savedSession("1003", "wx-session-1003");
        // With the weixinlogin flag the stored sessionid is refreshed; once sessionid is removed,
        // a second launch on the same prefs goes to login.
        prefs.edit().putBoolean("weixinlogin", true).apply();
        host.launchApp();
        assertTrue(reaches(MainActivity.class));

        prefs.edit().remove("sessionid").apply();
        // A fresh host launches again in the same process and preferences, as a second cold start
        // would.
        AppHost second = new AppHost();
        second.launchApp();
        assertTrue(second.until(() -> second.current() instanceof ChooseLoginModeActivity, 20000));
    }

    @Test
    public void offlineConfirmAfterLoginOpensOfflineMain() {
        savedSession("1001", "saved-session-1001");
        prefs.edit().putString("App_category", CATEGORY).apply();
        // Session and category are present but there is no network. Confirming offline mode must
        // open MainActivity with App.offlineMode set, on MTowMineFragment (the mine page of
        // template 3), with the offline bar shown and the mine tab selected.
        offline();
        host.launchApp();
        assertTrue(host.until(() -> dialogText().contains("是否进入离线模式"), 8000));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        assertTrue(reaches(MainActivity.class));
        assertTrue(App.offlineMode);
        assertTrue(page() instanceof MTowMineFragment);
        assertTrue(host.current().findViewById(R.id.offline_ll).isShown());
        assertTrue(host.current().findViewById(R.id.main_mybar_ll).isSelected());
    }

    @Test
    public void offlineConfirmWithACategoryWithoutCoursesOpensOfflineMain() {
        savedSession("1001", "saved-session-1001");
        // A category whose courseList is empty must still let offline mode open on the mine page.
        prefs.edit().putString("App_category", "{\"categoryId\":1218,\"courseList\":[]}").apply();
        offline();
        host.launchApp();
        assertTrue(host.until(() -> dialogText().contains("是否进入离线模式"), 8000));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        assertTrue(reaches(MainActivity.class));
        assertTrue(page() instanceof MTowMineFragment);
    }

    @Test
    public void offlineConfirmWithoutLoginOpensLoginPageAndCancelExits() {
        // No login and no network. On the first launch the dialog's positive button leads to the
        // login page. On a second launch the negative button finishes the activity and kills the
        // process.
        offline();
        host.launchApp();
        host.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        assertTrue(reaches(ChooseLoginModeActivity.class));

        AppHost second = new AppHost();
        second.launchApp();
        second.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_negative_btn).performClick();
        assertTrue(second.current().isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pushWhileMainRunsOpensThePageAndSplashFinishes() {
        startMain();
        // MainActivity is already running when the launcher Intent arrives with pageId 4. The
        // splash must finish, the running main must switch to FeaturedCourseTowFragment, and no
        // push may stay stored.
        Intent push = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("pageId", "4");
        SplashActivity splash = (SplashActivity) host.start(push);
        host.run(300);
        assertTrue(splash.isFinishing());
        assertTrue(page() instanceof FeaturedCourseTowFragment);
        assertNull(PushSessionManager.getInstance().getPushParam(app));
    }

    @Test
    public void pushAtColdStartIsHandledOnceAfterTheTabs() {
        savedSession("1001", "saved-session-1001");
        // Cold start with the push given as transmissionContent JSON: after the session refresh,
        // the page opens once, the stored push is cleared and App.pendingFragment is back to -1.
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("transmissionContent", "{\"pageId\":\"4\"}"));
        assertTrue(reaches(MainActivity.class));
        // The extra 300 ms lets the push be applied after the tabs are built.
        host.run(300);
        assertTrue(page() instanceof FeaturedCourseTowFragment);
        assertNull(PushSessionManager.getInstance().getPushParam(app));
        assertEquals(-1, App.pendingFragment);
    }

    @Test
    public void launchAdIsFetchedForTheStoredCategoryAndShown() {
        savedSession("1001", "saved-session-1001");
        // With a stored category, the stub returns an ad for 1218. Clicking the image starts
        // ACTION_VIEW for its link, and after its delay the ad screen still opens MainActivity.
        prefs.edit().putString("App_category", CATEGORY).apply();
        host.launchApp();
        assertTrue(reaches(AdvertisementOneActivity.class));
        assertEquals("Spring Exam Sprint", ((TextView) host.current().findViewById(R.id.ad_title_tv)).getText().toString());
        host.current().findViewById(R.id.ad_img_iv).performClick();
        assertTrue(reaches(MainActivity.class));
        // The link Intent is the next-to-last start, just before MainActivity's.
        assertEquals("http://app-api.example/ad/open1218", host.started.get(host.started.size() - 2).getDataString());
    }

    @Test
    public void categoryWithoutCoursesOpensTheExamPicker() throws Exception {
        // Copies the stub data with category 1218's courseList emptied and serves it from a second
        // stub on a free port; the launch must then open the exam picker.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getAsJsonObject();
        data.getAsJsonObject("categories").getAsJsonObject("1218").add("courseList", new JsonArray());
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes("UTF-8"));
        StubServer empty = StubServer.start(0, file.toString());
        try {
            AppHost.useServer(empty.port());
            savedSession("1001", "saved-session-1001");
            host.launchApp();
            assertTrue(host.until(() -> started(SelectExaminActivity.class) != null, 20000));
        } finally {
            // Stops the second stub even when the assertion fails.
            empty.stop();
        }
    }

    @Test
    public void apiGatewayLoginAndAdReachTheSameScreens() throws Exception {
        // The gateway flag is static; startApp resets it before the next test.
        App.useApiGateway = true;
        savedLogin("13800000001", "teacher123");
        prefs.edit().putString("App_category", CATEGORY).apply();
        host.launchApp();
        assertTrue(reaches(AdvertisementOneActivity.class));
        assertEquals("Spring Exam Sprint", ((TextView) host.current().findViewById(R.id.ad_title_tv)).getText().toString());
        assertTrue(reaches(MainActivity.class));
        // The nickname is polled because the account arrives after MainActivity opens.
        assertTrue(host.until(() -> "Teacher Li".equals(App.getAccount(app).getNickname()), 8000));
    }

    @Test
    public void apiGatewayRefreshOpensMainOrLogin() {
        App.useApiGateway = true;
        // Through the gateway, a good session must open MainActivity and "expired" must open
        // login, as without it.
        savedSession("1001", "saved-session-1001");
        host.launchApp();
        assertTrue(reaches(MainActivity.class));

        savedSession("1001", "expired");
        AppHost second = new AppHost();
        second.launchApp();
        assertTrue(second.until(() -> second.current() instanceof ChooseLoginModeActivity, 20000));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, when the latest one is closed, or
        // when it has no message_content_tv, so polling callers never get null.
        if (d == null || !d.isShowing()) {
            return "";
        }
        TextView message = d.findViewById(R.id.message_content_tv);
        return message == null ? "" : message.getText().toString();
    }
}
