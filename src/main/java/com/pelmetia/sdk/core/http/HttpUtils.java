/*
 * Sends form-encoded POST requests on a new thread per call and delivers the result to an
 * HttpCallBack on the main thread. Every outcome produces exactly one callback: doSucess with the
 * body for status 200, doFailure with the status for other codes, and doFailure with -1 for I/O or
 * runtime errors. getRequestParamString adds the common platform parameters to a copy of the
 * caller's map. read collects a whole stream as UTF-8 text and is also used by ConfigInfo.
 */
package com.pelmetia.sdk.core.http;

import android.os.Handler;
import android.os.Looper;

import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.model.manage.UserInfoManage;
import com.pelmetia.sdk.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单POST：后台线程请求，主线程回调
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT = 10 * 1000;

    public static void doPost(final String url, final Map<String, String> map, final HttpCallBack callBack, final String tag) {
        // The body is encoded on the caller's thread before the worker starts, so later changes to
        // the map do not affect this request.
        final String body = encode(map);
        // The thread name includes the tag, which helps tell concurrent requests apart in thread
        // dumps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Enables a request body; the Content-Type below declares it as form-encoded
                    // UTF-8 to match encode().
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode sends the request and waits for the headers; timeouts
                    // surface here as IOException.
                    final int status = conn.getResponseCode();
                    // Any non-200 status, including other 2xx codes, is reported as a failure
                    // carrying that status.
                    if (status != HttpURLConnection.HTTP_OK) {
                        LogUtils.e(TAG, tag + " http " + status);
                        postFailure(callBack, "请求失败：" + status, status);
                        return;
                    }
                    // read decodes the body as UTF-8 whatever charset the server declares.
                    final String response = read(conn.getInputStream());
                    LogUtils.d(TAG, tag + " response:" + response);
                    // The response is held in a final local so the main-thread Runnable can read
                    // it after this thread ends.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.doSucess(response);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    LogUtils.e(TAG, tag + " 请求异常", e);
                    postFailure(callBack, "网络异常", -1);
                } finally {
                    // Runs on every path, including the early return for a non-200 status.
                    if (conn != null) conn.disconnect();
                }
            }
        }, "SYHttp-" + tag).start();
    }

    /**
     * 加上平台需要的公共参数：接口名、游戏id、登录token
     */
    public static Map<String, String> getRequestParamString(Map<String, String> map, String method) {
        // Copies the map so the caller's map is not changed; the three common keys overwrite any
        // caller entries with the same names.
        Map<String, String> params = new HashMap<>(map);
        params.put("method", method);
        params.put("game_id", ConfigInfo.getInstance().getGameId());
        // The token comes from UserInfoManage at call time, so a request built before login
        // carries whatever token that holds then.
        params.put("token", UserInfoManage.getInstance().getToken());
        return params;
    }

    private static void postFailure(final HttpCallBack callBack, final String message, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.doFailure(message, code);
            }
        });
    }

    /**
     * Example: {a="1 2", b=null} encodes to a=1+2&b=. URLEncoder turns a space into +, a null
     * value becomes empty, and the pair order follows the map's iteration order.
     */
    private static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        return sb.toString();
    }

    /**
     * Closes the given stream. All bytes are collected before decoding, so a multi-byte UTF-8
     * character split across two 1024-byte reads still decodes correctly.
     */
    public static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
