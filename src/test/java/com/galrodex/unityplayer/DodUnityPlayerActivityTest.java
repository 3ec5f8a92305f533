/*
 * Drives DodUnityPlayerActivity through its lifecycle, input, focus and memory calls under
 * Robolectric. The "UnityPlayer" log lines show which of these reach the Unity player. The
 * LoopbackServer is created before the activity so its network settings point at loopback.
 * DodLib.isFinish is a static flag that one test sets to silence lifecycle forwarding, so close()
 * resets it before the next test.
 */
package com.galrodex.unityplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galrodex.dodlib.DodLib;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.utilities.DodBaseContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The program's start: the activity Android launches, and what it hands the Unity player. */
@RunWith(RobolectricTestRunner.class)
public class DodUnityPlayerActivityTest {
    private LoopbackServer server;
    private ActivityController<DodUnityPlayerActivity> app;

    @Before
    public void servers() throws Exception {
        server = LoopbackServer.forApp();
        // Only built, not created, so each test chooses how far to drive the lifecycle.
        app = Robolectric.buildActivity(DodUnityPlayerActivity.class);
    }

    @After
    public void close() {
        DodLib.isFinish = false;
        server.close();
    }

    /** What the Unity stand-in got since the last clear, event names only. */
    private static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Keeps only the first word of each line. Clearing after reading means each call sees
            // only the events since the previous one.
            got.add(item.msg.split(" ")[0]);
        }
        ShadowLog.clear();
        return got;
    }

    @Test
    public void startsThroughLifecycleIntoUnity() {
        DodUnityPlayerActivity activity = app.create().get();
        // Creating the activity is enough to register it as the current activity.
        assertTrue(PlatformInterface.getCurActivity() == activity);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), activity.GetDodLib().GetDataDir());
        // A second DodLib created over the same data dir must also succeed.
        assertTrue(new DodLib().Create(activity, DodBaseContext.GetDataDir()));
        ShadowLog.clear();

        app.start().resume();
        assertEquals(List.of("start", "resume"), unity());
        // While isFinish is true, pause must not reach Unity.
        DodLib.isFinish = true;
        app.pause();
        assertEquals(List.of(), unity());
        DodLib.isFinish = false;
        app.resume().pause().stop().destroy();
        assertEquals(List.of("resume", "pause", "stop", "destroy"), unity());
    }

    @Test
    public void inputFocusAndMemoryReachUnity() {
        DodUnityPlayerActivity activity = app.setup().get();
        ShadowLog.clear();

        long now = SystemClock.uptimeMillis();
        // Volume keys are not forwarded. Back down, back up, a character-string key event and a
        // touch must each give one injectEvent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(List.of(), unity());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(now, "x", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(List.of("injectEvent", "injectEvent", "injectEvent", "injectEvent"), unity());

        activity.onWindowFocusChanged(true);
        // These three memory calls are expected to yield only two lowMemory events, so one of them
        // is not forwarded.
        activity.onTrimMemory(10);
        activity.onTrimMemory(15);
        activity.onLowMemory();
        assertEquals(List.of("windowFocusChanged", "lowMemory", "lowMemory"), unity());
        assertEquals(5894, shadowOf(activity).getContentView().getSystemUiVisibility());
    }
}
