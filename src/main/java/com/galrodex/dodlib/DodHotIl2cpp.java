/*
 * Decides at startup whether to copy a downloaded il2cpp library, its metadata and root.bytes into
 * a cache, then passes the cached library path to the native HotPatchIl2cpp. Create first compares
 * the asset_time stamp packed in the APK with the one under mDataDir. A mismatch deletes the
 * downloaded and cached files and skips patching. When both the ABI-named library and
 * global-metadata.dat exist, the "ver" of the downloaded root.bytes is compared with the cached
 * copy, and a difference triggers the copy. Create always returns true, so nothing here stops
 * DodLib from starting.
 */
package com.galrodex.dodlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class DodHotIl2cpp extends DodLibBaseMgr
{
    private String mDataDir;

	public DodHotIl2cpp(String dataDir)
	{
		mDataDir = dataDir;
	}
    private native void HotPatchIl2cpp(String fullPath);
    private native String GetArchAbi();

    @TargetApi(Build.VERSION_CODES.KITKAT)
	private void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buff = new byte[1024];
                int len;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            }
        }

    }

	/**
	 * Returns "" when the file is missing, unreadable, not JSON or has no "ver" key, so two
	 * unreadable roots compare equal in Create.
	 */
	private String readVerFromRoot(String path)
	{
		String ver = "";
		try
		{
			File file = new File(path);
			if (!file.exists())
			{
                return ver;
			}
			String configStr = DodLibUtil.ReadText(new FileInputStream(file));
			JSONObject rootConfig = new JSONObject(configStr);
			ver = rootConfig.getString("ver");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ver;
	}

    @Override
    public boolean Create(Activity activity)
    {
        // The native methods of this class can only be bound after these loads, so GetArchAbi must
        // not run before them.
        System.loadLibrary("main");
        System.loadLibrary("unity");
        System.loadLibrary("dod_hot_il2cpp");

        String archName = GetArchAbi();
        Log.e("Unity", "cur archi abi is " + archName);
        // An ABI string X gives the file name X_libil2cpp.so inside sdDir.
        String soName = GetArchAbi() + "_libil2cpp.so";

		String sdDir = mDataDir + "/StreamingAssets/ab/";
        String cliPath = sdDir + "global-metadata.dat";
        File soFile = new File(sdDir + soName);

		String assetTimePath = sdDir + "asset_time.bytes";
		String rootPath = sdDir + "root.bytes";
        Context context = activity.getApplicationContext();
        String cacheDir = context.getFilesDir().getPath();
        cacheDir += "/";
        // The patched metadata copy stays in sdDir, while the library and root copies go to the
        // app's files directory.
        String cachePatchPath = sdDir + "patch-global-metadata.dat";
        String cacheSoPath = cacheDir + "libil2cpp.so";
        String cacheRootPath = cacheDir + "root.bytes";

		File metaFile = new File(cliPath);

		// Both stamps default to "", so when neither can be read they match and the check passes;
		// if only one is readable, the delete branch runs.
		String assetTimeAssets = "";
		String assetTimeSd = "";
		try
		{
			assetTimeAssets = DodLibUtil.ReadText(activity.getResources().getAssets().open("ab/asset_time.bytes"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			File assetTimeFile = new File(assetTimePath);
			assetTimeSd = DodLibUtil.ReadText(new FileInputStream(assetTimeFile));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A different stamp means the data directory does not match this APK, so the downloaded
		// files and the cached root are removed and no patch is applied on this start.
		if (!assetTimeAssets.equals(assetTimeSd))
        {
			try
			{
				soFile.delete();
				metaFile.delete();
				File patchCliFile = new File(cachePatchPath);
				patchCliFile.delete();
				File cacheRoot = new File(cacheRootPath);
				cacheRoot.delete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
        }


        // Without both downloaded files there is nothing to copy or patch.
        if (!soFile.exists() || !metaFile.exists())
        {
            return true;
        }

		String verSd = readVerFromRoot(rootPath);
		String verCache = readVerFromRoot(cacheRootPath);
		Log.e("Unity", verSd + " " + verCache);
		// Equal versions reuse the library cached on an earlier start without copying again.
		if (!verSd.equals(verCache))
		{
			try
			{
				Log.e("Unity", "start patch so");
				copy(soFile, new File(cacheSoPath));
				copy(new File(rootPath), new File(cacheRootPath));
				copy(new File(cliPath), new File(cachePatchPath));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A partly copied patch is not loaded; without the cache root the next start copies again.
				new File(cacheRootPath).delete();
				return true;
			}
		}

        // Reached only when the stamps match and both downloaded files exist.
        HotPatchIl2cpp(cacheSoPath);
        
        return true;
    }

	public String getArchName()
	{
		// Calls into native code, so it is only usable after Create has loaded the libraries;
		// DodLib.GetArchName relies on this.
		return GetArchAbi();
	}

}
