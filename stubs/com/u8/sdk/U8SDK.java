/*
 * Stand-in for the U8 aggregation SDK (sign-in and billing): it keeps the game's listener, creates
 * the channel plug-in on init, logs the activity events it gets and answers the sign-in in place
 * of the U8 server.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.util.Arrays;

public class U8SDK {
    private static final String TAG = "U8SDK";

    /** This build is configured with no U8 channel number. */
    private static final int CHANNEL = 0;

    private static U8SDK instance;

    private Application application;
    private Activity context;
    private IU8SDKListener listener;
    private SDKParams sdkParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    /** Reads the channel parameters, creates the channel plug-in and reports success (code 1). */
    public void init(Activity activity) {
        Log.i(TAG, "init");
        context = activity;
        try {
            sdkParams = new SDKParams(activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            sdkParams = new SDKParams(null);
        }
        U8User.getInstance().init();
        if (listener != null) {
            listener.onResult(1, "init success");
        }
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public int getCurrChannel() {
        return CHANNEL;
    }

    /** Runs at once on the main thread, else posts to it. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The channel signed a user in: the token check the U8 server would make answers here. */
    void onLoginResult(String sdkUserID, String username, String session) {
        Log.i(TAG, "onLoginResult " + sdkUserID + " " + username);
        if (listener != null) {
            listener.onLoginResult(sdkUserID);
            listener.onAuthResult(new UToken(Integer.parseInt(sdkUserID), username, session));
        }
    }

    public void onLogout() {
        Log.i(TAG, "onLogout");
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onPayResult(PayResult result) {
        Log.i(TAG, "onPayResult " + result);
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged " + newConfig);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
