/*
 * Stores and reads single values in a private SharedPreferences file chosen by name. Every call
 * looks the file up again through the given context.
 */
package com.solsario.tracking.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以file命名的SharedPreferences读写
 */
public class XmlDataUtil {

    private static SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void addLong(Context context, String file, String key, long value) {
        // apply writes to disk in the background, so a read made right afterwards sees the new
        // value from memory even before it is saved.
        getPreferences(context, file).edit().putLong(key, value).apply();
    }

    public static void addString(Context context, String file, String key, String value) {
        getPreferences(context, file).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return getPreferences(context, file).getString(key, defValue);
    }
}
