/*
 * Checks CdnDownMgr, which downloads a queue of files into a group folder from plain HTTP URLs off
 * the test thread and reports progress through GetDownloadState using DownloadManager status
 * codes. The tests enqueue URLs with expected sizes, start the group, and poll the state until it
 * reaches the wanted status. They then check sizes, files on disk and the requests the loopback
 * server saw. The second test also uses a hand-built HttpServer that stalls in the middle of a
 * body, to see how StopDownload treats a running transfer and a restart.
 */
package com.galrodex.dodlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;

import com.galrodex.download.AndroidDownUtil;
import com.galrodex.download.DownloadStateData;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CdnDownMgrTest {
    private LoopbackServer server;
    private DodUnityPlayerActivity activity;
    private CdnDownMgr mgr;

    @Before
    public void start() throws Exception {
        server = LoopbackServer.forApp();
        activity = Robolectric.buildActivity(DodUnityPlayerActivity.class).setup().get();
        mgr = new CdnDownMgr();
        // Every manager in these tests is given the activity through OnCreate before any task is
        // queued.
        mgr.OnCreate(activity);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Polls every 10 ms for up to 10 seconds and then asserts, so a transfer that never reaches
     * the status fails with the last status seen instead of hanging.
     */
    private DownloadStateData awaitState(int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        DownloadStateData s = mgr.GetDownloadState();
        while (s.status != status && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            s = mgr.GetDownloadState();
        }
        assertEquals(status, s.status);
        return s;
    }

    private File file(String relativePath) {
        // Maps a group-relative path to the absolute location where the download is expected on
        // disk.
        return new File(AndroidDownUtil.GetDownFullFilePath(activity, relativePath));
    }

    @Test
    public void downloadsFilesInOrder() throws Exception {
        server.respond("/cdn/a.bin", 200, new byte[100]);
        server.respond("/cdn/b.bin", 200, new byte[200]);
        // The third argument is the expected size. Here 100 and 200 equal the byte counts served,
        // and together they make the 300 checked as both downloaded and total.
        mgr.EnqueueDownTask(server.url("/cdn/a.bin"), "res", 100);
        mgr.EnqueueDownTask(server.url("/cdn/b.bin"), "res", 200);
        mgr.StartDonwload("res");

        int first = mgr.GetDownloadState().status;
        // Right after start, the transfer is either not begun or under way; both are accepted
        // because it runs off the test thread.
        assertTrue(first == DownloadManager.STATUS_PENDING || first == DownloadManager.STATUS_RUNNING);
        DownloadStateData done = awaitState(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(300, done.downloadedSize);
        assertEquals(300, done.totalSize);
        assertEquals(100, file("res/a.bin").length());
        assertEquals(200, file("res/b.bin").length());
        // a.bin coming first and exactly two requests being made show that the queue is fetched in
        // order, each file once.
        assertEquals("/cdn/a.bin", server.requests("/cdn/").get(0).path);
        assertEquals(2, server.requests("/cdn/").size());
    }

    @Test
    public void skipsCompleteFilesFailsOnMissingAndStops() throws Exception {
        File have = file("res/have.bin");
        have.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(have)) {
            out.write(new byte[50]);
        }
        // have.bin already holds its expected 50 bytes, so it counts as done without a request.
        // gone.bin is not registered on the server, and the test expects that request to fail with
        // 404.
        mgr.EnqueueDownTask(server.url("/cdn/have.bin"), "res", 50);
        mgr.EnqueueDownTask(server.url("/cdn/gone.bin"), "res", 10);
        mgr.StartDonwload("res");
        DownloadStateData failed = awaitState(DownloadManager.STATUS_FAILED);
        assertEquals(404, failed.reason);
        // The 50 skipped bytes still count as downloaded, so the failed state keeps them.
        assertEquals(50, failed.downloadedSize);
        assertTrue(server.requests("/cdn/have.bin").isEmpty());

        // The first request gets 50 of 200 bytes, the rest only on release; later ones get 404.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", ex -> {
            if (hits.incrementAndGet() > 1) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // The declared length of 200 matches the expected size, but only 50 bytes arrive
            // before the latch opens. The wait is limited to 10 seconds, so the handler cannot
            // stall forever.
            ex.sendResponseHeaders(200, 200);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(new byte[50]);
                os.flush();
                release.await(10, TimeUnit.SECONDS);
                os.write(new byte[150]);
            } catch (Exception ignored) {
            }
        });
        slow.start();
        try {
            mgr = new CdnDownMgr();
            mgr.OnCreate(activity);
            mgr.EnqueueDownTask("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.bin", "res", 200);
            mgr.StartDonwload("res");
            long end = System.currentTimeMillis() + 10000;
            // Waits, for at most 10 seconds, until the first 50 bytes have been counted.
            while (mgr.GetDownloadState().downloadedSize < 50 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            DownloadStateData running = mgr.GetDownloadState();
            assertEquals(DownloadManager.STATUS_RUNNING, running.status);
            assertEquals(50, running.downloadedSize);
            assertEquals(200, running.totalSize);

            mgr.StopDownload();
            // PAUSED must be reported as soon as StopDownload returns, while the stalled stream is
            // still open.
            assertEquals(DownloadManager.STATUS_PAUSED, mgr.GetDownloadState().status);
            // The stopped stream drops the rest; a restart (answered 404) runs only once it has ended.
            release.countDown();
            mgr.StartDonwload("res");
            assertEquals(404, awaitState(DownloadManager.STATUS_FAILED).reason);
            // The partial file is 50 bytes, shorter than the expected 200, so the restart requests
            // slow.bin again instead of skipping it. That request gets the 404 meant for later
            // hits, and the 50 bytes on disk stay as they were.
            assertEquals(50, file("res/slow.bin").length());
        } finally {
            // Counting down an already open latch does nothing, but it frees the handler if an
            // assertion failed before the release above.
            release.countDown();
            slow.stop(0);
        }
    }
}
