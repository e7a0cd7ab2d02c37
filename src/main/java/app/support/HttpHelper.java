/*
 * Two static helpers that add Volley requests to the queue held by App.getInstance(). post sends
 * the caller's map as form fields and tags the request. postJson sends a JSONObject body and has
 * no tag. Results arrive through the Volley listeners passed in.
 */
package app.support;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prisavan.App;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley 网络请求（共用 App 的请求队列）
 */
public class HttpHelper {

    /**
     * 表单 POST
     */
    public static void post(Context context, String tag, String url, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Overrides getParams so that Volley form-encodes the caller's map as the POST body.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The tag lets the shared queue's cancelAll(tag) drop all requests tagged with this value
        // at once.
        request.setTag(tag);
        // Needs App.onCreate to have run, since App.getInstance() is null before that.
        App.getInstance().getRequestQueue().add(request);
    }

    /**
     * JSON POST（空的返回体会以 JSONException 交给 errorListener）
     */
    public static void postJson(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Untagged, so cancelAll by tag does not reach this request.
        App.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }
}
