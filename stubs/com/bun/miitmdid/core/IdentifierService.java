// Stand-in for the MSA identifier SDK's device-id request (a device service that is not in this
// project): it answers as a device without the service does, with no ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class IdentifierService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_DEVICE_NOT_SUPPORTED = 1;

    public interface Listener {
        /**
         * ids that the device does not give are null
         */
        void onIds(boolean supported, String oaid, String vaid, String aaid, String udid);
    }

    /**
     * Calls the listener once and returns RESULT_OK, or RESULT_DEVICE_NOT_SUPPORTED.
     */
    public static int requestIds(Context context, Listener listener) {
        Log.i("IdentifierService", "requestIds " + context + ": no identifier service on this device");
        listener.onIds(false, null, null, null, null);
        return RESULT_DEVICE_NOT_SUPPORTED;
    }
}
