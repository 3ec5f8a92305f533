/*
 * Plain mutable fields; AndroidDownloader hands out copies, so a caller may change its own freely.
 */
package com.galrodex.download;

/**
 * State of a download. status holds DownloadManager's STATUS_ codes; reason is the failure or pause
 * reason, as DownloadManager gives it.
 */
public class DownloadStateData
{
    public int status;
    public int reason;
    public int downloadedSize;
    public int totalSize;
}
