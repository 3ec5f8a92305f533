/*
 * Compares each finished download's ID with the one ApkDownloadMgr reports and installs only on a
 * match; an intent without the ID reads as -1 and is ignored. The constructor takes the manager,
 * so the receiver is registered from code, since Android cannot build it from a manifest entry.
 */
package com.galrodex.dodlib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the installer when the download the manager has stored completes. Completions of other
 * downloads are left alone.
 */
public class DodDownCompleteReciver extends BroadcastReceiver
{
    private ApkDownloadMgr mDownloadMgr;

    public DodDownCompleteReciver(ApkDownloadMgr downloadMgr)
    {
        mDownloadMgr = downloadMgr;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downId > 0 && downId == mDownloadMgr.GetExistDownID())
        {
            mDownloadMgr.InstallApk();
        }
    }
}
