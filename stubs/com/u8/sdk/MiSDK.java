/*
 * Stand-in for the Xiaomi account SDK the MiUser plug-in signs in through. No account service is
 * here: login signs in the one local account named below and hands it to U8SDK, which stands in
 * for the U8 server's token check.
 */
package com.u8.sdk;

import android.util.Log;

public class MiSDK {
    private static final String TAG = "MiSDK";

    /** The local account this stand-in signs in. */
    static final String LOCAL_UID = "1000001";
    static final String LOCAL_NAME = "mi_local_player";
    static final String LOCAL_SESSION = "mi-local-session";

    private static MiSDK instance;

    public static MiSDK getInstance() {
        if (instance == null) {
            instance = new MiSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams params) {
        Log.i(TAG, "initSDK " + params);
    }

    public void login() {
        Log.i(TAG, "login " + LOCAL_UID);
        U8SDK.getInstance().onLoginResult(LOCAL_UID, LOCAL_NAME, LOCAL_SESSION);
    }
}
