/*
 * Stand-in for the U8 aggregation SDK's Application: it creates the IApplicationListener proxies
 * named, comma-separated, in the manifest meta-data "U8ApplicationProxy" and hands them its own
 * Application events.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class U8Application extends Application {
    private static final String TAG = "U8SDK";

    private final List<IApplicationListener> listeners = new ArrayList<IApplicationListener>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        U8SDK.getInstance().setApplication(this);
        try {
            Bundle metaData = base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String names = metaData == null ? null : metaData.getString("U8ApplicationProxy");
            if (names != null) {
                for (String name : names.split(",")) {
                    name = name.trim();
                    if (name.length() > 0) {
                        listeners.add((IApplicationListener) Class.forName(name).newInstance());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "application proxy failed", e);
        }
        for (IApplicationListener listener : listeners) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IApplicationListener listener : listeners) {
            listener.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener listener : listeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationListener listener : listeners) {
            listener.onTerminate();
        }
    }
}
