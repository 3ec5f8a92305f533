/*
 * Runs a JDK HttpServer on a free loopback port. One root context records every request and
 * answers from a table keyed by path prefix. Tests set answers with respond(), build addresses
 * with url(), and inspect traffic with requests() or await(). The handler thread adds each request
 * under the list's monitor and notifies, which is what await() blocks on. forApp() also repoints
 * two static URL settings, so it must run before the code that reads them. close() stops the
 * server at once.
 */
package com.galrodex.testing;

import com.qq.gdt.action.report.ReportSender;
import com.solsario.tracking.config.UrlConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers the program talks to (CDN, pay, tracking and report servers): an HTTP
 * server on loopback that records every request and answers from the bodies set per path
 * (the longest matching prefix; 404 where none matches).
 */
public class LoopbackServer implements AutoCloseable {
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class Answer {
        final int code;
        final byte[] body;

        Answer(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    private final HttpServer server;
    /**
     * A concurrent map, because respond() writes on the test thread while find() iterates on the
     * server's handler thread.
     */
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    /**
     * Guarded by its own monitor, both for adds from the handler thread and for await()'s wait and
     * notify.
     */
    private final List<Request> requests = new ArrayList<>();

    public LoopbackServer() throws IOException {
        // Port 0 makes the OS pick a free port, which url() reads back. A backlog of 0 leaves the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at "/" takes every path; prefix matching happens in find(), not in
        // contexts.
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            // Chosen before await can return this request, so an answer set after awaiting it
            // applies to later requests only.
            Answer answer = find(path);
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), body));
                requests.notifyAll();
            }
            // When no prefix matches, the reply is 404 with an empty body.
            byte[] out = answer == null ? new byte[0] : answer.body;
            // For HttpExchange a length of -1 means no body, while 0 would mean chunked, so empty
            // answers use -1. The stream is still closed to end the exchange.
            exchange.sendResponseHeaders(answer == null ? 404 : answer.code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /**
     * A server that the program's tracking setting (UrlConfig.BaseUrl, under /dmlt/sdk/) and GDT
     * report setting (ReportSender.ReportUrl, /gdt/report) point at.
     */
    public static LoopbackServer forApp() throws IOException {
        LoopbackServer server = new LoopbackServer();
        UrlConfig.BaseUrl = server.url("/dmlt/sdk/");
        ReportSender.ReportUrl = server.url("/gdt/report");
        return server;
    }

    private Answer find(String path) {
        String best = null;
        for (String prefix : answers.keySet()) {
            // The longest prefix wins. With "/" and "/pay" set, "/pay/x" gets the /pay answer and
            // "/cdn" gets the "/" answer.
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : answers.get(best);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** http://127.0.0.1:port + path */
    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    public void respond(String pathPrefix, int code, byte[] body) {
        // Replaces any earlier answer for the same prefix. It applies to requests whose handler
        // calls find() after this put.
        answers.put(pathPrefix, new Answer(code, body));
    }

    public void respond(String pathPrefix, int code, String body) {
        respond(pathPrefix, code, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Every request so far whose path starts with the prefix. */
    public List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith(pathPrefix)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Waits up to timeoutMs for the count-th request under the prefix; null when it never came. */
    public Request await(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                // requests() takes the same monitor again, which Java allows because monitors are
                // reentrant. count is 1-based: 1 returns the first matching request.
                List<Request> found = requests(pathPrefix);
                if (found.size() >= count) {
                    return found.get(count - 1);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                // wait releases the monitor so the handler can add requests. The remaining time is
                // recomputed on every loop, so early wakeups do not stretch the deadline.
                requests.wait(left);
            }
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
