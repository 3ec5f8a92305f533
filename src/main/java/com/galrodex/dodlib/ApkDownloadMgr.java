/*
 * Downloads an APK through the system DownloadManager, reports its progress as a JSON string and
 * starts the installer once the file is on disk. Create must run first, because the other methods
 * read the context it stores. StartDownload removes the earlier download, enqueues a Wi-Fi-only
 * request, records the download id and URL in default shared preferences and registers one
 * completion receiver. GetDownloadStateData and InstallApk later read those two preference entries
 * back to find the same download, and Destroy unregisters the receiver.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class ApkDownloadMgr extends DodLibBaseMgr
{
    /**
     * Preference keys under which StartDownload stores the current download id and source URL;
     * GetExistDownID and GetExistDownUri read them back.
     */
    static String mProgDownID = "com.galrodex.xgame.down_prog_id";
    static String mProgDownUri = "com.galrodex.xgame.down_prog_uri";

    /**
     * Set by Create and null until then, so the query, install and download methods need Create to
     * have run.
     */
    public Context mContext;
    /**
     * Completion receiver, created by the first successful StartDownload, reused after that, and
     * unregistered and cleared in Destroy.
     */
    BroadcastReceiver mReceiver = null;

    String mTitle = null;

    public ApkDownloadMgr(String title)
    {
        mTitle = title;
    }

    private String GetApkFileName(String downloadUrl)
    {
        int slashIndex = downloadUrl.lastIndexOf("/");
        if (slashIndex <= 0)
        {
            return null;
        }

        String retName = downloadUrl.substring(slashIndex + 1);
        if (!retName.endsWith(".apk"))
        {
            return null;
        }
        else
        {
            return retName;
        }
    }

    private void RmvExistDownID()
    {
    }

    /**
     * Reads the row for the download id and packs its byte counts, status code and a reason text
     * into a JSON object string, or returns null when no row is found. The finally block closes
     * the cursor even if a column lookup throws.
     */
    private String getBytesAndStatus(DownloadManager downloadManager, long downloadId)
    {
        String retString = null;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try
        {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst())
            {
                int nDownloadedSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int nTotalSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int nStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                String strCtrlReason = "";
                int nCtrlReasonCode = 0;

                // Only failed and paused downloads get a reason code translated; every other
                // status keeps an empty reason.
                if (nStatus == DownloadManager.STATUS_FAILED || nStatus == DownloadManager.STATUS_PAUSED)
                {
                    nCtrlReasonCode = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    strCtrlReason = ConvStatusReason(nStatus, nCtrlReasonCode);
                }
                else if (nStatus == DownloadManager.STATUS_SUCCESSFUL)
                {
                    // A successful status is kept only if the file at the recorded local URI still
                    // exists.
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!IsApkFileValid(Uri.parse(localUri).getPath()))
                    {
                        // Downloaded file is missing: report an unknown status
                        nStatus = 0;
                    }
                }

                // Example: 512 of 1024 bytes while running gives
                // {"DownloadedSize":512,"TotalSize":1024,"Status":2,"StatusReason":""}.
                retString = String.format("{\"DownloadedSize\":%d,\"TotalSize\":%d,\"Status\":%d,\"StatusReason\":\"%s\"}", nDownloadedSize, nTotalSize, nStatus, strCtrlReason);
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return retString;
    }

    /**
     * Returns the local URI string the DownloadManager recorded for the id, or null when there is
     * no cursor or no matching row.
     */
    private String getDownloadPath(Context context, long downloadId)
    {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps a failed or paused status and its DownloadManager reason code to a user-facing message.
     * File-error and insufficient-space share one message, as do the three HTTP and redirect
     * errors. Any other status returns an empty string.
     */
    protected String ConvStatusReason(int status, int reason)
    {
        String retStr = "";

        if (status == DownloadManager.STATUS_FAILED)
        {
            switch (reason)
            {
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    retStr = "找不到存储卡";
                    break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    retStr = "文件已经下载成功";
                    break;
                case DownloadManager.ERROR_FILE_ERROR:
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    retStr = "存储空间不够";
                    break;
                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                    retStr = "网络下载失败，请稍后重试";
                    break;
                default:
                    retStr = "未知错误";
                    break;
            }
        }
        else if (status == DownloadManager.STATUS_PAUSED)
        {
            switch (reason)
            {
                case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                    retStr = "请在WIFI环境下下载更新";
                    break;
                case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                    retStr = "网络无法连接";
                    break;
                case DownloadManager.PAUSED_WAITING_TO_RETRY:
                    retStr = "等待重新下载";
                    break;
                default:
                    retStr = "未知原因";
                    break;
            }
        }

        return retStr;
    }

    /**
     * Only stores the activity as the context; no receiver is registered here.
     */
    @Override
    public boolean Create(Activity act)
    {
        mContext = act;
        return true;
    }

    @Override
    public void Destroy()
    {
        // Unregisters only if StartDownload registered a receiver, then clears the field so a
        // second Destroy does nothing.
        if (mReceiver != null)
        {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Reports state only for the download recorded in preferences, and only when no URL was
     * recorded or the recorded URL equals the requested one. Otherwise, or when no id is stored,
     * it returns null.
     */
    public String GetDownloadStateData(String downloadUrl)
    {
        String retStr = null;

        String existDownUri = GetExistDownUri();
        if (existDownUri == null || existDownUri.compareTo(downloadUrl) == 0)
        {
            DownloadManager downManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = GetExistDownID();
            // A stored id of 0 means no download was recorded, since 0 is the default
            // GetExistDownID falls back to.
            if (downloadId > 0) {
                retStr = getBytesAndStatus(downManager, downloadId);
            }
        }

        return retStr;
    }

    /**
     * Returns 0 when nothing was stored or the preferences cannot be obtained.
     */
    public long GetExistDownID()
    {
        long retID = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs == null)
        {
            Log.e("galrodex", "getDefaultSharedPreferences failed");
        }
        else
        {
            retID = prefs.getLong(mProgDownID, 0);
        }

        return retID;
    }

    public String GetExistDownUri()
    {
        String retUri = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs == null)
        {
            Log.e("galrodex", "getDefaultSharedPreferences failed");
        }
        else
        {
            retUri = prefs.getString(mProgDownUri, null);
        }

        return retUri;
    }

    /**
     * Looks up the stored download, checks that its file exists and starts the package installer
     * for it. Returns false when there is no id, no recorded local URI or no file on disk.
     */
    public boolean InstallApk()
    {
        boolean retOk = false;

        long downloadId = GetExistDownID();
        if (downloadId > 0)
        {
            String downloadPath = getDownloadPath(mContext, downloadId);
            Uri contentUri = downloadPath == null ? null : Uri.parse(downloadPath);
            if (contentUri != null)
            {
                String filePath = contentUri.getPath();
                if (IsApkFileValid(filePath))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {//判读版本是否在7.0以上
                        Uri apkUri = FileProvider.getUriForFile(mContext, "com.galrodex.agame.fileprovider", new File(filePath));//在AndroidManifest中的android:authorities值
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    }
                    else
                    {
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    }

                    // NEW_TASK is needed to start an activity from a context that may not be an
                    // activity. The read grant lets the installer open the FileProvider URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);

                    RmvExistDownID();

                    retOk = true;
                }
            }
        }

        return retOk;
    }

    /**
     * Parses the argument as a URI and checks that its path exists; a plain file path comes
     * through with the same path.
     */
    public boolean IsApkFileValid(String apkFilePath)
    {
        Uri contentUri = Uri.parse(apkFilePath);

        File apkFile = new File(contentUri.getPath());
        return apkFile.exists();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, such as a browser, and returns true once
     * startActivity returns.
     */
    public boolean ManualDownload(String downloadUrl)
    {
        Uri downUri = Uri.parse(downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
        mContext.startActivity(intent);

        return true;
    }

    /**
     * The previous download is removed before the URL is checked, so an invalid URL still cancels
     * the old download. The new id and URL are committed to preferences before the receiver is
     * registered.
     */
    public boolean StartDownload(String downloadUrl)
    {
        DownloadManager downManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downManager == null)
        {
            Log.e("galrodex", "getSystemService(DOWNLOAD_SERVICE) failed");
            return false;
        }

        Log.e("galrodex", "downloadUrl:" + downloadUrl);
        downManager.remove(GetExistDownID());

        Uri downUri = Uri.parse(downloadUrl);
        if (downUri == null)
        {
            Log.e("galrodex", "invalid download uri:" + downloadUrl);
            return false;
        }

        String apkFileName = GetApkFileName(downloadUrl);
        if (apkFileName == null)
        {
            Log.e("galrodex", "invalid apk download url: " + downloadUrl);
            return false;
        }

        DownloadManager.Request request = new DownloadManager.Request(downUri);
        // Restricted to Wi-Fi, so on other networks the request waits instead of transferring.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Saves under the prog folder of the app's external files directory, using the file name
        // taken from the URL.
        request.setDestinationInExternalFilesDir(mContext, "prog", apkFileName);
        request.setTitle(mTitle);

        long downId = downManager.enqueue(request);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (prefs == null)
        {
            Log.e("galrodex", "getDefaultSharedPreferences failed");
            return false;
        }
        else
        {
            SharedPreferences.Editor et = prefs.edit();
            et.putLong(mProgDownID, downId);
            et.putString(mProgDownUri, downloadUrl);
            // commit writes synchronously, so GetExistDownID sees the new id as soon as this
            // returns.
            et.commit();

            if (mReceiver == null)
            {
                mReceiver = new DodDownCompleteReciver(this);
                mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }

        return true;
    }
}
