/*
 * Keeps one current DownStream, which is both the task run on the worker thread and the holder of
 * its state. StartDownload stops the current stream and queues a new one behind it, so the new
 * connection opens only after the old run returns. Callers read copies taken under the stream's
 * lock, the same lock the worker takes for every update. Status goes PENDING, RUNNING, then
 * SUCCESSFUL or FAILED, unless Stop sets PAUSED first.
 */
package com.galrodex.download;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Streams one file at a time over HTTP on a background thread into the app's download folder
 * (AndroidDownUtil.GetDownFullFilePath). Starting a new stream stops the current one; streams run
 * in turn on one thread.
 */
public class AndroidDownloader
{
    private Context mContext;
    private ExecutorService mExecutor;
    private DownStream mCurrStream = null;

    /**
     * One transfer from queue to end; a stream is never restarted, as StartDownload makes a new
     * one.
     */
    private class DownStream implements Runnable
    {
        final String url;
        final File file;
        final DownloadStateData state = new DownloadStateData();
        /**
         * Volatile so the copy loop sees a Stop from another thread without taking the lock on
         * every read.
         */
        volatile boolean stopped = false;

        DownStream(String url, File file)
        {
            this.url = url;
            this.file = file;
            state.status = DownloadManager.STATUS_PENDING;
        }

        synchronized void SetState(int status, int reason)
        {
            // PAUSED is final: without this, a worker ending after Stop would turn it into
            // SUCCESSFUL or FAILED.
            if (state.status == DownloadManager.STATUS_PAUSED)
            {
                return;
            }
            state.status = status;
            state.reason = reason;
        }

        synchronized boolean IsActive()
        {
            return state.status == DownloadManager.STATUS_PENDING || state.status == DownloadManager.STATUS_RUNNING;
        }

        synchronized DownloadStateData CopyState()
        {
            DownloadStateData ret = new DownloadStateData();
            ret.status = state.status;
            ret.reason = state.reason;
            ret.downloadedSize = state.downloadedSize;
            ret.totalSize = state.totalSize;
            return ret;
        }

        /**
         * Does not wait for the stream: its thread drops what it reads next and ends.
         */
        synchronized void Stop()
        {
            // A stream already finished or failed keeps that result; only PENDING or RUNNING ones
            // become PAUSED.
            if (IsActive())
            {
                stopped = true;
                state.status = DownloadManager.STATUS_PAUSED;
                state.reason = DownloadManager.PAUSED_UNKNOWN;
            }
        }

        @Override
        public void run()
        {
            // A stream stopped while still queued behind another never connects.
            if (stopped)
            {
                return;
            }
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                // Any status but 200 fails with the status as reason, for example 404 gives FAILED
                // with reason 404.
                if (code != HttpURLConnection.HTTP_OK)
                {
                    Log.e("galrodex", "download failed, http " + code + ": " + url);
                    SetState(DownloadManager.STATUS_FAILED, code);
                    return;
                }
                synchronized (this)
                {
                    // getContentLengthLong gives -1 when the server sends no length, so totalSize
                    // is then -1.
                    state.totalSize = (int) conn.getContentLengthLong();
                }
                // Set after totalSize, so a caller who sees RUNNING also sees the size.
                SetState(DownloadManager.STATUS_RUNNING, 0);

                // A failed mkdirs shows up as the IOException from FileOutputStream below, ending
                // in FAILED.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
                {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0 && !stopped)
                    {
                        out.write(buf, 0, n);
                        synchronized (this)
                        {
                            // Counts bytes written; a 20000-byte file read in full buffers adds
                            // 8192, 8192, then 3616.
                            state.downloadedSize += n;
                        }
                    }
                }
                // Also reached after Stop ends the loop; SetState then leaves PAUSED in place.
                SetState(DownloadManager.STATUS_SUCCESSFUL, 0);
            }
            catch (IOException e)
            {
                Log.e("galrodex", "download failed: " + url + " " + e);
                // Timeouts and broken connections land here too; the partial file is left on disk.
                SetState(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_HTTP_DATA_ERROR);
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }

    public AndroidDownloader(Context context, String name)
    {
        // The application context outlives any activity, so the downloader holds no activity.
        mContext = context.getApplicationContext();
        // Daemon, so this thread does not keep the VM from exiting; name labels it in thread
        // dumps.
        mExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * The state of the current stream, or null before any download.
     */
    public synchronized DownloadStateData GetCurrStateData()
    {
        return mCurrStream == null ? null : mCurrStream.CopyState();
    }

    public synchronized boolean IsDownloading()
    {
        return mCurrStream != null && mCurrStream.IsActive();
    }

    public synchronized boolean IsDownloading(String url)
    {
        // mCurrStream is non-null here, since IsDownloading() has returned true.
        return IsDownloading() && mCurrStream.url.equals(url);
    }

    /**
     * Streams url to destDir + "/" + its file name under the download folder. The title is only
     * logged.
     */
    public synchronized void StartDownload(String title, String url, String destDir)
    {
        if (mCurrStream != null)
        {
            mCurrStream.Stop();
        }
        // Example: destDir "patch" and url ".../v2.zip" write to the download folder's
        // patch/v2.zip.
        String fullPath = AndroidDownUtil.GetDownFullFilePath(mContext, destDir + "/" + AndroidDownUtil.GetUrlFileName(url));
        Log.i("galrodex", title + " download " + url + " to " + fullPath);
        mCurrStream = new DownStream(url, new File(fullPath));
        mExecutor.execute(mCurrStream);
    }

    public synchronized void StopDownload()
    {
        // mCurrStream stays set, so GetCurrStateData goes on reporting PAUSED afterwards.
        if (mCurrStream != null)
        {
            mCurrStream.Stop();
        }
    }
}
