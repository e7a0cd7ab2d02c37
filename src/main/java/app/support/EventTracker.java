/*
 * Builds analytics entries as JSON objects, queues them in the shared App.pendingLogs array and
 * posts that batch to a remote log store. queueEntry calls buildEntry and appends the result,
 * creating the array on first use. uploadLogs is then given that same array, and after a
 * successful post it trims the entries it sent from App.pendingLogs while keeping any added during
 * the request. Passing uploadLogs an array other than App.pendingLogs means nothing is trimmed.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.AppConfig;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录器，可将日志上传到阿里日志系统。
 */
public class EventTracker {
    /**
     * Fills a fixed set of keys from the arguments plus device, build and environment values. A
     * failure inside the outer try stops filling at that point, and the partly built object is
     * still returned, never null.
     */
    public static JSONObject buildEntry(Context context,
                                        String level,
                                        String operationType,
                                        String appPageName,
                                        String appPageStayTime,
                                        String path,
                                        String parameter,
                                        String statusCode,
                                        String errorMessage,
                                        String exception,
                                        String requestHandleTime,
                                        String requestSize,
                                        String responseSize,
                                        String serviceLatency) {
        JSONObject json = new JSONObject();
        try {
            json.put("Level", level);
            json.put("Market", App.market);
            //项目归属
            String ProjectbelongValue = "3";
            // Starts from code 3 for a build matching none of the checks; the checks run in order,
            // so a build that is both a module build and a question-bank build gets 1.
            if (MainActivity.isModuleBuild()) {
                ProjectbelongValue = "1";
            } else if (MainActivity.isTiKuBuild()) {
                ProjectbelongValue = "2";
            } else if (MainActivity.isClassroomBuild() || MainActivity.isSpecialBuild()) {
                ProjectbelongValue = "0";
            }
            json.put("Projectbelong", ProjectbelongValue);
            json.put("appId", "com.cloudquestionbank_teacher");
            json.put("appName", context.getString(R.string.app_name));
            json.put("appVersion", "2.2.6");
            // The IP lookup has its own try, so a failure there leaves clientIp out but still lets
            // the remaining keys be added.
            try {
                json.put("clientIp", NetworkUtil.getHostIP());
            } catch (Exception e) {
                e.printStackTrace();
            }
            json.put("EquipmentType", String.format("%s %s", Build.BRAND, Build.MODEL));
            json.put("EquipmentID", CommonParams.getDeviceId(context));
            json.put("OS", "android");
            json.put("OperationType", operationType);
            json.put("AppPageName", appPageName);
            // appPageStayTime must be a decimal integer string. The key is added only when the
            // value is above zero, so 0 or a negative value omits it. Null or non-numeric text
            // throws and jumps to the outer catch, which leaves every later key out of the entry.
            if (Integer.valueOf(appPageStayTime) > 0) {
                json.put("AppPageStayTime", appPageStayTime);
            }
            json.put("apiGroupName", "");
            json.put("apiName", "");
            json.put("apiStage", AppConfig.isTestEnvironment ? "TEST" : "PE");
            json.put("httpMethod", "POST");
            json.put("path", path);
            json.put("Parameter", parameter);
            json.put("domain", "");
            json.put("statusCode", statusCode);
            json.put("errorMessage", errorMessage);
            json.put("exception", exception);
            json.put("requestHandleTime", requestHandleTime);
            json.put("requestId", "");
            json.put("requestSize", requestSize);
            json.put("responseSize", responseSize);
            json.put("serviceLatency", serviceLatency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Posts the given array as the __logs__ field of one JSON body.
     */
    public static void uploadLogs(final JSONArray array) throws JSONException {
        // With no network the whole queue is dropped by clearing App.pendingLogs, so those entries
        // are never sent.
        if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
            App.pendingLogs = null;
            return;
        }
        JSONObject requestBody = new JSONObject();
        requestBody.put("__logs__", array);
        final String url = "https://app-logs.example/logstores/app-logs/track";
        // 发送成功后只移除已发送的日志，发送期间新加入队列的日志保留到下次上传
        final int sent = array.length();
        final Runnable removeSent = () -> {
            // The identity check turns this into a no-op if App.pendingLogs was replaced or
            // cleared meanwhile, for instance by an offline call to uploadLogs, so a newer queue
            // is never trimmed.
            if (App.pendingLogs == array) {
                JSONArray rest = new JSONArray();
                for (int i = sent; i < array.length(); i++) {
                    rest.put(array.opt(i));
                }
                // An empty remainder resets the queue to null, and the next queueEntry then starts
                // a fresh array.
                App.pendingLogs = rest.length() > 0 ? rest : null;
            }
        };
        HttpHelper.postJson(url, requestBody, response -> {
            AppLogger.debug("\u65e5\u5fd7", "\u963f\u91cc\u65e5\u5fd7\u53d1\u9001\u6210\u529f\uff1a");
            removeSent.run();
        }, error -> {
            // A reply with an empty body surfaces as this exact parse-error message and is counted
            // as a successful send. Any other error leaves App.pendingLogs untouched, so the
            // entries stay queued for a later call.
            if (TextUtils.equals("org.json.JSONException: End of input at character 0 of ", error.getMessage())) {
                //由于阿里日志请求返回值为空，所以会抛出JSONException异常
                AppLogger.debug("\u65e5\u5fd7", "\u963f\u91cc\u65e5\u5fd7\u53d1\u9001\u6210\u529f\uff01");
                removeSent.run();
                return;
            }
            AppLogger.debug("\u65e5\u5fd7", "\u963f\u91cc\u65e5\u5fd7\u53d1\u9001\u5931\u8d25\uff1a" + error.getMessage());
        });
    }

    /**
     * Only appends to App.pendingLogs and sends nothing; entries wait until uploadLogs is called.
     */
    public static void queueEntry(Context context,
                                  String level,
                                  String operationType,
                                  String appPageName,
                                  String appPageStayTime,
                                  String path,
                                  String parameter,
                                  String statusCode,
                                  String errorMessage,
                                  String exception,
                                  String requestHandleTime,
                                  String requestSize,
                                  String responseSize,
                                  String serviceLatency) {
        // Also creates a new array after uploadLogs has set the queue to null following a full
        // send or an offline drop.
        if (App.pendingLogs == null) {
            App.pendingLogs = new JSONArray();
        }
        JSONObject object = buildEntry(context,
                level, operationType, appPageName, appPageStayTime, path, parameter, statusCode,
                errorMessage, exception, requestHandleTime, requestSize, responseSize, serviceLatency);
        App.pendingLogs.put(object);
    }
}
