/*
 * Reads the app's manifest meta-data from the activity's package info and keeps it in a static
 * Bundle that GetMetaData hands out.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PlatformConfig
{
	private static Bundle mMetaData;
	
	public static Bundle GetMetaData()
	{
		return mMetaData;
	}
	
	public static void Init(Activity context)
	{
        try
        {
           ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           // metaData is null when the manifest declares no meta-data, and if the lookup throws,
           // mMetaData keeps its old value, which is null before the first success.
           mMetaData = appInfo.metaData;
        } catch (Exception e)
        {
           e.printStackTrace();
		}
	}
}
