/*
 * Logs debug lines; with no arguments the format is logged unformatted, so a % sign needs no
 * escaping.
 */
package com.qq.gdt.action.util;

import android.util.Log;

/**
 * Debug log with String.format arguments.
 */
public class Logger {

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
