/*
 * Drives the Unity-facing permission calls on a started DodUnityPlayerActivity under Robolectric
 * and checks what Android is asked and when the app's settings page opens. nextRequest drains the
 * activity's for-result queue to the next runtime-permission request, answer fakes Android's reply
 * to it, and settingsOpened drains the plain started-activity queue looking for the settings
 * intent. Both helpers consume what they read, so each check sees only what happened since the
 * previous one. That is why the startup requests and activities are drained first.
 */
package com.galrodex.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PlatformInterface.RequestPermission / RequestPermissionList as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class XXPermissionHelperTest {
    /**
     * Extra key that holds the requested permission names, both on the request Android gets and on
     * the faked reply.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * JSON array text naming both permissions, the form RequestPermissionList takes.
     */
    private static final String BOTH = "[\"" + CAMERA + "\",\"" + RECORD_AUDIO + "\"]";
    private Activity activity;
    private ShadowActivity sa;

    /** The next permission request Android got; null when none. */
    private Intent nextRequest() {
        // Idling the main looper first lets a request posted there be started before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult r;
        // Other activities started for a result are read and dropped until a permission request
        // turns up or the queue is empty.
        while ((r = sa.getNextStartedActivityForResult()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) {
                return r.intent;
            }
        }
        return null;
    }

    /**
     * Fakes Android's reply. It echoes the requested names back with one result for each, in the
     * same order: 0 for granted and -1 for denied. The reply is delivered as the activity result
     * of that request, and the looper is idled so whatever the app does in reply has run before
     * the caller checks.
     */
    private void answer(Intent request, int... results) {
        Intent data = new Intent().putExtra(NAMES, request.getStringArrayExtra(NAMES)).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        sa.receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean settingsOpened() {
        Intent i;
        while ((i = sa.getNextStartedActivity()) != null) {
            // Stops at the first settings intent, which counts only if its data is package:
            // followed by this app's package name.
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) {
                return ("package:" + activity.getPackageName()).equals(i.getDataString());
            }
        }
        return false;
    }

    @Test
    public void requestPermissions() throws Exception {
        // The loopback server stays open with a code-0 answer for the whole run, so any request
        // the app sends gets a reply.
        try (LoopbackServer server = LoopbackServer.forApp()) {
            server.respond("/", 200, "{\"code\":0}");
            activity = Robolectric.buildActivity(DodUnityPlayerActivity.class).setup().get();
            sa = shadowOf(activity);
            // Discards each startup request unanswered, so the first assertion below sees only the
            // request the test makes.
            while (nextRequest() != null) {
                // the requests made at start
            }
            // The return value is ignored; the call only drains the activities started so far.
            settingsOpened();

            // Denied for good: the app's settings page opens.
            PlatformInterface.RequestPermission(CAMERA);
            Intent request = nextRequest();
            assertArrayEquals(new String[]{CAMERA}, request.getStringArrayExtra(NAMES));
            // One denial with no rationale flag set reads as denied for good, hence the settings
            // page.
            answer(request, -1);
            assertTrue(settingsOpened());

            // Both in one request; a denial Android would still explain opens nothing.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
            PlatformInterface.RequestPermissionList(BOTH);
            request = nextRequest();
            assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, request.getStringArrayExtra(NAMES));
            // CAMERA granted, RECORD_AUDIO denied.
            answer(request, 0, -1);
            assertFalse(settingsOpened());

            // Held already: only the missing one is asked; all held, or a malformed list: nothing.
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
            PlatformInterface.RequestPermissionList(BOTH);
            // CAMERA is now held, so only RECORD_AUDIO is asked; this request is left unanswered.
            assertArrayEquals(new String[]{RECORD_AUDIO}, nextRequest().getStringArrayExtra(NAMES));
            PlatformInterface.RequestPermission(CAMERA);
            // The list text lacks its closing quote and bracket, so it is not valid JSON.
            PlatformInterface.RequestPermissionList("[\"" + RECORD_AUDIO);
            assertNull(nextRequest());
            assertFalse(settingsOpened());
        }
    }
}
