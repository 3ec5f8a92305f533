/*
 * Holds one task in public mutable fields; isDone starts false and nothing in this class changes
 * it, so whoever runs the task must set it.
 */
package com.galrodex.dodlib;

/**
 * One file CdnDownMgr fetches: its URL, the folder it goes to under the download folder and its
 * exact size once complete.
 */
public class CdnDownTaskData
{
    public String urlPath;
    public String destDir;
    public int fileSize;
    public boolean isDone = false;

    public CdnDownTaskData(String urlPath, String destDir, int fileSize)
    {
        this.urlPath = urlPath;
        this.destDir = destDir;
        this.fileSize = fileSize;
    }
}
