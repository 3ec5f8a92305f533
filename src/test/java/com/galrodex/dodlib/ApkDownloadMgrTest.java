/*
 * Checks the app-update download flow that DodLib drives through the system DownloadManager;
 * Robolectric's DownloadManager shadow records requests instead of downloading them. Each test
 * reads the download id that the manager saved in default shared preferences, sets statuses on the
 * shadow request, and checks the state JSON that DodLib reports. It also checks the install intent
 * sent on completion, and the refusals of wrong file types, foreign download ids and removed
 * downloads.
 */
package com.galrodex.dodlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadMgrTest {
    private LoopbackServer server;
    private DodUnityPlayerActivity activity;
    private DodLib lib;

    @Before
    public void start() throws Exception {
        server = LoopbackServer.forApp();
        activity = Robolectric.buildActivity(DodUnityPlayerActivity.class).setup().get();
        lib = activity.GetDodLib();
        // Clears the activities started during setup, so getNextStartedActivity later returns only
        // what the test itself caused.
        shadowOf(activity).clearNextStartedActivities();
        // Robolectric numbers downloads from 0; Android's start at 1, and the manager stores only ids above 0.
        activity.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse(server.url("/other"))));
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds the expected state JSON, with zero sizes and an empty reason so that only the status
     * varies. For example, state(DownloadManager.STATUS_RUNNING) is the string with Status 2.
     */
    private String state(int status) {
        return "{\"DownloadedSize\":0,\"TotalSize\":0,\"Status\":" + status + ",\"StatusReason\":\"\"}";
    }

    /**
     * Broadcasts completion for a download id and idles the main looper, so the receiver has run
     * before the test looks for an install intent.
     */
    private void complete(long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void apkUpdateIsEnqueuedReportedAndInstalledOnCompletion() throws Exception {
        String url = server.url("/prog/game.apk");
        assertTrue(lib.StartDownloadProg(url));

        ShadowDownloadManager dm = shadowOf(activity.getSystemService(DownloadManager.class));
        // Reads back the id stored under ApkDownloadMgr.mProgDownID; the fallback 0 is returned
        // when nothing was stored.
        long id = PreferenceManager.getDefaultSharedPreferences(activity).getLong(ApkDownloadMgr.mProgDownID, 0);
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(id));
        assertEquals(url, req.getUri().toString());
        File apk = new File(activity.getExternalFilesDir("prog"), "game.apk");
        // The download is saved in the prog folder of the app's external files dir, under the last
        // path segment of the URL.
        assertEquals(apk.getPath(), req.getDestination().getPath());

        req.setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(state(DownloadManager.STATUS_RUNNING), lib.GetDownloadStateData(url));

        // These three bytes make the file exist on disk, which the successful state below depends
        // on.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {1, 2, 3});
        }
        req.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(state(DownloadManager.STATUS_SUCCESSFUL), lib.GetDownloadStateData(url));

        // Completing the stored id must start the installer on that file through the app's content
        // URI with a read grant, not through a file path.
        complete(id);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.galrodex.agame.fileprovider/prog/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void refusesNonApkIgnoresOtherDownloadsAndOpensManualUrl() throws Exception {
        String url = server.url("/prog/game.apk");
        // A URL that does not end in .apk is refused, and it leaves no state behind, even for the
        // apk URL.
        assertFalse(lib.StartDownloadProg(server.url("/prog/game.zip")));
        assertNull(lib.GetDownloadStateData(url));

        assertTrue(lib.StartDownloadProg(url));
        long id = PreferenceManager.getDefaultSharedPreferences(activity).getLong(ApkDownloadMgr.mProgDownID, 0);
        // State is reported only for the URL of the stored download; any other apk URL gets null.
        assertNull(lib.GetDownloadStateData(server.url("/prog/other.apk")));

        // Reported successful but the file is not there: unknown status, no installer.
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Status 0 is expected here rather than STATUS_SUCCESSFUL, because game.apk has not been
        // created yet.
        assertEquals(state(0), lib.GetDownloadStateData(url));
        new File(activity.getExternalFilesDir("prog"), "game.apk").createNewFile();
        // The file now exists, but id + 1 is not the stored download, so this completion is
        // ignored.
        complete(id + 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // ManualDownload opens the URL with ACTION_VIEW. The empty request list shows that nothing
        // in this test fetched the file from the server.
        assertTrue(lib.ManualDownload(url));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue(server.requests("/prog").isEmpty());

        // The stored download was removed: no local file, so no installer.
        activity.getSystemService(DownloadManager.class).remove(id);
        assertFalse(lib.InstallApk(url));
    }
}
