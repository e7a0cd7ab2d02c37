/*
 * Robolectric tests of the main screen: the bottom bar, page switching, the launch ad, subject
 * selection, the page and class-study switches requested through static App fields, new intents,
 * back-to-exit and the notification prompt. Each test starts the app through the support class's
 * helpers and drives it with clicks, lifecycle calls or App fields. It then advances the main
 * looper with host.run or host.until before it checks views, dialogs, toasts, started intents and
 * shared preferences. Tests that set App.pendingFragment do so before a pause and resume, and
 * expect it back at -1 afterwards.
 */
package com.prisavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.MessageDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.udesk.UdeskSDKManager;
import dialog.AdDialog;
import push.PushSessionManager;

public class MainScreenTest extends AppTestSupport {

    /**
     * With a stored category, the main screen opens on the find page with a four-item bar whose
     * first item is selected.
     */
    @Test
    public void startWithCategoryBuildsTheQuestionBankBarAndFindPage() {
        MainActivity main = startMain();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        assertEquals(4, bar.getAdapter().getItemCount());
        // barTitles reads the attached bar items in order, so this also checks that all four items
        // are laid out, not just counted by the adapter.
        assertEquals("发现 学习 热卖 我的", barTitles(bar));
        assertTrue(bar.getChildAt(0).isSelected());
        assertFalse(main.findViewById(R.id.main_homebar_ll).isShown());
        assertTrue(page() instanceof FindFragment);
        // The find page counts as tab 1 in App.currentTab even though it sits at bar position 0.
        assertEquals(1, App.currentTab);
        // With no stored default course, the current course is expected to be 501.
        assertEquals("501", main.currentCourse.getId());
    }

    /**
     * A default course saved in the user's preferences is picked as the current course when it is
     * in the category's list.
     */
    @Test
    public void storedDefaultCourseInTheListBecomesCurrent() {
        // The preference file is named after uid 1001, the session's user, and the course is
        // written before startMain so the activity can read it at start.
        app.getSharedPreferences("user_1001", Context.MODE_PRIVATE).edit()
                .putString("default_course", new Gson().toJson(category().getCourseList().get(1))).apply();
        assertEquals("502", startMain().currentCourse.getId());
    }

    @Test
    public void tappingTheBarSwitchesPagesAndTheSelectedHomeScrollsUp() {
        MainActivity main = startMain();
        RecyclerView bar = main.findViewById(R.id.mainbar_rv);
        // The two arrays run in parallel: clicking bar item items[i] must show a page of type
        // pages[i]; for example, item 1 gives StudyFragment. The order ends on item 0, so the find
        // page is showing again for the scroll part.
        Class<?>[] pages = {StudyFragment.class, FeaturedCourseTowFragment.class, MTowMineFragment.class, FindFragment.class};
        int[] items = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            bar.getChildAt(items[i]).performClick();
            // Lets queued main-looper work, such as the page switch, run before the checks.
            host.run(100);
            assertTrue(pages[i].isInstance(page()));
            assertTrue(bar.getChildAt(items[i]).isSelected());
        }
        ViewGroup scroll = ((FindFragment) page()).getView().findViewById(R.id.home_scrollview);
        ((ViewGroup) scroll.getChildAt(0)).addView(new View(app), new ViewGroup.LayoutParams(10, 5000));
        host.run(100);
        scroll.scrollTo(0, 500);
        assertEquals(500, scroll.getScrollY());
        // Tapping the already selected home item is what should scroll the page back to the top.
        bar.getChildAt(0).performClick();
        // Gives the scroll time to run on the looper's clock.
        host.run(1000);
        scroll.computeScroll(); // the drawing pass, which Robolectric leaves out
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void modalAdIsShownOnceWhenTheServerHasOne() {
        startMain();
        // Polls for up to 8000 ms of the app's clock until the newest dialog is a showing
        // AdDialog; the ad comes from a server request, so it is not there right after start.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("Quality Live Class", ((TextView) ad.findViewById(R.id.ad_title_tv)).getText().toString());
        // Once the ad is shown, App.needShowAd is cleared, so it is not shown again.
        assertFalse(App.needShowAd);
        // Tapping the ad image is expected to open its link with an ACTION_VIEW intent.
        ad.findViewById(R.id.ad_img_iv).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        ad.findViewById(R.id.ad_close_iv).performClick();
        assertFalse(ad.isShowing());
    }

    /**
     * With course 502 as the default, the ad request is expected to bring no modal ad.
     */
    @Test
    public void noModalAdLeavesItPending() {
        app.getSharedPreferences("user_1001", Context.MODE_PRIVATE).edit()
                .putString("default_course", new Gson().toJson(category().getCourseList().get(1))).apply();
        startMain();
        assertTrue(host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000)); // the request's progress dialog
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);
        // App.needShowAd stays true because no ad was shown.
        assertTrue(App.needShowAd);
    }

    /**
     * A saved session without a stored category sends the app to subject selection, and the chosen
     * subject then builds the main screen.
     */
    @Test
    public void withoutStoredCategorySubjectSelectionBuildsTheTabs() {
        savedSession("1001", "saved-session-1001");
        host.start(new Intent(app, MainActivity.class));
        assertTrue(reaches(SelectSubjectActivity.class));
        // Waits until the subject list is on screen and has loaded its two entries.
        assertTrue(host.until(() -> list() != null && list().getCount() == 2, 5000));
        // Position 1 and id 1 pick the second entry; the null view is accepted by
        // performItemClick.
        list().performItemClick(null, 1, 1);
        assertTrue(reaches(MainActivity.class));
        host.run(200);
        assertTrue(page() instanceof FindFragment);
        assertTrue(prefs.getString("App_category", "").contains("1218")); // where launch and selectCategory read it
        // Picking that subject also stores course 502 as user 1001's default course.
        assertTrue(app.getSharedPreferences("user_1001", Context.MODE_PRIVATE).getString("default_course", "").contains("502"));
    }

    @Test
    public void pendingPageIsShownOnResumeAndCleared() {
        startMain();
        App.pendingFragment = 15;
        host.top().pause().resume();
        assertTrue(page() instanceof StudyFragment);
        assertEquals(-1, App.pendingFragment);
    }

    /**
     * Code 9527 with a pending class course leads to subject selection with only that course, and
     * choosing it opens the class study page.
     */
    @Test
    public void classStudySwitchOpensTheClassCourseThenClassStudy() {
        startMain();
        App.pendingCategory = category().getCourseList().get(0);
        App.pendingClassCourse = category().getCourseList().get(0);
        App.pendingFragment = 9527;
        host.top().pause().resume();
        assertTrue(reaches(SelectSubjectActivity.class));
        host.run(100);
        assertEquals(1, list().getCount());
        list().performItemClick(null, 0, 0);
        assertTrue(reaches(MainActivity.class));
        host.run(200);
        assertTrue(page() instanceof MyClassFragment);
        assertEquals(-1, App.pendingFragment);
    }

    /**
     * Code 9527 for a category that is not in the loaded list (1219) offers customer chat instead
     * of class study.
     */
    @Test
    public void noClassStudyOffersCustomerChat() {
        Account account = new Gson().fromJson("{\"uid\":\"1001\",\"nickname\":\"Teacher Li\",\"username\":\"13800000001\"}", Account.class);
        startMain();
        // The account is saved after start, so the chat must take its user details from the saved
        // account when the dialog button is pressed.
        App.saveAccount(app, account);
        HomeSelectCourse.CourseListBean other = new HomeSelectCourse.CourseListBean();
        other.setCategoryId("1219");
        App.pendingCategory = other;
        App.pendingFragment = 9527;
        host.top().pause().resume();
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("联系客服", ((TextView) dialog.findViewById(R.id.message_positive_btn)).getText().toString());
        dialog.findViewById(R.id.message_positive_btn).performClick();
        // The chat SDK here only records what it is given, so these checks read the chat id and
        // the user info built from the account's uid, nickname and username.
        assertEquals("1001", UdeskSDKManager.getInstance().lastChatId);
        assertEquals("Teacher Li", UdeskSDKManager.getInstance().lastConfig.defaultUserInfo.get("nick_name"));
        assertEquals("13800000001", UdeskSDKManager.getInstance().lastConfig.defaultUserInfo.get("cellphone"));
        assertEquals(-1, App.pendingFragment);
    }

    @Test
    public void newIntentShowsTheRequestedTab() {
        startMain();
        // The showtag extra 6 is expected to select the mine page.
        host.start(new Intent(app, MainActivity.class).putExtra("homeSelectCourse", category()).putExtra("showtag", 6));
        assertTrue(page() instanceof MTowMineFragment);
    }

    /**
     * The first back press only warns with a toast. A second press with no clock advance falls
     * inside the two-second window, so it finishes the activity and clears the push parameters and
     * App.pendingCourseId.
     */
    @Test
    public void secondBackWithinTwoSecondsExitsAndClearsState() {
        MainActivity main = startMain();
        // A push parameter and a non-default course id are set first, so their clearing on exit
        // can be seen.
        PushSessionManager.getInstance().savePushParam(app, new com.prisavan.bean.PushParam());
        App.pendingCourseId = 7;
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(PushSessionManager.getInstance().getPushParam(app));
        assertEquals(-1, App.pendingCourseId);
    }

    /**
     * Closing the prompt records that it was shown, and its go button opens this app's
     * notification settings.
     */
    @Test
    public void notificationPromptRecordsLaterAndOpensSettings() {
        MainActivity main = startMain();
        main.showNotificationDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_iv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("notification_prompt_shown", false));

        main.showNotificationDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.prisavan", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Turns notifications off through Robolectric's NotificationManager shadow, so the method
        // under test must read that setting.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(main.areNotificationsEnabled(app));
    }

    /**
     * Returns null unless subject selection is on top, so polling conditions wait through the
     * activity change instead of failing on a cast.
     */
    private ListView list() {
        return host.current() instanceof SelectSubjectActivity ? (ListView) host.current().findViewById(android.R.id.list) : null;
    }

    /**
     * Joins the attached bar items' titles with single spaces and no leading space, for example
     * "发现 学习 热卖 我的".
     */
    private static String barTitles(RecyclerView bar) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            s.append(i == 0 ? "" : " ").append(((TextView) bar.getChildAt(i).findViewById(R.id.bar_title_tv)).getText());
        }
        return s.toString();
    }
}
