/*
 * Runs the whole app once under Robolectric as an end-to-end run rather than a check: it asserts
 * nothing. Every loopback request gets the same success answer while the activity goes through its
 * lifecycle. The output is the log streamed to standard output and a count of the requests the
 * servers received.
 */
package com.galrodex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the program as Android does: DodUnityPlayerActivity under Robolectric with the shipped
 * manifest, resources, assets and stand-ins, through start, resume, pause, stop and destroy. The
 * log goes to standard output; lines tagged UnityPlayer are what the game received. The tracking
 * and GDT report servers are stand-ins on loopback. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        // Streaming ShadowLog to standard output shows the app's log as it happens; the finally
        // block sets it back to null so later tests do not inherit it.
        ShadowLog.stream = System.out;
        try (LoopbackServer servers = LoopbackServer.forApp()) {
            // The data field is itself a JSON string holding the current time in milliseconds, so
            // the app is given a fresh ts value.
            servers.respond("/", 200, "{\"code\":0,\"data\":\"{\\\"ts\\\":" + System.currentTimeMillis() + "}\"}");

            ActivityController<DodUnityPlayerActivity> app = Robolectric.buildActivity(DodUnityPlayerActivity.class);
            app.create().start().resume().visible().windowFocusChanged(true);
            // The game stays open for six seconds of the main looper's clock.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The 10 ms real sleep after each 100 ms step of looper time lets background
                // threads make progress, because their work does not follow the looper's clock.
                Thread.sleep(10);
            }
            app.pause().stop().destroy();
            System.out.println("servers received: " + servers.requests("/").size() + " requests");
        } finally {
            ShadowLog.stream = null;
        }
    }
}
