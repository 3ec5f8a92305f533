/*
 * Collects device and process identity for reports: the IMEI when the phone-state permission
 * allows it, ANDROID_ID, the package name, and the name of a process found by pid. It also holds a
 * shared oaid string that other code fills in. The identifier getters return "" rather than null
 * when a value is missing, so their results can be put into JSON as they are.
 */
package com.solsario.tracking.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 通用工具：设备标识、包名和进程名
 */
public class CommonUtil {

    /**
     * 移动安全联盟的OAID，由MiitHelper的回调写入，没有时为空串
     */
    public static String oaid = "";

    /**
     * null and "" are treated the same; a string of only spaces counts as not empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 没有READ_PHONE_STATE权限或系统不给时返回空串
     */
    public static String getImei(Context context) {
        // The permission is checked first, so a missing grant gives "" without calling the
        // telephony service at all.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10起普通应用读取IMEI会抛出SecurityException
            return "";
        }
    }

    /**
     * ANDROID_ID，没有时返回空串
     */
    public static String getAndroid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * pid对应的进程名，找不到时返回null
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Only the processes that the system lists for this caller are searched. A pid that is not
        // among them, or an empty list, gives null.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
