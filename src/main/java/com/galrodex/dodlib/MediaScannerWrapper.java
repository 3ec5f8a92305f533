/*
 * Keeps the context, path and MIME type until scan asks MediaScannerConnection for that one file;
 * the null listener means nothing reports when the scan ends.
 */
package com.galrodex.dodlib;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner scan one file as the given MIME type, so it shows in the gallery.
 */
public class MediaScannerWrapper
{
	private Context mContext;
	private String mPath;
	private String mMimeType;

	public MediaScannerWrapper(Context context, String path, String mimeType)
	{
		mContext = context;
		mPath = path;
		mMimeType = mimeType;
	}

	public void scan()
	{
		MediaScannerConnection.scanFile(mContext, new String[]{mPath}, new String[]{mMimeType}, null);
	}
}
