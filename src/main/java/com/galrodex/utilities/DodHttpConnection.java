/*
 * connect encodes the parameters, opens one connection, writes the body, reads the whole reply
 * into memory and disconnects, closing every stream in finally blocks whatever fails.
 */
package com.galrodex.utilities;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP POST of form-encoded parameters. Call it off the UI thread (DodRequest runs it on
 * DodSdkEngine's thread).
 */
public class DodHttpConnection {

    /**
     * Returns the response body as UTF-8 text. An error status throws IOException, and the timeout
     * applies to both connecting and reading.
     */
    public static String connect(String url, List<Pair<String, String>> params, int timeoutSec) throws MalformedURLException, IOException {
        // Encoded before the connection opens, so an encoding failure opens nothing.
        byte[] body = encode(params).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Seconds to milliseconds: 10 gives 10000, and 0 means no timeout at all.
            conn.setConnectTimeout(timeoutSec * 1000);
            conn.setReadTimeout(timeoutSec * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body rather than buffering it; the
            // bytes written must match this length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    baos.write(buf, 0, n);
                }
                // The whole reply is held in memory before it is decoded.
                return baos.toString("UTF-8");
            } finally {
                is.close();
            }
        } finally {
            // Runs after both streams are closed, also when an exception escapes.
            conn.disconnect();
        }
    }

    /**
     * Null params give an empty body. Example: [(a, 1), (b, x y)] gives "a=1&b=x+y", as URLEncoder
     * turns spaces into +.
     */
    private static String encode(List<Pair<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Pair<String, String> p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.first, "UTF-8")).append('=');
                sb.append(URLEncoder.encode(p.second, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
