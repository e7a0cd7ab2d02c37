/*
 * Builds a new map of the common request parameters on each call: the device id, the fixed os
 * value, and the app version name. Both lookups fall back to a non-null value, so the map never
 * holds null values.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求公共参数：设备 id、系统、版本号
 */
public class CommonParams {

    public static Map<String, String> get(Context context) {
        Map<String, String> params = new HashMap<>();
        // Reads Settings.Secure.ANDROID_ID through the content resolver.
        params.put("deviceId", getDeviceId(context));
        params.put("os", "android");
        params.put("appVersion", getVersionName(context));
        return params;
    }

    public static String getDeviceId(Context context) {
        // Volley 不接受 null 参数值
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If the setting is missing, an empty string is sent instead.
        return id == null ? "" : id;
    }

    private static String getVersionName(Context context) {
        try {
            // A null versionName and a NameNotFoundException both fall through to the fixed
            // fallback below.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "2.2.6";
    }
}
