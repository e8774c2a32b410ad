/*
 * Sends every app request as an asynchronous POST through one shared OkHttp client and delivers
 * the outcome to a StringCallback on the main thread. The public post methods only build the body.
 * send resolves the url against the optional base property, queues the call, and moves both
 * success and failure onto the main looper, so callbacks may touch views. Answers with a status
 * outside 2xx reach callers as errors, never as responses.
 */
package com.quavario.partner.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavario.partner.app.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：POST 表单或 JSON，结果在主线程交给 StringCallback。
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    /**
     * System property holding the base the app's hosts are sent to, e.g. http://127.0.0.1:8088.
     */
    public static final String BASE_PROPERTY = "partner.api.base";

    /**
     * Every request gets id 0; callers check it before using the answer.
     */
    private static final int REQUEST_ID = 0;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by all calls, so connections and threads are pooled; a connect may take up to 15 s
     * and a read up to 30 s before onError is called.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * POST without parameters; everything is in the url.
     */
    public static void postForm(String url, StringCallback callback) {
        send(url, new FormBody.Builder().build(), callback);
    }

    /**
     * POST of params as a form body.
     */
    public static void postFormWithParams(String url, Map<String, ?> params, StringCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are skipped rather than sent as the text null; other values go
                // through String.valueOf, so the Integer 1 becomes the field value 1.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        send(url, form.build(), callback);
    }

    /**
     * POST of params as a JSON object body.
     */
    public static void postJson(String url, Map<String, ?> params, StringCallback callback) {
        // Gson writes the map as a JSON object; a null map becomes the text null.
        String json = new Gson().toJson(params);
        send(url, RequestBody.create(JSON, json), callback);
    }

    /**
     * POST of a JSON text body.
     */
    public static void postJson(String url, String json, StringCallback callback) {
        send(url, RequestBody.create(JSON, json), callback);
    }

    /**
     * Returns null when json is empty or does not parse.
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A syntax error or a type mismatch from Gson arrives as a runtime exception, so the
            // catch turns it into null as well.
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            Logger.logError(TAG, "parseJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * With the base property set, https://host/path?q becomes BASE/host/path?q.
     */
    static String resolveUrl(String url) {
        String base = System.getProperty(BASE_PROPERTY);
        int scheme = url.indexOf("://");
        // Without the property, or for a url that has no ://, the url is sent unchanged.
        if (TextUtils.isEmpty(base) || scheme < 0) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + url.substring(scheme + 3);
    }

    private static void send(String url, RequestBody body, final StringCallback callback) {
        // Created for each call on the main looper, so both outcomes run on the UI thread whatever
        // thread OkHttp calls back on.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(resolveUrl(url)).post(body).build();
        Logger.logDebug(TAG, "post " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, REQUEST_ID);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 2xx goes to this callback's own onFailure, so callers
                        // see it through onError, with the status code in the message.
                        onFailure(call, new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    // The body is read here on OkHttp's thread; only the finished string is posted
                    // to the main thread.
                    final String text = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text, REQUEST_ID);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for a failed status.
                    response.close();
                }
            }
        });
    }
}
