/*
 * When the U8 SDK creates the proxied application, reads GDTActionSetID and GDTAppSecretKey from
 * the manifest meta-data and initializes GDTAction with them. Init is skipped when the set ID is
 * empty. Any failure, such as the package lookup throwing, is printed and ignored. The other
 * lifecycle callbacks do nothing.
 */
package com.galrodex.thirdPlatform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galrodex.platform.PlatformInterface;
import com.qq.gdt.action.GDTAction;
import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class DodU8Application implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        Log.d("GameApplication", "我是游戏的Application Oncreat方法");
        try {
            Context context = U8SDK.getInstance().getApplication().getApplicationContext();
            String AppID = "";
            String AppKey = "";

            PackageManager packageManager = context.getPackageManager();
            // Without the GET_META_DATA flag, ApplicationInfo.metaData would be null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            AppID = PlatformInterface.readMetaString(metaData, "GDTActionSetID");
            AppKey = PlatformInterface.readMetaString(metaData, "GDTAppSecretKey");

            // Only the set ID decides whether init runs; an empty secret key is passed through as
            // it is.
            if (!TextUtils.isEmpty(AppID)) {
                GDTAction.init(context, AppID, AppKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
