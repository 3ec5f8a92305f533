/*
 * Checks ConstConfig.DebugMode on every call, so changing it at run time affects the next line
 * logged; the one-argument methods log under the fixed TrackingIO tag.
 */
package com.solsario.tracking.util;

import android.util.Log;

import com.solsario.tracking.config.ConstConfig;

/**
 * sdk日志：d和i只在调试模式下输出，w总是输出
 */
public class LogUtil {

    private static final String TAG = "TrackingIO";

    public static void d(String tag, String msg) {
        if (ConstConfig.DebugMode) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        if (ConstConfig.DebugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
