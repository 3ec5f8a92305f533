/*
 * Wraps a batch of events in an object that also carries the action-set id from the ActionManager
 * singleton, and posts it as UTF-8 JSON. send builds the URL and the body before any network work,
 * so a bad address or an unbuildable batch is refused with false and no callback. The HTTP
 * exchange runs in a Runnable, either on the caller's thread or on one shared single-thread
 * executor, so async batches go out one at a time in the order they were sent. Each batch that is
 * run ends in one callback: onResponse with the status and the server's code, or onError.
 */
package com.qq.gdt.action.report;

import com.qq.gdt.action.ActionManager;
import com.qq.gdt.action.net.NetResponse;
import com.qq.gdt.action.net.callback.UploadCallback;
import com.qq.gdt.action.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a batch to the report server as {"action_set_id": ..., "data": [...]}. The server answers
 * HTTP 200 with a JSON body {"code": n}; anything else is an error.
 */
public class ReportSender {

    private static final String TAG = "GDTReportSender";

    /**
     * The report server's address. Tests and runs point it at a server of their own.
     */
    public static String ReportUrl = "http://gdt.report.example/gdt/action/report";

    /**
     * This one thread is shared by every async send, so a slow request delays all batches queued
     * behind it; nothing in this class shuts it down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * @param url   the address to post to; null uses ReportUrl
     * @param async true sends on the sender's thread, false on the caller's
     * @return false when the batch could not be sent, in which case the callback is not called
     */
    public static boolean send(JSONArray data, String url, boolean async, final UploadCallback callback) {
        final URL target;
        final byte[] body;
        try {
            // ReportUrl is read here, at call time, so changing the field afterwards does not
            // redirect a batch that is already queued.
            target = new URL(url != null ? url : ReportUrl);
            JSONObject json = new JSONObject();
            json.put("action_set_id", ActionManager.getInstance().getActionSetId());
            json.put("data", data);
            // The body is serialized before send returns, so later changes to data or to the
            // action-set id do not alter what is posted.
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (MalformedURLException e) {
            Logger.d(TAG, "bad report url: %s", e.getMessage());
            return false;
        } catch (JSONException e) {
            Logger.d(TAG, "bad batch: %s", e.getMessage());
            return false;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int status;
                NetResponse response;
                try {
                    HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                    try {
                        // Both the connect and the read timeout are 10 seconds, so an unresponsive
                        // server ends in onError instead of holding the sender thread
                        // indefinitely.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream os = conn.getOutputStream();
                        os.write(body);
                        os.close();
                        status = conn.getResponseCode();
                        // Any status other than 200, including other 2xx codes, is turned into an
                        // IOException so that it reaches onError; as a result onResponse always
                        // receives 200.
                        if (status != HttpURLConnection.HTTP_OK) {
                            throw new IOException("report server answered HTTP " + status);
                        }
                        // A body that is not JSON, or that has no integer code field, throws
                        // JSONException and is reported through onError as well.
                        JSONObject answer = new JSONObject(readAll(conn.getInputStream()));
                        response = new NetResponse(answer.getInt("code"));
                    } finally {
                        // disconnect runs on both success and failure, and it runs before either
                        // callback, because both callbacks are made outside this inner try.
                        conn.disconnect();
                    }
                } catch (IOException | JSONException e) {
                    Logger.d(TAG, "report failed: %s", e);
                    callback.onError(e);
                    return;
                }
                Logger.d(TAG, "report answered code %d", response.getCode());
                callback.onResponse(status, response);
            }
        };
        // With async false, the request and its callback finish before send returns. With async
        // true, send returns at once and the callback comes later on the executor thread.
        if (async) {
            executor.execute(task);
        } else {
            task.run();
        }
        // true only means the task was run or queued; it does not mean the server accepted the
        // batch.
        return true;
    }

    /**
     * Reads the whole stream into memory, decodes it as UTF-8, and closes the stream even when a
     * read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
