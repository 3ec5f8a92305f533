/*
 * Loads the native libraries, tells SetupNative whether the downloaded assets are newer than the
 * bundled ones, and registers a fixed list of assembly names. Create reads "ver" from the packed
 * ab/root.bytes and from mDataDir's root.bytes, then sets mReadMonoFromSdcard when
 * CompareAbVersion says the packed version is not at least the downloaded one. It passes the
 * directory and the flag as 1 or 0 to SetupNative and then calls AddMonoDll for each name. Destroy
 * calls DestroyNative.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galrodex.utils.DodLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class DodNative extends DodLibBaseMgr
{
	private boolean mReadMonoFromSdcard;
	private String mDataDir;

    private native void AddMonoDll(String dllName);
	private native int DestroyNative();
	private native int SetupNative(String abPath, int hotFix);

	public DodNative(String dataDir)
	{
		mReadMonoFromSdcard = false;
		mDataDir = dataDir;
	}

	/**
	 * Compares versions in "major.minor" form as integers and returns true when v1 is at least v2.
	 * For example, "1.10" vs "1.9" gives true and "1.2" vs "2.0" gives false. A value that does
	 * not split into exactly two parts gives false, while a part that fails to parse gives true.
	 */
	private boolean CompareAbVersion(String v1, String v2)
	{
		String[] v1Vec = v1.split("\\.");
		if (v1Vec.length != 2)
		{
			return false;
		}

		String[] v2Vec = v2.split("\\.");
		if (v2Vec.length != 2)
		{
			return false;
		}

		try
		{
			if (Integer.parseInt(v1Vec[0]) == Integer.parseInt(v2Vec[0]))
			{
				if (Integer.parseInt(v1Vec[1]) < Integer.parseInt(v2Vec[1]))
				{
					return false;
				}
			}
			else
			{
				if (Integer.parseInt(v1Vec[0]) < Integer.parseInt(v2Vec[0]))
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * With no downloaded version the flag stays false. If the packed root cannot be read, verInner
	 * "" has one part, so the compare returns false and the flag becomes true. Packed "1.3" vs
	 * downloaded "1.5" also sets it true.
	 */
	private void ReadNeedLoadMonoFromSdcard(Context context, String dataDir)
	{
		String verInner = "";
		String verSd = "";
		try
		{
			InputStream inputStream = context.getResources().getAssets().open("ab/root.bytes");
			String str = DodLibUtil.ReadText(inputStream);
			JSONObject config = new JSONObject(str);
			verInner = config.getString("ver");
		}
		catch (Exception e)
		{
			Log.e("galrodex", "Read app inner root failed:" + e.toString());
		}

		try
		{
			File file = new File(dataDir + "/StreamingAssets/ab/root.bytes");
			String configStr = DodLibUtil.ReadText(new FileInputStream(file));
			JSONObject config = new JSONObject(configStr);
			verSd = config.getString("ver");
		}
		catch (Exception ex)
		{
			Log.e("galrodex", "Read asset root failed:" + ex.toString());
		}

		if (!verSd.isEmpty())
		{
			mReadMonoFromSdcard = !CompareAbVersion(verInner, verSd);
			DodLog.e(DodLog.TAG, "CompareAbVersion " + verInner + " sd " + verSd + ", result: " + mReadMonoFromSdcard);
		}
		else
		{
			mReadMonoFromSdcard = false;
		}
	}

    private void RegistMonoDll()
    {
		AddMonoDll("Assembly");
        AddMonoDll("GameBase");
        AddMonoDll("GameProto");
        AddMonoDll("GameLogic");
		AddMonoDll("GameNative");
		AddMonoDll("BattleCore");
        AddMonoDll("Dod");
    }

	@Override
	public boolean Create(Activity activity)
	{
		// These libraries must be loaded before SetupNative and AddMonoDll are called.
		System.loadLibrary("xzlib");
		System.loadLibrary("galrodex");
		System.loadLibrary("mono");

		String sdDir = mDataDir + "/StreamingAssets/ab/";
		ReadNeedLoadMonoFromSdcard(activity, mDataDir);
		SetupNative(sdDir, mReadMonoFromSdcard ? 1 : 0);

		// Runs after SetupNative, in this fixed order.
		RegistMonoDll();
		return true;
	}

	@Override
	public void Destroy()
	{
		DestroyNative();
	}
}
