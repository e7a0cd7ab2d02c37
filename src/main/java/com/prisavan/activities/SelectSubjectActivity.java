/*
 * Lists course names in a plain ListView and saves the tapped course as the default course under a
 * file keyed by the user's uid. Started through startWithHandler, it requests the categories for
 * the given ids from the server. The reply comes back as message 1824 to this screen's handler,
 * and a tap forwards that category to the caller's static Handler. Started through
 * startWithCourses, it shows the given list. A tap then sets App.pendingFragment to 9528 and opens
 * MainActivity with a HomeSelectCourse built from the list and the categoryId extra. Both paths
 * finish the screen after a tap.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.HttpHelper;

/**
 * 选择科目：按期份请求科目列表，选中的科目记为默认科目
 */
public class SelectSubjectActivity extends LiveHostActivity {
    /**
     * Only one caller can wait at a time: a second startWithHandler replaces the first handler.
     * selectCourse sets it back to null after use.
     */
    private static Handler resultHandler; // startWithHandler 传入的 Handler（Intent 带不了）
    /**
     * Stays null on the startWithCourses path, and selectCourse uses that to pick its branch.
     */
    private HomeSelectCourse category;
    private List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * 请求期份下的科目，结果以消息 1824 发给 handler（失败时 obj 为 null）
     */
    public static void requestCategory(final Context context, final Handler handler, String categoryIds) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("market", App.market);
        map.put("categoryid", categoryIds);
        // 刚登录时账号可能还没保存：没有的参数不发（Volley 不接受 null 参数）
        Account user = App.getUser(context);
        if (user.getUid() != null) {
            map.put("uid", user.getUid());
        }
        if (user.getSessionid() != null) {
            map.put("sessionid", user.getSessionid());
        }
        HttpHelper.post(context, "SelectSubjectActivity", App.baseUrl + "/exam/findCategoryCourse", map, result -> {
            HomeSelectCourse homeSelectCourse = null;
            try {
                JSONObject jo = new JSONObject(result);
                // optInt returns 0 when errcode is absent, so a reply without errcode is treated
                // as success and parsed.
                if (jo.optInt("errcode") == 0) {
                    // The whole reply is mapped onto HomeSelectCourse.
                    homeSelectCourse = new Gson().fromJson(result, HomeSelectCourse.class);
                } else {
                    showToast(context, jo.optString("errmsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each request sends exactly one 1824 message: the parsed object on success, or null
            // on a server error or unparsable text.
            handler.obtainMessage(1824, homeSelectCourse).sendToTarget();
        }, volleyError -> {
            showToast(context, context.getString(R.string.network_error));
            // A network failure also reports null, after a toast.
            handler.obtainMessage(1824, null).sendToTarget();
        });
    }

    /**
     * 打开选科目页面，选好后以消息 1824 把期份发给 handler
     */
    public static void startWithHandler(Context context, Handler handler, String categoryIds) {
        resultHandler = handler;
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        intent.putExtra("categoryIds", categoryIds);
        context.startActivity(intent);
    }

    /**
     * 在给定科目中选择（班级学习），选好后回到主页的班级学习
     */
    public static void startWithCourses(Context context, List<HomeSelectCourse.CourseListBean> courseList, String categoryId, int tag, int position) {
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        // The list must be Serializable, e.g. an ArrayList of CourseListBean, or the cast throws
        // ClassCastException.
        intent.putExtra("courseList", (Serializable) courseList);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("tag", tag);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    private static void showToast(Context context, String text) {
        CustomToast toast = CustomToast.create(context, text, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selectCourse(courses.get(position)));
        setContentView(listView);
        // A courseList extra selects the local path. Without one, the course list is requested
        // from the server.
        List<HomeSelectCourse.CourseListBean> courseList = (List<HomeSelectCourse.CourseListBean>) getIntent().getSerializableExtra("courseList");
        if (courseList != null) {
            showCourses(courseList);
        } else {
            requestCategory(context, handler, getIntent().getStringExtra("categoryIds"));
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // A null result from a failed request is ignored, and the list stays empty.
        if (msg.what == 1824 && msg.obj != null) {
            category = (HomeSelectCourse) msg.obj;
            showCourses(category.getCourseList());
        }
    }

    private void showCourses(List<HomeSelectCourse.CourseListBean> courseList) {
        // Keeping the same list the rows were built from lets the clicked position index directly
        // into courses.
        courses = courseList;
        adapter.clear();
        for (HomeSelectCourse.CourseListBean course : courseList) {
            adapter.add(course.getName());
        }
    }

    private void selectCourse(HomeSelectCourse.CourseListBean course) {
        // The preferences file name depends on the uid. A null uid produces the name user_null.
        getSharedPreferences("user_" + App.getUser(context).getUid(), MODE_PRIVATE).edit()
                .putString("default_course", new Gson().toJson(course)).apply();
        if (category != null) {
            resultHandler.obtainMessage(1824, category).sendToTarget();
            // Cleared so the static field no longer holds the caller's Handler.
            resultHandler = null;
        } else {
            // 班级学习：主页 onNewIntent 见 9528 切到班级学习
            App.pendingFragment = 9528;
            HomeSelectCourse homeSelectCourse = new HomeSelectCourse();
            // The categoryId extra comes from startWithCourses. A missing or non-numeric value
            // throws here.
            homeSelectCourse.setCategoryId(Integer.parseInt(getIntent().getStringExtra("categoryId")));
            homeSelectCourse.setCourseList(courses);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("homeSelectCourse", homeSelectCourse);
            startActivity(intent);
        }
        finish();
    }
}
