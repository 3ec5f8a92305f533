/*
 * Downloads a queue of files one at a time through a single AndroidDownloader and reports combined
 * progress over the whole queue. OnCreate must run before any other call, since it creates the
 * downloader and stores the context. Tasks are added with EnqueueDownTask, and StartDonwload
 * starts the first task whose file is not yet complete. Each GetDownloadState call that sees the
 * current transfer succeed marks that task done and starts the next one.
 */
package com.galrodex.dodlib;

import android.app.DownloadManager;
import android.content.Context;

import com.galrodex.download.AndroidDownUtil;
import com.galrodex.download.AndroidDownloader;
import com.galrodex.download.DownloadStateData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CdnDownMgr extends DodLibBaseMgr
{
    private Context mContext;

    private List<CdnDownTaskData> mTaskList = new ArrayList<CdnDownTaskData>();
    private AndroidDownloader mDownloader;
    private String mTitle = null;

    /**
     * Walks the list in order, skips finished tasks and starts the first unfinished one unless it
     * is already downloading. The loop then breaks, so at most one task is started per call.
     */
    private void CheckNextDownTask()
    {
        for (int i = 0; i < mTaskList.size(); ++i)
        {
            CdnDownTaskData nextTask = mTaskList.get(i);
            if (CheckTaskDone(nextTask))
            {
                continue;
            }

            if (!mDownloader.IsDownloading(nextTask.urlPath))
            {
                mDownloader.StartDownload(mTitle, nextTask.urlPath, nextTask.destDir);
            }

            break;
        }
    }

    /**
     * A task counts as done once the file in its destination directory exists and its length
     * equals the expected size. Once set, the done flag is not checked against the disk again.
     */
    private boolean CheckTaskDone(CdnDownTaskData task)
    {
        if (!task.isDone)
        {
            String strFileName = AndroidDownUtil.GetUrlFileName(task.urlPath);
            String strRelaPath = task.destDir + "/" + strFileName;
            String strFullPath = AndroidDownUtil.GetDownFullFilePath(mContext, strRelaPath);

            File retFile = new File(strFullPath);
            if (retFile.exists() && retFile.isFile())
            {
                task.isDone = task.fileSize == retFile.length();
            }
            else
            {
                task.isDone = false;
            }
        }
        return task.isDone;
    }

    public void EnqueueDownTask(String urlPath, String destDir, int fileSize)
    {
        mTaskList.add(new CdnDownTaskData(urlPath, destDir, fileSize));
    }

    public DownloadStateData GetDownloadState()
    {
        int nTotalSize = 0;
        int nDownloadedSize = 0;
        DownloadStateData retStateData = new DownloadStateData();
        for (int i = 0; i < mTaskList.size(); ++i)
        {
            CdnDownTaskData downTask = mTaskList.get(i);
            nTotalSize += downTask.fileSize;
        }

        // Starts as successful, so an empty list, or one where every task is done, reports
        // success.
        retStateData.status = DownloadManager.STATUS_SUCCESSFUL;

        for (int i = 0; i < mTaskList.size(); ++i)
        {
            CdnDownTaskData downTask = mTaskList.get(i);
            if (downTask.isDone)
            {
                nDownloadedSize += downTask.fileSize;
                continue;
            }

            // The downloader's current state is taken as the state of the first unfinished task.
            DownloadStateData streamDownState = mDownloader.GetCurrStateData();
            if (streamDownState == null)
            {
                retStateData.status = DownloadManager.STATUS_FAILED;
                retStateData.reason = -1;
                break;
            }

            retStateData.status = streamDownState.status;
            retStateData.reason = streamDownState.reason;
            nDownloadedSize += streamDownState.downloadedSize;

            // When that transfer has finished, the task is marked done, the next one is started
            // and the totals are recomputed by recursion. Example: sizes 100 and 200, with the
            // first done and 50 bytes of the second fetched, give total 300 and downloaded 150.
            if (retStateData.status == DownloadManager.STATUS_SUCCESSFUL)
            {
                downTask.isDone = true;
                CheckNextDownTask();
                return GetDownloadState();
            }

            break;
        }

        retStateData.totalSize = nTotalSize;
        retStateData.downloadedSize = nDownloadedSize;
        return retStateData;
    }

    public void OnCreate(Context act)
    {
        mContext = act.getApplicationContext();
        mDownloader = new AndroidDownloader(act, "com.dod.cdn.down");
    }

    public void StartDonwload(String title)
    {
        mTitle = title;

        for (int i = 0; i < mTaskList.size(); ++i)
        {
            CdnDownTaskData nextTask = mTaskList.get(i);
            if (CheckTaskDone(nextTask))
            {
                continue;
            }
            if (!mDownloader.IsDownloading(nextTask.urlPath))
            {
                mDownloader.StartDownload(mTitle, nextTask.urlPath, nextTask.destDir);
            }

            break;
        }
    }

    public void StopDownload()
    {
        if (mDownloader.IsDownloading())
        {
            mDownloader.StopDownload();
        }
    }
}
