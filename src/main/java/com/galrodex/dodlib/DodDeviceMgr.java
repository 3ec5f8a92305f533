/*
 * Gathers device facts for the host app: identifiers, model, OS version, carrier, screen size,
 * memory and storage figures, notch presence and whether the device looks rooted. Create must run
 * before the queries, because they read the application context it stores. The storage query
 * instead uses the data directory given to the constructor. Most text results fall back to values
 * such as unknown when the information is unavailable.
 */
package com.galrodex.dodlib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class DodDeviceMgr extends DodLibBaseMgr
{
    Context mContext;
    public String mDataDir;

    public DodDeviceMgr(String dataDir)
    {
        mDataDir = dataDir;
    }

    /**
     * Free bytes are available blocks times block size; for example 1000 blocks of 4096 bytes
     * gives 4,096,000. Both factors are held as long, so large volumes do not overflow int.
     */
    private long GetAvailSpaceSize(String path)
    {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * Checks the app's own package for the permission; any exception from the package manager
     * counts as not granted.
     */
    private boolean checkPermission(String permission)
    {
        boolean result = false;
        try
        {
            if (mContext.getPackageManager().checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {
                result = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private boolean checkPhoneState()
    {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * Build tags containing test-keys mark a build signed with test keys rather than release keys.
     */
    private boolean checkRootMethod1()
    {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns true at the first listed su or Superuser path that exists.
     */
    private boolean checkRootMethod2()
    {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Runs which su and treats any output line as su being found. Any failure to run it counts as
     * not found, and the process is destroyed either way.
     */
    private boolean checkRootMethod3() {
        Process process = null;
        try
        {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        }
        catch (Throwable t)
        {
            return false;
        }
        finally
        {
            if (process != null) process.destroy();
        }
    }

    private boolean checkRootMethod4()
    {
        return findBinary("su");
    }

    @Override
    public boolean Create(Activity act)
    {
        mContext = act.getApplicationContext();
        return true;
    }

    /**
     * Tries the telephony device id, then the Android ID, but only when READ_PHONE_STATE is
     * granted. Without the permission, or when the result is null or empty, it returns unknown.
     */
    public String GetDeviceID()
    {
        String tmDevice = "";

        if (checkPhoneState())
        {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tmDevice = tm.getDeviceId();
            if(tmDevice == null)
            {
                tmDevice = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
        }

        if (tmDevice == null || tmDevice.isEmpty())
        {
            tmDevice = "unknown";
        }

        return tmDevice;
    }

    /**
     * Joins manufacturer, brand and model with | separators, as in maker|brand|model.
     */
    public String GetDeviceType()
    {
        String deviceTypeInfo = "";
        deviceTypeInfo += Build.MANUFACTURER;
        deviceTypeInfo += "|";
        deviceTypeInfo += Build.BRAND;
        deviceTypeInfo += "|";
        deviceTypeInfo += Build.MODEL;
        return deviceTypeInfo;
    }

    public String GetImei()
    {
        return GetDeviceID();
    }

    public String GetMac()
    {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifi != null)
        {
            WifiInfo info = wifi.getConnectionInfo();
            if(info != null && info.getMacAddress() != null)
            {
                return info.getMacAddress();
            }
        }
        return "NO MAC ADDRESS";
    }

    /**
     * Builds a JSON object by hand. pss comes from this process and is converted from kilobytes to
     * bytes, total is added only on API 16 and later, and free and threshold come from the system
     * memory info. addSign records whether a comma is needed, so with neither pss nor total the
     * object starts directly with free.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public String GetMemoryInfo()
    {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null)
        {
            return "";
        }

        int[] pids = new int[]{ android.os.Process.myPid() };
        String memoryJson = "{";
        String addSign = "";
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
        if (memoryInfos != null && memoryInfos[0] != null)
        {
            long pss = memoryInfos[0].getTotalPss() * 1024L;
            memoryJson += "\"pss\":";
            memoryJson += pss;
            addSign = ",";
        }

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            memoryJson += addSign;
            memoryJson += "\"total\":";
            memoryJson += mi.totalMem;
            addSign = ",";
        }

        memoryJson += addSign;
        memoryJson += "\"free\":";
        memoryJson += mi.availMem;
        memoryJson += ",";
        memoryJson += "\"threshold\":";
        memoryJson += mi.threshold;
        memoryJson += "}";

        return memoryJson;
    }

    public String GetOS()
    {
        if (android.os.Build.VERSION.RELEASE == null)
        {
            return "unknown";
        }

        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public String GetOperatorName()
    {
        String operator = "unknown";
        if (checkPermission(Manifest.permission.READ_PHONE_STATE))
        {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperatorName();
            if (operator == null || operator.equals(""))
            {
                operator = "unknown";
            }
        }

        return operator;
    }

    /**
     * Reports the default display size in pixels as width*height, for example 1080*1920.
     */
    public String GetPhoneResolution()
    {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Returns 0 for a null or empty data directory instead of querying StatFs.
     */
    public long GetStorageFreeSpaceSize()
    {
        if(mDataDir == null || mDataDir.length() <= 0)
        {
            Log.e("Unity", "Java GetStorageFreeSpaceSize dataDir is null");
            return 0;
        }

        return GetAvailSpaceSize(mDataDir);
    }

    public boolean HasNotchInScreen()
    {
        return NotchInScreenHelper.hasNotchInScreen(mContext);
    }

    /**
     * The checks run in order and stop at the first positive, so the process-spawning which check
     * runs only if the tag and path checks find nothing.
     */
    public boolean IsDeviceRooted()
    {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3() || checkRootMethod4();
    }

    /**
     * Tries the name in each listed directory and stops at the first one where the file exists.
     */
    public boolean findBinary(String binaryName)
    {
        boolean found = false;
        if (!found)
        {
            String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String where : places)
            {
                if (new File(where + binaryName).exists())
                {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
