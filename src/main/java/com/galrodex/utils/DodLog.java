/*
 * Wraps android.util.Log behind one static switch, enableLog, which starts false, so nothing is
 * written until enableLog(true) is called. The d, e, i and w overloads take their tag from the
 * caller and turn int, char, boolean, Character, CharSequence and byte[] messages into strings.
 * The object overloads drop null messages without logging anything. Log writes at error level
 * under the fixed private tag.
 */
package com.galrodex.utils;

import android.util.Log;

public class DodLog {
    private static boolean enableLog = false;
    /**
     * Tag is used only by Log. TAG is the public tag that DodSdkEngine passes to the overloads.
     */
    private static String Tag = "Unity";
    public static String TAG = "Unity";

    public static void Log(String log) {
        if (enableLog) {
            Log.e(Tag, log);
        }
    }

    public static void d(String tag, int msg) {
        if (enableLog) {
            Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, Character msg) {
        if (enableLog && msg != null) {
            Log.d(tag, msg.toString());
        }
    }

    public static void d(String tag, CharSequence msg) {
        if (enableLog && msg != null) {
            Log.d(tag, msg.toString());
        }
    }

    public static void d(String tag, char msg) {
        if (enableLog) {
            Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, boolean msg) {
        if (enableLog) {
            Log.d(tag, msg + "");
        }
    }

    public static void d(String tag, byte[] msg) {
        if (enableLog && msg != null) {
            // The bytes are decoded with the platform default charset.
            Log.d(tag, new String(msg));
        }
    }

    public static void e(String tag, int msg) {
        if (enableLog) {
            Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, CharSequence msg) {
        if (enableLog && msg != null) {
            Log.e(tag, msg.toString());
        }
    }

    public static void e(String tag, Character msg) {
        if (enableLog && msg != null) {
            Log.e(tag, msg.toString());
        }
    }

    public static void e(String tag, char msg) {
        if (enableLog) {
            Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        // When msg is null, nothing is logged, not even the throwable.
        if (enableLog && msg != null) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(String tag, boolean msg) {
        if (enableLog) {
            Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, byte[] msg) {
        if (enableLog && msg != null) {
            Log.e(tag, new String(msg));
        }
    }

    public static void enableLog(boolean b) {
        // The flag is static, so the change applies to every later call in the process.
        enableLog = b;
    }

    public static void i(String tag, int msg) {
        if (enableLog) {
            Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, Character msg) {
        if (enableLog && msg != null) {
            Log.i(tag, msg.toString());
        }
    }

    public static void i(String tag, CharSequence msg) {
        if (enableLog && msg != null) {
            Log.i(tag, msg.toString());
        }
    }

    public static void i(String tag, char msg) {
        if (enableLog) {
            Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, boolean msg) {
        if (enableLog) {
            Log.i(tag, msg + "");
        }
    }

    public static void i(String tag, byte[] msg) {
        if (enableLog && msg != null) {
            Log.i(tag, new String(msg));
        }
    }

    public static void w(String tag, int msg) {
        if (enableLog) {
            Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, Character msg) {
        if (enableLog && msg != null) {
            Log.w(tag, msg.toString());
        }
    }

    public static void w(String tag, CharSequence msg) {
        if (enableLog && msg != null) {
            Log.w(tag, msg.toString());
        }
    }

    public static void w(String tag, char msg) {
        if (enableLog) {
            Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, boolean msg) {
        if (enableLog) {
            Log.w(tag, msg + "");
        }
    }

    public static void w(String tag, byte[] msg) {
        if (enableLog && msg != null) {
            Log.w(tag, new String(msg));
        }
    }
}
