/*
 * Front object that builds the managers, starts them in order and forwards calls to them. Create
 * loads DodLibConfig from manifest metadata. CreateAllMgr then adds the optional managers whose
 * switches are on, plus the battery, APK download, restart, device and permission managers, to
 * mListMgr. InitAllMgr calls Create on each in list order and stops at the first failure. The
 * public wrappers check their manager field for null and return "", 0 or false when that module
 * was never created.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrodex.utils.DodLog;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;
import java.util.Locale;

public class DodLib 
{
	private ApkDownloadMgr mApkDownloader = null;
	private DodNative mNative = null;
	private CdnDownMgr mCdnDownload = null;
	private BatteryMgr mBatteryMgr = null;
	private DodRestartMgr mRestartMgr = null;
	private DodDeviceMgr mDeviceMgr = null;
	private DodPermission mPermission = null;
	private DodHotIl2cpp mHotIl2cpp = null;

	/**
	 * Insertion order is the order of Create and Destroy calls; DodNative, when enabled, comes
	 * first, so its libraries load before DodHotIl2cpp's.
	 */
	private ArrayList<DodLibBaseMgr> mListMgr = new ArrayList<>();
	private Context mAppContext;
	private String mDataDir;

    public static boolean isFinish = false;
	private Activity mActivity;

	private void AddMgr(DodLibBaseMgr mgr)
	{
		mListMgr.add(mgr);
	}

	/**
	 * Always returns true; the IsHaveLbs branch adds no manager.
	 */
	private boolean CreateAllMgr(Activity activity, String dataDir)
	{
		if (DodLibConfig.IsHaveDodNative())
		{
			mNative = new DodNative(dataDir);
			AddMgr(mNative);
		}
		
		if (DodLibConfig.IsHaveCdnDownload())
		{
			mCdnDownload = new CdnDownMgr();
			AddMgr(mCdnDownload);
		}

		if (DodLibConfig.HaveHotIl2cpp())
		{
			mHotIl2cpp = new DodHotIl2cpp(dataDir);
			AddMgr(mHotIl2cpp);
		}

		if (DodLibConfig.IsHaveLbs())
		{
		
		}

		mBatteryMgr = new BatteryMgr();
		AddMgr(mBatteryMgr);
		
		mApkDownloader = new ApkDownloadMgr(DodLibConfig.GetApkTitle());
		AddMgr(mApkDownloader);

		mRestartMgr = new DodRestartMgr();
		AddMgr(mRestartMgr);

		mDeviceMgr = new DodDeviceMgr(dataDir);
		AddMgr(mDeviceMgr);

		mPermission = new DodPermission();
		AddMgr(mPermission);

		DodLog.i(DodLog.TAG, "DodLib init success");
		return true;
	}

	/**
	 * Uses mActivity, so Create must set it first. Managers after a failing one never get Create,
	 * yet Destroy still walks the whole list.
	 */
	private boolean InitAllMgr()
	{
		int cnt = mListMgr.size();
		for (int i = 0; i < cnt; ++i)
		{
			DodLibBaseMgr mgr = mListMgr.get(i);
			if (!mgr.Create(mActivity))
			{
				DodLog.e(DodLog.TAG, "DodLib create " + mgr.toString() + " failed");
				return false;
			}
		}

		return true;
	}

	// plugin function
	public boolean CheckMicroPhone()
	{
		if (null != mPermission)
			return mPermission.CheckAndRequesetMicroPhonePermission();
		else
			return false;
	}

	/**
	 * Config must be read before CreateAllMgr reads its switches. If it fails, false is returned
	 * with no manager listed.
	 */
	public boolean Create(Activity activity, String dataDir)
	{
		DodLog.i(DodLog.TAG, "-------------------DodLib start create, dataDir:" + dataDir);
		mAppContext = activity.getApplicationContext();
		mActivity = activity;
		mDataDir = dataDir;

		if (!DodLibConfig.Init())
		{
			DodLog.e(DodLog.TAG, "DodLibConfig init failed");
			return false;
		}

		if (!CreateAllMgr(activity, dataDir))
		{
			return false;
		}

		if (!InitAllMgr())
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Calls Destroy in creation order, including on managers whose Create was never reached.
	 */
	public void Destroy()
	{
		int cnt = mListMgr.size();
		for (int i = 0; i < cnt; ++i)
		{
			DodLibBaseMgr mgr = mListMgr.get(i);
			mgr.Destroy();
		}
	}

	/**
	 * Returns "" when hot il2cpp is switched off, because mHotIl2cpp is then never built.
	 */
	public String GetArchName()
	{
		if (null != mHotIl2cpp)
			return mHotIl2cpp.getArchName();
		else
			return "";
	}

	public int GetBatteryLevel()
	{
		if (null != mBatteryMgr)
		{
			return mBatteryMgr.GetBatteryLevel();
		}
		else
		{
			// mBatteryMgr is always set by CreateAllMgr, so this branch only runs before Create.
			DodLog.e(DodLog.TAG, "not support get battery info");
			return 0;
		}
	}
	
	public String GetDataDir()
	{
		return mDataDir;
	}

	public String GetDefaultLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public String GetDefaultRegion()
	{
		return Locale.getDefault().getCountry();
	}

	public DodDeviceMgr GetDeviceMgr()
	{
		return mDeviceMgr;
	}

	public String GetDownloadStateData(String state)
	{
		if (null != mApkDownloader)
		{
			return mApkDownloader.GetDownloadStateData(state);
		}
		else
		{
			return "";
		}

	}

	public int GetPackageID()
	{
		return DodLibConfig.GetPackageID();
	}

	public boolean InstallApk(String uri)
	{
		if (null != mApkDownloader)
		{
			return mApkDownloader.InstallApk();
		}
		else
		{
			DodLog.e(DodLog.TAG, "not support apk download");
			return false;
		}
	}

	public boolean IsSDKVersion()
	{
		return DodLibConfig.IsSDKVersion();
	}

	public byte[] LoadStreamAssetFile(String path)
	{
		return DodLibUtil.LoadStreamAssetFile(mAppContext, path);
	}

	public boolean ManualDownload(String uri)
	{
		if (null != mApkDownloader)
		{
			return mApkDownloader.ManualDownload(uri);
		}
		else
		{
			DodLog.e(DodLog.TAG, "not support apk download");
			return false;
		}
	}

	/**
	 * Posting to the main looper runs the rebirth on the UI thread after delayMill milliseconds,
	 * whatever thread calls this. It needs mAppContext, which is set in Create.
	 */
	public void RestartApp(int delayMill)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ProcessPhoenix.triggerRebirth(mAppContext);
			}
		}, delayMill);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (null != mPermission)
		{
			mPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void SaveStringToClipboard(String strToSave) {
		// Needs mAppContext from Create. "qq" is only the clip's label; strToSave is the copied
		// text.
		ClipboardManager cmb = (ClipboardManager) mAppContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("qq", strToSave);
		cmb.setPrimaryClip(clip);
	}

	public boolean StartDownloadProg(String toastDesc)
	{
		if (null != mApkDownloader)
		{
			return mApkDownloader.StartDownload(toastDesc);
		}
		else
		{
			DodLog.e(DodLog.TAG, "not support apk download");
			return false;
		}
	}

	public void addMedia(String path, String type) {
		new MediaScannerWrapper(mAppContext, path, type).scan();
	}

	/**
	 * mPermission is always created, so false comes only when this is called before Create.
	 */
	public boolean checkPermission(String permission, String toastDesc)
	{
		if (null != mPermission)
		{
			return mPermission.IsPermissionGranted(permission, toastDesc);
		}
		else
		{
			DodLog.e(DodLog.TAG, "not support permmision mgr");
			return false;
		}
	}

}
