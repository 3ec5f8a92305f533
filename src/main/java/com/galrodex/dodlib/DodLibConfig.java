/*
 * Static holder for module switches and identity values read from the app's metadata, plus a
 * lazily loaded JSON config. Init must run before the getters return anything but their defaults.
 * It copies platform, channel, SDK flag and package id, then the module switches, then the app
 * label. Keys missing from the metadata leave the defaults in place, so DodNative is on and the
 * other modules are off unless the metadata says otherwise.
 */
package com.galrodex.dodlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galrodex.platform.PlatformConfig;
import com.galrodex.utilities.DodBaseContext;
import com.galrodex.utils.DodLog;

import org.json.JSONObject;

public class DodLibConfig
{
	private static String mApkTitle = "";
	private static String mPlatformName = "";
	private static String mChannelName = "";
	private static JSONObject mConfigBytesConfig = null;
	private static boolean mIsSDKVersion = false;
	private static int mPackageID = 0;

	private static boolean mHaveDodNative = true;
	private static boolean mHaveLbs = false;
	private static boolean mHaveCdnDownload = false;
	private static boolean mHaveHotIl2cpp = false;

	public static String GetApkTitle()
	{
		return mApkTitle;
	}

	public static String GetChannelName()
	{
		return mChannelName;
	}

	/**
	 * A platform name "xyz" selects the asset Config_xyz.bytes, otherwise Config.bytes. The parsed
	 * object is cached. A missing game activity or a failed read or parse returns null without
	 * caching, so later calls try again.
	 */
	public static JSONObject GetConfigBytesConfig()
	{
		if (mConfigBytesConfig != null)
		{
			return mConfigBytesConfig;
		}
		try
		{
			String configName = "Config.bytes";
			if (!GetPlatformName().isEmpty())
			{
				configName = String.format("Config_%s.bytes", GetPlatformName());
			}

			Context mainActivity = DodBaseContext.GetGameActivity();
			if (null == mainActivity)
			{
				return null;
			}

			String str = DodLibUtil.ReadText(mainActivity.getResources().getAssets().open(configName));
			mConfigBytesConfig = new JSONObject(str);
		}
		catch (Exception ex)
		{
			DodLog.e(DodLog.TAG, "read asset failed: " + ex.toString());
			mConfigBytesConfig = null;
		}
		return mConfigBytesConfig;
	}

	public static int GetPackageID()
	{
		return mPackageID;
	}

	public static String GetPlatformName()
	{
		return mPlatformName;
	}

	public static boolean HaveHotIl2cpp()
	{
		return mHaveHotIl2cpp;
	}

	/**
	 * A null bundle returns false with every field unchanged. Any exception returns false, keeping
	 * fields that were already assigned before it.
	 */
	public static boolean Init()
	{
		Bundle metaData = PlatformConfig.GetMetaData();
		if (null == metaData)
		{
			return false;
		}

		try
		{
			if (metaData.containsKey("DOD_PLATFORM_NAME"))
			{
				mPlatformName = metaData.getString("DOD_PLATFORM_NAME");
			}

			if (metaData.containsKey("DOD_CHANNEL_NAME"))
			{
				mChannelName = metaData.getString("DOD_CHANNEL_NAME");
			}

			if (metaData.containsKey("isSDKVersion"))
			{
				mIsSDKVersion = metaData.getBoolean("isSDKVersion");
			}
			if (metaData.containsKey("PackageID"))
			{
				mPackageID = metaData.getInt("PackageID");
			}


			ReadModuleOpen(metaData);

			LoadApkTitle();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	public static boolean IsHaveCdnDownload()
	{
		return mHaveCdnDownload;
	}

	public static boolean IsHaveDodNative()
	{
		return mHaveDodNative;
	}

	public static boolean IsHaveLbs()
	{
		return mHaveLbs;
	}

	public static boolean IsSDKVersion()
	{
		return mIsSDKVersion;
	}

	/**
	 * Resets the title to "" first, so a missing context or unknown package leaves it empty;
	 * CreateAllMgr passes this value to ApkDownloadMgr.
	 */
	private static void LoadApkTitle()
	{
		mApkTitle = "";
		try
		{
			Context context = DodBaseContext.GetApplicationContext();
			if (null != context)
			{
				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
				if (null != ai)
				{
					mApkTitle = pm.getApplicationLabel(ai).toString();
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	/**
	 * Each switch is overwritten only when its key is present.
	 */
	private static void ReadModuleOpen(Bundle metaData)
	{
		if (metaData.containsKey("HaveDodNative"))
		{
			mHaveDodNative = metaData.getBoolean("HaveDodNative");
		}

		if (metaData.containsKey("HaveLbs"))
		{
			mHaveLbs = metaData.getBoolean("HaveLbs");
		}

		if (metaData.containsKey("HaveHotIl2cpp"))
		{
			mHaveHotIl2cpp = metaData.getBoolean("HaveHotIl2cpp");
		}

		if (metaData.containsKey("HaveCdnDownload"))
		{
			mHaveCdnDownload = metaData.getBoolean("HaveCdnDownload");
		}
	}
}
