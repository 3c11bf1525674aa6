/*
 * Runs form-encoded POST requests off the main thread and returns results on it. POST queues a
 * task on a shared pool. The task calls post, which sends the body built by encode and reads the
 * whole reply. deliver then calls onSuccess or onFailure with the caller's tag on the main looper.
 */
package com.ixtalor.paysdk.http;

import android.os.Handler;
import android.os.Looper;

import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 渠道接口请求: 表单 POST 在后台线程执行, 结果回到主线程
 */
public class HttpCom {
    private static final String TAG = "HttpCom";
    private static final int TIMEOUT = 10 * 1000;
    /**
     * The cached pool creates threads on demand and reuses idle ones; each thread is a daemon
     * named xt-http.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xt-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * HTTP 状态非 200 或网络异常时回调 onFailure
     */
    public static void POST(final String url, final NetWorkCallback callback, final Map<String, String> params, final String tag) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = post(url, params);
                    LogUtils.logerI(TAG, tag + " <- " + result);
                    deliver(callback, tag, result, null);
                } catch (IOException | RuntimeException e) {
                    LogUtils.e(TAG, tag + " failed: " + url, e);
                    // Falls back to toString when the exception has no message, so error is always
                    // non-null here. deliver depends on this, since a null error is how it
                    // recognises success.
                    deliver(callback, tag, null, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        });
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode sends Content-Length and streams the body instead of buffering it
            // inside the connection.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException. For
            // example, a 500 response gives onFailure the text "HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
                // split across two 4096-byte chunks still decodes correctly.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, URL-encoding
     * both parts as UTF-8. A null value becomes empty, so token "a b" and pw null give
     * token=a+b&pw= (a HashMap may order them differently).
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static void deliver(final NetWorkCallback callback, final String tag, final String result, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result, tag);
                } else {
                    callback.onFailure(error, tag);
                }
            }
        });
    }
}
