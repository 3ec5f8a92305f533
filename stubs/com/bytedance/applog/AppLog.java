/*
 * Stand-in for the Bytedance AppLog (Tea) analytics SDK: it only logs what it gets, under the tag
 * "AppLog"; nothing is reported.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void setEnableLog(boolean enable) {
        Log.i(TAG, "setEnableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }
}
