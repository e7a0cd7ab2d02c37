/*
 * Hosts the app's main screen. It records screen metrics and resolves the exam category from the
 * launch intent, the stored App_category preference or a server request. It then builds a bottom
 * bar of typed tabs and swaps one fragment into main_content_fl for each tab type. Control runs
 * from onCreate or onNewIntent through initTabs or selectCategory to setupBottomBar and
 * showFragment, and bar clicks call showFragment again. Static fields on App, such as currentTab,
 * pendingFragment, pendingCourseId and currentCourse, are shared with other screens so that
 * onResume and showFragment can jump to a requested tab.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MainBarList;
import com.prisavan.bean.PushParam;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.fragments.FeaturedCourseFragment;
import com.prisavan.fragments.FreeCollarFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveFragment;
import com.prisavan.fragments.MyClassFragment;
import com.prisavan.fragments.MyFragment;
import com.prisavan.fragments.MyQuestionsFragment;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.fragments.bktk_module.HomeFragmentTwo;
import com.prisavan.fragments.bktk_module.MyBKTKFragment;
import com.prisavan.fragments.bktk_module.QuestionBankFragment;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan.fragments.module.MineFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import com.prisavan.fragments.module2.FeaturedCourseTowFragment;
import com.prisavan.fragments.module2.FindFragment;
import com.prisavan.fragments.module2.MTowMineFragment;
import com.prisavan.fragments.module2.StudyFragment;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialog;
import com.prisavan.view.MyScrollView;
import com.gensee.vod.VodSite;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import adapter.MainBarAdapter;

import dialog.AdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.PushSessionManager;
import app.support.AppLogger;
import app.support.HttpHelper;
import app.support.ListUtil;
import app.support.LogoutHelper;
import app.support.NetworkUtil;
import app.support.PushManager;

/**
 * 主页
 *
 */
public class MainActivity extends LiveHostActivity implements View.OnClickListener {

    /**
     * Current exam category. Its course list and tab bar list drive initTabs, and
     * resolveTemplateId writes a template id into it, creating an empty one when it is null.
     */
    public HomeSelectCourse homeSelectCourse;

    /**
     * Course handed to the home fragments. It is first loaded from the user's default_course
     * preference, then reset in initTabs to the first course, or to the stored default when that
     * is still in the course list.
     */
    public HomeSelectCourse.CourseListBean currentCourse;
    /**
     * Read from the launch intent extra "tag", defaulting to 2.
     */
    public int launchTag;
    private List<HomeSelectCourse.CourseListBean> courseList;
    public LiveFragment liveFragment;
    public HomeFragment homeFragment;
    /**
     * Static, so other classes can reach the class fragments; each showFragment call for tab 2 or
     * 5 replaces them with new instances.
     */
    public static ClassFragment classFragment;
    public static MyClassFragment myClassFragment;
    public FreeCollarFragment freeCollarFragment;
    private FeaturedCourseFragment featuredCourseFragment;
    private MyFragment myFragment;
    private SharedPreferences userPrefs;
    private int lastTabRequest = Integer.MIN_VALUE;
    public static boolean canRefresh = true;
    public static boolean canNavigate = true;
    /**
     * Screen size in pixels and dp, filled in onCreate and read statically elsewhere.
     */
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static int screenDensityDpi;
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static float screenDensity;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;
    private FrameLayout contentFrame;
    private LinearLayout selectedBar;
    private ImageView selectedIcon;
    private TextView selectedText;
    private boolean isOfflineMode = false; //是否为离线模式
    /**
     * Static offline bar, bound in bindViews and made visible only on an offline start.
     */
    public static LinearLayout offlineLayout;
    private LinearLayout homeBarLayout;
    private LinearLayout myBarLayout;
    private FeaturedCourseOneFragment featuredCourseOneFragment;
    public ModuleHomeFragment1 moduleHomeFragment;
    private MineFragment mineFragment;
    public SharedPreferences defaultPrefs; // 默认的SharedPreference（与当前用户无关）
    private RecyclerView mainBarRecycler;
    public MainBarAdapter mainBarAdapter;
    /**
     * Tab definitions for the bottom bar. setHomeSelectCourse, selectCategory and initTabs replace
     * it or clear and refill it, and setupBottomBar passes it to MainBarAdapter.
     */
    private List<MainBarList> mainBarList = new ArrayList<>();
    /**
     * This class sets it true in onResume and false only in onDestroy, so it stays true while the
     * activity is paused.
     */
    public static boolean isVisible;
    public static boolean isRunning; // App.setMainActivity / clearMainActivity 维护

    public static int mainTabCount;
    public static int mainTabIndex;

    /**
     * Adopts the category's tab list only when that list is non-empty. It does not rebuild the
     * bar, so setupBottomBar or initTabs must run afterwards for the change to show.
     */
    public void setHomeSelectCourse(HomeSelectCourse homeSelectCourse) {
        this.homeSelectCourse = homeSelectCourse;
        if (homeSelectCourse != null && !homeSelectCourse.isEmptyBarList()) {
            mainBarList = homeSelectCourse.getAppTabbarList();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tags analytics with the user id so that later events are attributed to this user.
        GrowingIO.getInstance().setUserId(App.getUser(context).getUid());
        setContentView(R.layout.com_main_layout);

        // 获得屏幕宽、高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        screenDensityDpi = dm.densityDpi;
        screenDensity = dm.density;
        // 转换dp
        screenWidthDp = (int) (screenWidthPx / screenDensity);
        screenHeightDp = (int) (screenHeightPx / screenDensity);

        // Per-user preferences file named user_ plus the uid; initTabs reads default_course from
        // the same file.
        userPrefs = getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE);
        // With no stored default the JSON is empty and Gson returns null, so currentCourse may be
        // null until initTabs sets it.
        currentCourse = new Gson().fromJson(userPrefs.getString("default_course", ""), HomeSelectCourse.CourseListBean.class);
        Intent intent = getIntent();
        launchTag = intent.getIntExtra("tag", 2);
        // The offline flag is mirrored into App.offlineMode so other screens can read it.
        isOfflineMode = intent.getBooleanExtra("offlineTag", false);
        App.offlineMode = isOfflineMode;
        if (isOfflineMode) {
            // 离线模式（直接进入缓存列表）
            bindViews();
            offlineLayout.setVisibility(View.VISIBLE);
            homeSelectCourse = App.getInstance().selectedCategory; // 启动页离线模式选定的期份
            // An offline start opens tab 6 directly and skips service setup, tab building and ads.
            // Because isOfflineMode is set, showFragment also highlights the static mine bar.
            showFragment(6);
        } else {
            // 正常模式
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
            // bindViews must run before initTabs or selectCategory, because setupBottomBar uses
            // mainBarRecycler.
            bindViews();

            App.getInstance().initServices();
            if (App.optionalServicesEnabled) {
                App.getInstance().initOptionalServices();
            }
            // Registers this activity with App; onDestroy clears the registration.
            App.getInstance().setMainActivity(this);
            // A category from the intent that has both courses and a tab list goes straight to
            // initTabs. Otherwise selectCategory resolves the category. Tag 1 means open the first
            // bar.
            if (homeSelectCourse != null && !ListUtil.isEmpty(homeSelectCourse.getCourseList()) && !homeSelectCourse.isEmptyBarList()) {
                initTabs(1);
            } else {
                selectCategory(1);
            }

            // isClassroomBuild returns false here, so needShowAd keeps the value App gave it.
            if (isClassroomBuild()) {
                App.needShowAd = false;
            }

            // The ad request needs a category id. It comes from the resolved category, or else
            // from the App_category JSON saved by onHandleMessage; a missing value or "{}" skips
            // the request.
            if (App.needShowAd) {
                if (homeSelectCourse != null) {
                    loadAdvertisement("" + homeSelectCourse.getCategoryId());
                } else {
                    String category = defaultPrefs.getString("App_category", null);
                    if (!"{}".equals(category) && !TextUtils.isEmpty(category)) {
                        loadAdvertisement("" + new Gson().fromJson(category, HomeSelectCourse.class).getCategoryId());
                    }
                }
            }
        }

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);

        // showtag picks the tab to open, with 1 meaning the first bar. A pending 9528 request on
        // App overrides it, and showFragment turns that request into tab 5.
        int tag = intent.getIntExtra("showtag", 1);
        homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
        if (App.pendingFragment == 9528) {//切换到班级学习界面
            tag = 9528;
        }
        // Unlike onCreate, this check does not look at the tab bar list.
        if (homeSelectCourse != null && !ListUtil.isEmpty(homeSelectCourse.getCourseList())) {
            initTabs(tag);
        } else {
            selectCategory(tag);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the static visibility flag, the static offline bar and App's reference to
        // this activity, so none of them outlives it.
        MainActivity.isVisible = false;
        offlineLayout = null;
        App.getInstance().releaseServices();
        App.getInstance().clearMainActivity();
    }

    /**
     * 选择是否为默认考试
     */
    public void selectCategory(final int tag) {
        // The literal holds no comma, so this test is false and the preference branch at the end
        // runs. The request branch fetches the user's category and tab list from the server
        // instead.
        if ("1218".contains(",")) { //判断是单考试还是多考试（多考试需要重新请求接口）
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("sessionid", App.getUser(context).getSessionid());
            postParams.put("uid", App.getUser(context).getUid());
            postParams.put("market", App.market);
            showProgress(false);
            // The response is parsed in the callback. errcode 0 means success; any other code
            // falls through without a message.
            HttpHelper.post(context, TAG, App.baseUrl + "/exam/findUserInterestCourse", postParams, rawResult -> {
                hideProgress();
                try {
                    JSONObject rawResultObj = new JSONObject(rawResult);
                    int errcode = rawResultObj.optInt("errcode");
                    if (errcode == 0) {
                        JSONObject object = rawResultObj.optJSONObject("interestExam");
                        homeSelectCourse = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                        homeSelectCourse.setIsShowUnit(rawResultObj.optInt("isShowUnit"));
                        JSONArray array = rawResultObj.optJSONArray("appTabbarList");
                        if (array != null) {
                            // The bar list is cleared and refilled in place only when the response
                            // carries appTabbarList.
                            mainBarList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                MainBarList bean = new Gson().fromJson(array.opt(i).toString(), MainBarList.class);
                                mainBarList.add(bean);
                            }
                            homeSelectCourse.setAppTabbarList(mainBarList);
                        }
                        // correct stays true unless the server's category id matches none of the
                        // comma-separated ids. Example: with ids "12,18" and category 18, the loop
                        // sets false at 12, then sets true and breaks at 18.
                        boolean correct = true;
                        String categoryId = "1218";
                        if ("1218".contains(",")) {
                            categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                            String mCategorys[] = "1218".split(",");

                            for (String id : mCategorys) {
                                if (id.equals(categoryId)) {
                                    correct = true;
                                    break;
                                }
                                correct = false;
                            }

                        }
                        if (!correct && "1218".contains(",")) {
                            Intent intent = new Intent(context, SelectExaminActivity.class);
                            // The two literals differ, so the plain SelectExaminActivity is
                            // opened.
                            if ("com.bkquestionbank".equals("com.cloudquestionbank_teacher")) { //判断是哪个项目
                                intent = new Intent(context, SelectExaminTwoActivity.class);
                            }
                            startActivity(intent);
                        } else {
                            // initTabs is posted to the activity's handler, so the tab and
                            // fragment work runs as its own message after this callback returns.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    initTabs(tag);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                hideProgress();
                showShortToast(R.string.network_error);
            });
        } else {
            // Reads the category saved by onHandleMessage. With none saved, SelectSubjectActivity
            // is started and given this activity's handler; a 1824 message on that handler saves a
            // category and builds the tabs from the first bar.
            String category = PreferenceManager.getDefaultSharedPreferences(context).getString("App_category", null);
            if (TextUtils.isEmpty(category)) {
                SelectSubjectActivity.startWithHandler(context, handler, "1218");
            } else {
                homeSelectCourse = new Gson().fromJson(category, HomeSelectCourse.class);
                initTabs(tag);
            }
        }
    }


    /**
     * 获取班级学习页签
     */
    public void loadClassTabbar(final String categoryId) {
        // Asks the server whether class study exists for the category. If isShow is "1" and App
        // holds a pending course, SelectSubjectActivity opens with that single course and the
        // course is cleared. Any other isShow shows a customer-service dialog. A missing isShow or
        // a nonzero errcode changes nothing, so pendingFragment stays 9527 and the next onResume
        // asks again.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("market", App.market);
        postParams.put("categoryId", categoryId);
        showProgress(false);
        HttpHelper.post(context, TAG, App.baseUrl + "/exam/findClassTabbar", postParams, rawResult -> {
            hideProgress();
            try {
                JSONObject rawResultObj = new JSONObject(rawResult);
                int errcode = rawResultObj.optInt("errcode");
                if (errcode == 0) {
                    if (rawResultObj.has("isShow")) {
                        if (rawResultObj.optString("isShow").equals("1")) {
                            List<HomeSelectCourse.CourseListBean> selectCourseList = new ArrayList<>();
                            if (App.pendingClassCourse != null) {
                                selectCourseList.add(App.pendingClassCourse);
                                SelectSubjectActivity.startWithCourses(context, selectCourseList, categoryId, 0, -2);
                                App.pendingClassCourse = null;
                            } else {
                                App.pendingFragment = -1;
                            }

                        } else {
                            showMessageDialog(null, "暂无班级学习功能模块，如有疑问请联系客服", "联系客服", new MessageDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    // Chat needs a connection. The user's uid is passed both as
                                    // sdk_token and as the id given to entryChat.
                                    if (NetworkUtil.isConnected(MainActivity.this)) {
                                        String id = App.getUser(MainActivity.this.context).getUid();
                                        Map<String, String> conditions = new HashMap<>();
                                        conditions.put("sdk_token", id);
                                        conditions.put("nick_name", App.getUser(MainActivity.this.context).getNickname());
                                        conditions.put("cellphone", App.getUser(MainActivity.this.context).getUsername());
                                        conditions.put("description", "用户");
                                        UdeskConfig.Builder builder = new UdeskConfig.Builder();
                                        builder.setdefaultUserInfo(conditions);
                                        UdeskSDKManager.getInstance().entryChat(MainActivity.this.context, builder.build(), id);
                                    } else {
                                        MainActivity.this.hideProgress();
                                        MainActivity.this.showShortToast(R.string.network_error);
                                    }

                                }
                            }, "我知道了", new MessageDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    MainActivity.this.hideProgress();
                                }
                            });
                            App.pendingFragment = -1;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            hideProgress();
            showShortToast(R.string.network_error);
        });
    }

    /**
     * 设置底部菜单栏 item 布局及 item 点击事件
     */
    public void setupBottomBar(int tag) {
        // initTabs only calls this with a non-empty list. The grid gets one column per bar, so all
        // tabs share the width equally.
        if (mainBarList == null) {
            showShortToast(R.string.unknown_error);
            return;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mainBarList.size());
        mainBarRecycler.setLayoutManager(gridLayoutManager);

        mainBarAdapter = new MainBarAdapter(tag, context, mainBarList, resolveTemplateId());
        mainBarRecycler.setAdapter(mainBarAdapter);

        mainBarAdapter.setOnBarClickListener(new MainBarAdapter.OnBarClickListener() {
            @Override
            public void onBarClick(View view) {
                // The clicked view's position indexes mainBarList. Its type is the tab number
                // shared with showFragment and App.currentTab.
                int position = mainBarRecycler.getChildAdapterPosition(view);
                // An expanded bar is collapsed on any click before the tab switch.
                if (mainBarAdapter.isExpanded()) {
                    mainBarAdapter.setExpanded(false);
                    mainBarAdapter.notifyDataSetChanged();
                }

                //选中的类型是否与点击的类型相同
                if (App.currentTab != Integer.valueOf(mainBarList.get(position).getType())) {
                    mainBarAdapter.setSelectedType(Integer.valueOf(mainBarList.get(position).getType()));
                    showFragment(Integer.valueOf(mainBarList.get(position).getType()));
                }
            }

            @Override
            public void onScrollToTop(View view) {
                // Finds whichever fragment is in main_content_fl and scrolls its home_scrollview
                // to the top when the bar asks for it.
                MyScrollView homeScrollView = getSupportFragmentManager().findFragmentById(R.id.main_content_fl).getView().findViewById(R.id.home_scrollview);
                homeScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    public MainBarAdapter getMainBarAdapter() {
        return mainBarAdapter;
    }

    /**
     * 默认显示页签
     */

    private void initTabs(int tag) {
        // Without courses nothing can be shown, so the exam selection screen opens instead.
        if (homeSelectCourse == null || ListUtil.isEmpty(homeSelectCourse.getCourseList())) {//日志处理
            AppLogger.error("VolleyHttpUtil", "-----------homeSelectCourse is null or homeSelectCourse.getCourseList() is null");
            Intent intent = new Intent(context, SelectExaminActivity.class);
            startActivity(intent);
            return;
        }
        // The switched literal matches neither case, so the default branch runs. There
        // resolveTemplateId returns 3 for this build, because isTiKuBuild is true and
        // homeSelectCourse is set. That gives four bars: discover 1, study 15, hot sale 4 and mine
        // 6.
        switch ("com.cloudquestionbank_teacher") {
            case "cn.bkw_fire_control":
            case "com.prisavan_abuildingtfw":
                mainBarList.clear();
                mainBarList.add(new MainBarList(R.drawable.main_homebar_selector, "学习", 1));
                mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "精选", 4));
                mainBarList.add(new MainBarList(R.drawable.main_mybar_selector, "我的", 6));
                break;
            default:
                int barType = resolveTemplateId();
                switch (barType) {
                    case 3:
                        mainBarList.clear();
                        mainBarList.add(new MainBarList(R.drawable.main_icon_find_selector, "发现", 1));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_study_selector, "学习", 15));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_hot_sale_selector, "热卖", 4));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_my_selector, "我的", 6));
                        break;
                    case 4:
                        mainBarList.clear();
                        mainBarList.add(new MainBarList(R.drawable.main_homebar_selector3, "首页", 1));
                        mainBarList.add(new MainBarList(R.drawable.main_icon_tiku_selector, "题库", 19));
                        mainBarList.add(new MainBarList(R.drawable.main_mybar_selector3, "我的", 6));
                        break;
                    default:
                        // Other template ids use the category's own tab list.
                        mainBarList = homeSelectCourse.getAppTabbarList();
                        break;
                }
                break;
        }

        // Tag 1 means start on the first bar. Any other tag is looked up among the bar types and
        // falls back to the first bar if it is absent. With bars 1, 15, 4 and 6, tag 4 is kept and
        // tag 8 becomes 1. A tag such as 9528 that no bar carries is replaced too, but
        // showFragment still honours App.pendingFragment.
        if (mainBarList.size() > 0) {
            if (tag == 1) { //是否是同一页面初始化
                tag = Integer.valueOf(mainBarList.get(0).getType());
            } else {
                boolean notExist = false;
                int i;
                for (i = 0; i < mainBarList.size(); i++) {
                    if (tag == Integer.valueOf(mainBarList.get(i).getType())) {
                        break;
                    }
                    if (i == mainBarList.size() - 1) {
                        notExist = true;
                    }
                }
                if (notExist) {
                    tag = Integer.valueOf(mainBarList.get(0).getType());
                }
            }
            setupBottomBar(tag);
        } else {
            showShortToast(R.string.unknown_error);
        }
        // The category and current course are published on App for other screens.
        App.getInstance().homeSelectCourse = homeSelectCourse;
        this.courseList = homeSelectCourse.getCourseList();
        // Starts from the first course, then switches to the user's saved default_course if its id
        // is still in this category's list, unless tag is 9528. The stored object, not the list
        // entry, becomes current.
        currentCourse = App.getInstance().currentCourse = courseList.get(0);
        String defaultCourse = context.getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE)
                .getString("default_course", null);
        if (!TextUtils.isEmpty(defaultCourse) && tag != 9528) {
            HomeSelectCourse.CourseListBean defaultCourseBean = new Gson().fromJson(defaultCourse, HomeSelectCourse.CourseListBean.class);
            for (HomeSelectCourse.CourseListBean cb : homeSelectCourse.getCourseList()) {
                if (cb.getId().equals(defaultCourseBean.getId())) {
                    currentCourse = App.getInstance().currentCourse = defaultCourseBean;

                    break;
                }
            }
        }
        // Tags 2, 4, 5, 6, 7, 8, 9 and 15 open their own tab. 9528 opens class study (5), and
        // every other tag, including 3 and 19, opens home (1).
        switch (tag) {
            case 2: // 班级页面
                showFragment(2);
                break;
            case 4: // 精选课程
                showFragment(4);
                break;
            case 5: // 班级学习页面
                showFragment(5);
                break;
            case 6: // 我的
                showFragment(6);
                break;
            case 7: // 直播
                showFragment(7);
                break;
            case 8: // 我的提问
                showFragment(8);
                break;
            case 9: // 公开课页面
                showFragment(9);
                break;
            case 15: // 学习
                showFragment(15);
                break;
            default:
                if (tag == 9528) {
                    showFragment(5);
                } else {
                    showFragment(1);
                }
                break;
        }
        // Any push parameters held by PushSessionManager are passed to PushManager once the tabs
        // are built.
        PushParam pushParam = PushSessionManager.getInstance().getPushParam(context);
        if (pushParam != null) {
            PushManager.getInstance().handlePush(context, pushParam);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Message 1824 carries the chosen HomeSelectCourse. It is saved as JSON under
            // App_category in the default preferences, where the launch screen and selectCategory
            // read it, and the tabs are rebuilt starting from the first bar. A null obj is ignored.
            case 1824: // 设置当前考试
                if (msg.obj != null) {
                    homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("App_category",
                            new Gson().toJson(homeSelectCourse)).apply();
                    initTabs(1);
                }
                break;
            default:
                super.onHandleMessage(msg);
                break;
        }
    }

    /**
     * 获取广告接口
     */
    private void loadAdvertisement(String categoryId) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("type", "modalBanner");
        postParams.put("market", App.market);
        postParams.put("categoryid", categoryId);
        // The course id is optional. A missing current course falls back to App's, and the
        // parameter is left out if neither has an id.
        if ((currentCourse == null || currentCourse.getId() == null) && App.getInstance().currentCourse != null) {
            currentCourse = App.getInstance().currentCourse;

        }
        if (currentCourse != null && currentCourse.getId() != null) {
            postParams.put("courseid", currentCourse.getId());
        }
        showProgress(false);
        HttpHelper.post(context, TAG, App.baseUrl + "/userInfo/getAdList", postParams,
                rawResult -> {
                    hideProgress();
                    JSONObject rawResultObj;
                    try {
                        rawResultObj = new JSONObject(rawResult);
                        int errcode = rawResultObj.optInt("errcode");
                        // Only errcode 0 leads to the dialog. A network failure goes to
                        // onRequestFailed, while other codes are silent.
                        if (errcode == 0) {
                            ADMData admData = new Gson().fromJson(rawResult, ADMData.class);
                            if (admData != null) {
                                showAdDialog(admData);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    hideProgress();
                    onRequestFailed();
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Handles a tab request left in App.pendingFragment by another screen. 9527 checks class
        // study for the pending category and leaves the request set. 9528 is left for showFragment
        // to consume. Any other value opens that tab and is cleared.
        if (App.pendingFragment != -1) {
            if (App.pendingFragment == 9527) {
                if (App.pendingCategory != null && App.pendingCategory.getCategoryId() != null) {
                    loadClassTabbar(App.pendingCategory.getCategoryId());
                }
            } else if (App.pendingFragment == 9528) {
                // Returning here keeps 9528 pending; showFragment later maps it to tab 5 and
                // resets it.
                return;
            } else {
                showFragment(App.pendingFragment);
                App.pendingFragment = -1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the static home and mine bar layouts get click listeners, routed through onClick;
     * offline mode highlights these same two.
     */
    private void bindViews() {
        mainBarRecycler = findViewById(R.id.mainbar_rv);

        contentFrame = findViewById(R.id.main_content_fl);

        offlineLayout = findViewById(R.id.offline_ll);

        homeBarLayout = findViewById(R.id.main_homebar_ll);
        myBarLayout = findViewById(R.id.main_mybar_ll);
        homeBarLayout.setOnClickListener(this);
        myBarLayout.setOnClickListener(this);
    }

    /**
     * 显示指定的 Fragment
     */
    public void showFragment(int index) {

        // A pending request from App overrides the index passed in, and 9528 is mapped to class
        // study (5). Any call made while a request is pending therefore opens the requested tab.
        if (App.pendingFragment != -1) { //应用对切换子界面进行处理
            index = App.pendingFragment;
        }
        if (App.pendingFragment == 9528) {
            index = 5;
        }
        // 开启事务处理
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each case sets App.currentTab, which the bar click handler compares against, and
        // replaces main_content_fl with a new fragment. An index with no case commits an empty
        // transaction and leaves the current page in place.
        switch (index) {
            case 1: // 首页
                App.currentTab = 1;

                // isModuleBuild is false for this build, so the template branches below decide.
                // Only template 1 and the default home page receive the current course as an
                // argument.
                if (MainActivity.isModuleBuild()) {
                    transaction.replace(R.id.main_content_fl, new HomeFragmentTwo());
                    break;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("courseListBean", currentCourse);
                    if (resolveTemplateId() == 1) {
                        moduleHomeFragment = new ModuleHomeFragment1();
                        moduleHomeFragment.setArguments(bundle);
                        transaction.replace(R.id.main_content_fl, moduleHomeFragment);
                    } else if (resolveTemplateId() == 3) {//tiku
                        FindFragment findFragment = new FindFragment();
                        transaction.replace(R.id.main_content_fl, findFragment);
                    } else if (resolveTemplateId() == 4) {
                        transaction.replace(R.id.main_content_fl, new HomeFragmentTwo());
                    } else {
                        homeFragment = new HomeFragment();
                        homeFragment.setArguments(bundle);
                        transaction.replace(R.id.main_content_fl, homeFragment);
                    }
                }

                // Offline mode never builds the RecyclerView bar, so the static home layout is
                // highlighted instead.
                if (isOfflineMode) {
                    selectBarItem(R.id.main_homebar_ll, R.id.main_homebar_iv, R.id.main_homebar_tv);
                }
                break;
            case 4: // 精选课程

                App.currentTab = 4;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFreeBar", false);
                // A course id left by another screen is passed once to the featured page and then
                // cleared.
                if (App.pendingCourseId != -1) {
                    bundle.putInt("courseId", App.pendingCourseId);
                    App.pendingCourseId = -1;
                }

                if (resolveTemplateId() == 1) {
                    featuredCourseOneFragment = new FeaturedCourseOneFragment();
                    featuredCourseOneFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, featuredCourseOneFragment);
                } else if (resolveTemplateId() == 3) {
                    FeaturedCourseTowFragment featuredCourseTowFragment = new FeaturedCourseTowFragment();
                    transaction.replace(R.id.main_content_fl, featuredCourseTowFragment);
                } else {
                    featuredCourseFragment = new FeaturedCourseFragment();
                    featuredCourseFragment.setArguments(bundle);
                    transaction.replace(R.id.main_content_fl, featuredCourseFragment);
                }

                break;
            case 3: // 免费领取课程

                App.currentTab = 3;
                freeCollarFragment = new FreeCollarFragment();
                featuredCourseFragment = new FeaturedCourseFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isFreeBar", true);
                freeCollarFragment.setArguments(bundle2);
                transaction.replace(R.id.main_content_fl, freeCollarFragment);
                break;
            case 6: // 我的
                App.currentTab = 6;
                if (MainActivity.isModuleBuild()) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    transaction.replace(R.id.main_content_fl, myBKTKFragment);
                    break;
                } else if (resolveTemplateId() == 1) {
                    mineFragment = new MineFragment();
                    transaction.replace(R.id.main_content_fl, mineFragment);
                } else if (resolveTemplateId() == 3) {
                    MTowMineFragment mTowMineFragment = new MTowMineFragment();
                    transaction.replace(R.id.main_content_fl, mTowMineFragment);
                } else if (resolveTemplateId() == 4) {
                    MyBKTKFragment myBKTKFragment = new MyBKTKFragment();
                    transaction.replace(R.id.main_content_fl, myBKTKFragment);
                } else {
                    myFragment = new MyFragment();
                    transaction.replace(R.id.main_content_fl, myFragment);
                }
                if (isOfflineMode) {
                    selectBarItem(R.id.main_mybar_ll, R.id.main_mybar_iv, R.id.main_mybar_tv);
                }
                break;
            case 7: // 直播
                App.currentTab = 7;
                LiveFragment live = new LiveFragment();
                transaction.replace(R.id.main_content_fl, live);
                break;
            case 8: // 我的提问
                App.currentTab = 8;
                MyQuestionsFragment myQuestionsFragment = MyQuestionsFragment.newInstance(false);
                transaction.replace(R.id.main_content_fl, myQuestionsFragment);
                break;
            case 15: // 学习
                App.currentTab = 15;
                StudyFragment studyFragment = new StudyFragment();

                transaction.replace(R.id.main_content_fl, studyFragment);
                break;
            case 9: // 公开课页面
                App.currentTab = 9;
                PublicClassFragment publicClassFragment = new PublicClassFragment();
                transaction.replace(R.id.main_content_fl, publicClassFragment);
                break;
            case 5: // 班级学习页面
                App.currentTab = 5;
                myClassFragment = new MyClassFragment();
                transaction.replace(R.id.main_content_fl, myClassFragment);
                break;
            case 2: // 班级页面
                App.currentTab = 2;
                classFragment = new ClassFragment();
                Bundle bundle1 = new Bundle();
                // getIntent still returns the starting intent, because onNewIntent does not
                // replace it, so isClass keeps its launch value.
                bundle1.putInt("isClass", getIntent().getIntExtra("isClass", 0));
                classFragment.setArguments(bundle1);
                transaction.replace(R.id.main_content_fl, classFragment);
                break;
            case 19: // 题库
                App.currentTab = 19;
                QuestionBankFragment questionBankFragment = new QuestionBankFragment();
                transaction.replace(R.id.main_content_fl, questionBankFragment);
                break;
        }
        // commitAllowingStateLoss lets the switch happen even after state is saved, for example
        // from a network callback. The change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // After the requested tab is shown, the bar is rebuilt with that tab as its tag and the
        // request is cleared. For 9528 the bar receives 9528 itself.
        if (App.pendingFragment != -1) { //应用切换后重置
            setupBottomBar(App.pendingFragment);
            App.pendingFragment = -1;
        }
    }

    /**
     * 选中菜单栏
     */
    public void selectBarItem(int barId, int imgId, int textId) {
        // Clears the previous selection first, so only one of the static bar items stays selected.
        if (selectedBar != null) {
            selectedBar.setSelected(false);
        }
        if (selectedIcon != null) {
            selectedIcon.setSelected(false);
        }
        if (selectedText != null) {
            selectedText.setSelected(false);
        }
        selectedBar = findViewById(barId);
        selectedIcon = findViewById(imgId);
        selectedText = findViewById(textId);
        selectedBar.setSelected(true);
        selectedIcon.setSelected(true);
        selectedText.setSelected(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.main_homebar_ll:
                showFragment(1);
                break;
            case R.id.main_mybar_ll:
                showFragment(6);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press shows a toast and stores the time. A
        // second press 1500 ms later exits, while one 2500 ms later shows the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            CustomToast toast = CustomToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            lastBackPressTime = System.currentTimeMillis();
        } else {

            // Push bookkeeping runs first. Then the activity finishes and the video SDK, the app
            // and the logout helper state are released.
            PushSessionManager.getInstance().onAppExit(context);
            super.onBackPressed();
            VodSite.release();
            App.exit();
            LogoutHelper.clear();
        }

    }

    @Override
    public void refreshView() {
        super.refreshView();
    }

    /**
     * 广告弹窗
     */

    private void showAdDialog(ADMData data) {
        // Only the first advertisement is shown. An empty list leaves needShowAd set, so a later
        // request can still show one.
        if (data.getList().size() > 0) {
            AdDialog adDialog = new AdDialog(this, data.getList().get(0).getImg(),
                    data.getList().get(0).getLink(), data.getList().get(0).getTitle());
            adDialog.show();
            App.needShowAd = false;
        }

    }

    /**
     * 提示用户开启消息通知
     */
    public void showNotificationDialog() {
        // Builds a full-width, untitled dialog that cannot be cancelled by back or outside
        // touches. The close icon defers the prompt and the go button opens system settings.
        final Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature must come before setContentView, which is called further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_notification_msg, null);
        layout.findViewById(R.id.close_iv).setOnClickListener(v -> onNotificationLaterClick(dialog, v));
        View confirm = layout.findViewById(R.id.btn_go);
        confirm.setSelected(true);
        confirm.setOnClickListener(v -> onNotificationSettingsClick(dialog, v));
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Closing records in PushSessionManager that the prompt has been shown.
     */
    final void onNotificationLaterClick(Dialog dialog, View view) {
        dialog.dismiss();
        PushSessionManager.getInstance().markNotificationPromptShown(context);
    }

    /**
     * 打开系统的通知设置页面
     */
    final void onNotificationSettingsClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        // API 26 and above pass EXTRA_APP_PACKAGE. API 21 to 25 pass app_package and app_uid
        // extras to the same action. Older versions open the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * 判断是否打开了通知权限
     *
     * @return 是否打开了
     */
    public boolean areNotificationsEnabled(Context context) {
        // Any exception counts as disabled. The context argument, not this activity, is queried.
        boolean flag = true;
        try {

            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            flag = notification.areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    //解析templateId为button 类型
    public int resolveTemplateId() {
        // Has side effects. With no category it stores a new empty one with template 0. Otherwise
        // a build override rewrites the category's templateId, 4 for module builds and 3 for
        // question-bank builds, before returning it. For this build isTiKuBuild is true, so any
        // existing category reports 3.
        if (homeSelectCourse == null) {
            homeSelectCourse = new HomeSelectCourse();
            homeSelectCourse.setTemplateId(0);
        } else {
            if (isModuleBuild()) {
                homeSelectCourse.setTemplateId(4);
            } else if (isTiKuBuild()) {
                homeSelectCourse.setTemplateId(3);
            }
        }
        return homeSelectCourse.getTemplateId();
    }

    /**
     * 是否为 com.bkclassroom 项目
     */
    public static boolean isClassroomBuild() {
        // Compares two fixed literals that differ, so this returns false.
        return "com.bkclassroom".equals("com.cloudquestionbank_teacher");
    }

    /**
     * 是否使用 bktk_module 页面
     */
    public static boolean isModuleBuild() {
        boolean result = false;
        // The switched literal matches none of the listed ids, so this returns false.
        switch ("com.cloudquestionbank_teacher") {
            case "cn.bkw_cpa":
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_securities":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_account_sub":
                result = true;
                break;
        }
        return result;
    }

    //是否为题库模板（templateId 3）项目
    public static boolean isTiKuBuild() {
        boolean result = false;
        // The switched literal equals the first case, so this returns true.
        switch ("com.cloudquestionbank_teacher") {
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_futures":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_registaccountant":
                result = true;
                break;
        }
        return result;
    }

    //是否为 tfw 系列项目
    public static boolean isSpecialBuild() {
        boolean result = false;
        // The switched literal matches none of the three ids, so this returns false.
        switch ("com.cloudquestionbank_teacher") {
            case "com.prisavan_registaccountanttfw":
            case "com.prisavan_abuildingtfw":
            case "com.cqwgquestionbank_firetfw":
                result = true;
                break;
        }
        return result;
    }

    public static boolean isDisabledBuild() {
        return false;
    }

    //启动页是否显示 logo（题库项目）
    public static boolean isShowLogo() {
        // Follows isTiKuBuild, so the launch logo is shown for this build.
        return isTiKuBuild();
    }

    //是否隐藏启动广告（课堂项目不显示启动广告）
    public static boolean isAdHidden() {
        // Follows isClassroomBuild, so launch ads are not hidden for this build.
        return isClassroomBuild();
    }

}
