/*
 * Performs a GET on a new thread and hands the status code and body to a RequestResult on the main
 * thread. The body is read as UTF-8 text and stored in the Bundle under HttpUtils.RESULT. That key
 * is absent when no stream was available or the request failed, so callers must check for it. Any
 * IOException reports code -1.
 */
package com.dh.social.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dh.social.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    /**
     * Applied to both connecting and reading, in milliseconds: 10 seconds each.
     */
    private static final int TIMEOUT = 10000;

    /**
     * 子线程发起 GET 请求，结果回到主线程；连接失败时返回码为 -1
     */
    public static void doGet(final String url, final RequestResult requestResult) {
        // Created on the calling thread but bound to the main looper, so onResult runs on the main
        // thread whichever thread called doGet.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                final Bundle bundle = new Bundle();
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    code = connection.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, which may be
                    // null; then the bundle stays empty but the real code is still reported.
                    InputStream inputStream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (inputStream != null) {
                        bundle.putString(HttpUtils.RESULT, readText(inputStream));
                    }
                } catch (IOException e) {
                    LogUtil.i("doGet failed: " + e);
                    // Set again even when getResponseCode had already succeeded, so a failure
                    // while reading the body reports -1 rather than the status.
                    code = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int resultCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestResult.onResult(resultCode, bundle);
                    }
                });
            }
        }).start();
    }

    private static String readText(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
