/*
 * Creates a single OkHttp3Client subclass on first use, configured for the API gateway over plain
 * HTTP with the host, key and secret from AppConfig. send queues a request asynchronously through
 * the inherited client. readBody turns a finished response into UTF-8 text, or into an IOException
 * when the status is not 200.
 */
package api;

import com.alibaba.cloudapi.sdk.client.OkHttp3Client;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.prisavan.AppConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * API 网关客户端（单例）
 */
public class ApiClient extends OkHttp3Client {
    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * The method is synchronized, so concurrent first calls build and init only one client, and
     * init has finished before any caller gets the instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            HttpClientBuilderParams params = new HttpClientBuilderParams();
            params.setScheme(Scheme.HTTP);
            params.setHost(AppConfig.API_HOST);
            params.setAppKey(AppConfig.API_APP_KEY);
            params.setAppSecret(AppConfig.API_APP_SECRET);
            instance = new ApiClient();
            instance.init(params);
        }
        return instance;
    }

    /**
     * 异步发送
     */
    public void send(ApiRequest request, ApiCallback callback) {
        sendAsyncRequest(request, callback);
    }

    public static String readBody(ApiResponse response, ApiRequest request) throws IOException {
        // Only exactly 200 passes. Other 2xx codes also fail, e.g. a 204 for path /a gives "HTTP
        // 204 for /a".
        if (response.getCode() != 200) {
            throw new IOException("HTTP " + response.getCode() + " for " + request.getPath());
        }
        // A missing body becomes an empty string rather than null.
        return response.getBody() == null ? "" : new String(response.getBody(), StandardCharsets.UTF_8);
    }
}
