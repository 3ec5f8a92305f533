package com.galrodex;

import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
        ShadowLog.stream = System.out;
        try (LoopbackServer servers = LoopbackServer.forApp()) {
            servers.respond("/", 200, "{\"code\":0,\"data\":\"{\\\"ts\\\":" + System.currentTimeMillis() + "}\"}");

            ActivityController<DodUnityPlayerActivity> app = Robolectric.buildActivity(DodUnityPlayerActivity.class);
            app.create().start().resume().visible().windowFocusChanged(true);
            app.pause().stop().destroy();
            System.out.println("servers received: " + servers.requests("/").size() + " requests");
        } finally {
            ShadowLog.stream = null;
        }
    }
}
