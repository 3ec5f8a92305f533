/*
 * Sends report requests to addresses from UrlConfig on one background thread, so requests run one
 * at a time in submission order and never block the caller. post adds device identifiers to the
 * caller's JSON and serializes it on the calling thread; get sends no body. request performs the
 * exchange and passes the outcome to the listener: onSuccess only for a 2xx answer whose body
 * parses as JSON, and onFailure with the raw body text for everything else.
 */
package com.solsario.tracking.util;

import android.content.Context;

import com.solsario.tracking.config.UrlConfig;
import com.solsario.tracking.listener.IHttpListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 上报请求：在后台线程按提交顺序逐个发送，结果交给IHttpListener
 */
public class HttpNetworkUtil {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Because the thread is a daemon, it does not keep a JVM from exiting while requests are still
     * queued.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TrackingHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 把json加上设备标识（imei、android、oaid）后POST到UrlConfig.getUrl(api)
     */
    public static void post(Context context, String api, JSONObject json, final IHttpListener listener) throws Exception {
        // The caller's json is changed in place, and these three keys overwrite any keys of the
        // same name it already had.
        json.put("imei", CommonUtil.getImei(context));
        json.put("android", CommonUtil.getAndroid(context));
        json.put("oaid", CommonUtil.oaid);
        final String url = UrlConfig.getUrl(api);
        // The URL and the body are fixed before queuing, so changes made to json after post
        // returns are not sent. An exception in these steps reaches the caller, and nothing is
        // queued.
        final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        LogUtil.d("post " + url + " " + json);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(url, "POST", body, listener);
            }
        });
    }

    public static void get(String api, final IHttpListener listener) {
        final String url = UrlConfig.getUrl(api);
        LogUtil.d("get " + url);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                request(url, "GET", null, listener);
            }
        });
    }

    private static void request(String url, String method, byte[] body, IHttpListener listener) {
        HttpURLConnection conn = null;
        // content starts as "", so onFailure receives an empty string when the failure happens
        // before any body has been read.
        String content = "";
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Statuses from 400 up carry their body on the error stream, which may be null;
            // readAll turns a null stream into "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            content = readAll(in);
            // A status outside 2xx fails only after the body has been read, so onFailure still
            // sees what the server sent. For example, a 500 with an error body arrives as
            // IOException "HTTP 500" together with that body.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            JSONObject response = new JSONObject(content);
            if (listener != null) {
                listener.onSuccess(code, response);
            }
        } catch (Exception e) {
            // onSuccess is called inside the try, so an exception thrown by the listener itself is
            // also passed to onFailure.
            if (listener != null) {
                listener.onFailure(e, content);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read throws.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
