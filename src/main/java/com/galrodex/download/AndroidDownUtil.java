/*
 * Two static path helpers that AndroidDownloader joins to place a URL's file under the download
 * folder.
 */
package com.galrodex.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AndroidDownUtil
{
    /**
     * The text after the URL's last slash.
     */
    public static String GetUrlFileName(String url)
    {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * The full path of relativePath under the app's download folder, where AndroidDownloader writes.
     */
    public static String GetDownFullFilePath(Context context, String relativePath)
    {
        File downDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(downDir, relativePath).getPath();
    }
}
