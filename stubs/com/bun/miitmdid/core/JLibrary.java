// Stand-in for the MSA identifier SDK's library loader (a device service that is not in this
// project): InitEntry only logs the context it gets.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    public static void InitEntry(Context context) {
        Log.i("JLibrary", "InitEntry " + context);
    }
}
