/*
 * Asks the server for a live channel's playback parameters and opens the matching chat-room
 * activity. Two static helpers fetch a last play position and an audition-class check and report
 * back through a Handler. A loader instance is bound to one LiveHostActivity: requestVideoUrl
 * shows its loading indicator and posts the channel number and definition. On errcode 0 it hands
 * the raw response to startPlayback, which parses it and picks the target screen from the live
 * source value. The success path and the shared VideoErrorListener both dismiss the loading
 * indicator, so an answered request or a network error hides it again.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.LiveHostActivity;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.CustomToast;
import com.prisavan.zhanshi.activity.LiveChatRoomActivity;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频url请求器
 *
 */
public class LiveVideoLoader {
    private String logTag = getClass().getSimpleName();
    private LiveHostActivity activity;
    private String channelNumber;//频道号
    private String module;//课程所在模块
    private String courseId;//课程id
    /**
     * Definition sent with the request; requestVideoUrl overwrites it, so requestPlayback repeats
     * the last one asked for, starting from ld.
     */
    private String definition = "ld";
    private VideoErrorListener errorListener;
    private boolean isLivePreview = false;//是否是试听视频
    /**
     * Passed to startActivityForResult; stays 0 unless the constructor that takes it is used.
     */
    private int requestCode;//requestCode
    private String courseName;//课程名称

    /**
     * The constructors differ only in which optional fields they set; anything not given keeps its
     * default, so courseName is null here.
     */
    public LiveVideoLoader(LiveHostActivity liveHostActivity, String channelNumber, String module, String courseId) {
        this.activity = liveHostActivity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
    }

    public LiveVideoLoader(LiveHostActivity liveHostActivity, String channelNumber, String module, String courseId, int requestCode) {
        this.activity = liveHostActivity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.requestCode = requestCode;
    }

    public LiveVideoLoader(LiveHostActivity liveHostActivity, String channelNumber, String module, String courseId, String courseName) {
        this.activity = liveHostActivity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /**
     * Leaves module and courseId null; startPlayback then uses the livetype from the server
     * response as the module extra.
     */
    public LiveVideoLoader(LiveHostActivity liveHostActivity, String channelNumber, boolean isLivePreview) {
        this.activity = liveHostActivity;
        this.channelNumber = channelNumber;
        this.isLivePreview = isLivePreview;
    }

    public void requestPlayback() {
        requestVideoUrl(definition);
    }

    /**
     * Creates the listener once and reuses it for every later request from this loader.
     */
    public VideoErrorListener getErrorListener() {
        if (errorListener == null) {
            errorListener = new VideoErrorListener();
        }
        return errorListener;
    }

    public void requestVideoUrl(String definition) {
        this.definition = definition;
        activity.showLoading(true);
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", definition);
        HttpHelper.post(activity, logTag, App.baseUrl + "/live/getvideocodebychannelnumber_v2", params, response -> {
            activity.dismissLoading();
            try {
                final JSONObject json = new JSONObject(response);
                // optInt gives 0 when errcode is absent, so a response without that key is treated
                // as success and passed to startPlayback.
                final int errorCode = json.optInt("errcode");
                final String errorText = json.optString("errmsg");
                switch (errorCode) {
                    case 0:
                        startPlayback(response);
                        break;
                    default:
                        activity.showMessage(errorText);
                        break;
                }
            } catch (Exception e) {
                // Invalid JSON, or an exception thrown while startPlayback runs, ends in the
                // generic unknown-error message.
                e.printStackTrace();
                activity.showMessageRes(R.string.unknown_error);
            }
        }, getErrorListener());
    }

    /**
     * Parses the full response into LiveParametersV2 with Gson. Source 2 opens the chat room from
     * the zhanshi activity package. Source 1 opens the one in the activities package, but only
     * with a non-empty videocode. Any other source shows a toast. Both launches pass the same
     * extras and this loader's requestCode.
     */
    public void startPlayback(String response) {
        final LiveParametersV2 liveParametersV2 = new Gson().fromJson(response, LiveParametersV2.class);
        // Gson returns null for empty input, which reaches the else branch that logs and shows the
        // unknown-error text.
        if (liveParametersV2 != null) {
            if ("2".equals(liveParametersV2.getLivesource())) {
                activity.startActivityForResult(new Intent(activity, LiveChatRoomActivity.class)
                                .putExtra("channelnumber", channelNumber)
                                .putExtra("courseId", courseId)
                                .putExtra("courseName", courseName)
                                .putExtra("isLivePreview", isLivePreview)
                                .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                                .putExtra("liveParameters", liveParametersV2)
                        , requestCode);
            } else if ("1".equals(liveParametersV2.getLivesource())) {
                // A missing video code keeps the user on this screen with a toast instead of
                // launching the activity.
                if (!TextUtils.isEmpty(liveParametersV2.getVideocode())) {
                    activity.startActivityForResult(new Intent(activity, com.prisavan.activities.LiveChatRoomActivity.class)
                                    .putExtra("channelnumber", channelNumber)
                                    .putExtra("courseId", courseId)
                                    .putExtra("courseName", courseName)
                                    .putExtra("isLivePreview", isLivePreview)
                                    .putExtra("module", TextUtils.isEmpty(module) ? liveParametersV2.getLivetype() : module)
                                    .putExtra("liveParameters", liveParametersV2)
                            , requestCode);
                } else {
                    CustomToast toast = CustomToast.create(activity, "\u76f4\u64ad\u64ad\u653e\u5730\u5740\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406\uff01", Toast.LENGTH_SHORT);
                    toast.show();
                    // Each toast in this class is shown and then also passed to
                    // VdsAgent.showToast.
                    VdsAgent.showToast(toast);
                }
            } else {
                CustomToast toast = CustomToast.create(activity, "\u76f4\u64ad\u6b63\u5728\u5b8c\u5584\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\uff01", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } else {
            AppLogger.error(logTag, "\n ------liveParametersV2 is null---\n");
            activity.showMessageRes(R.string.unknown_error);
        }
    }

    /**
     * Shared network-error handler: hides the loading indicator and shows the network-error text,
     * reaching the activity through the enclosing loader instance.
     */
    class VideoErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            activity.dismissLoading();
            activity.showMessageRes(R.string.network_error);
        }
    }


    /**
     * Looks up where playback of a course last stopped and sends message 0x1312 to handler, with
     * arg1 the position and arg2 the unit id. A nonzero errcode is logged and still sends the
     * message, with both values left at 0. A bad response body or a network failure shows a toast
     * and sends no message.
     */
    public static void fetchLastPlayPosition(final Context context, final Handler handler, String courseId, String type, String code) {
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("type", type);
        params.put("courseid", courseId);
        params.put("code", code);
        // The calling context's class name serves as the request tag and as the log tag.
        HttpHelper.post(context, context.getClass().getSimpleName(), App.baseUrl + "/pc/live/getlastplayposition", params, response -> {
            //获取最后一次播放位置
            try {
                int lastPosition = 0;
                int unitId = 0;
                JSONObject json = new JSONObject(response);
                int errorCode = json.optInt("errcode");
                String errorText = json.optString("errmsg");
                if (errorCode == 0) {
                    lastPosition = json.optInt("lastposition");
                    unitId = json.optInt("unitid");
                } else {
                    AppLogger.error(context.getClass().getSimpleName(), "-----getLastPlayPosition \u9519\u8bef\u4fe1\u606f\uff1a" + errorText + "-------");
                }
                handler.obtainMessage(0x1312, lastPosition, unitId).sendToTarget();
            } catch (Exception e) {
                Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                e.printStackTrace();
            }
        }, error -> {
            Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }

    /**
     * 检查评估和体验课标准
     *
     * @param context
     * @param handler
     * @param type
     * @param courseId
     * @param module
     * @param vid
     */
    public static void checkAuditionClass(final Context context, final Handler handler, String type, String courseId, String module, String vid) {
        // Sends message 0x1316 whose obj is a Boolean: false when errcode is 0, true otherwise,
        // with the error text also written to the error log. As in fetchLastPlayPosition, parse
        // and network failures only show a toast, so the handler gets no message in those cases.
        Map<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("Type", type);
        params.put("CourseId", courseId);
        params.put("module", module);
        params.put("vid", vid);
        HttpHelper.post(context, context.getClass().getSimpleName(), App.baseUrl + "/pc/video/isEvaluateAuditionClass", params, response -> {
            //检查评估和体验课标准
            try {
                boolean isError = false;
                JSONObject json = new JSONObject(response);
                int errorCode = json.optInt("errcode");
                String errorText = json.optString("errmsg");
                if (errorCode == 0) {
                    // This branch also covers a body with no errcode key, since optInt then gives
                    // 0.
                    isError = false;
                } else {
                    isError = true;
                    AppLogger.error(context.getClass().getSimpleName(), "-----getEvaluation \u9519\u8bef\u4fe1\u606f\uff1a" + errorText + "-------");
                }
                // The boolean is autoboxed into the message's obj field; arg1 and arg2 stay 0.
                handler.obtainMessage(0x1316, isError).sendToTarget();
            } catch (Exception e) {
                Toast toast = CustomToast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                e.printStackTrace();
            }
        }, error -> {
            Toast toast = CustomToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }


}
