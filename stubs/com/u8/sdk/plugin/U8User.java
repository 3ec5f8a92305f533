/*
 * Stand-in for the U8 aggregation SDK's user plug-in: it hands the calls to the channel's plug-in,
 * MiUser, created on U8SDK init, and logs the role data it would send to the U8 server.
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.MiUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.U8UserAdapter;
import com.u8.sdk.UserExtraData;

public class U8User {
    private static final String TAG = "U8SDK";

    private static U8User instance;

    private U8UserAdapter userPlugin;

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    public void init() {
        userPlugin = new MiUser(U8SDK.getInstance().getContext());
    }

    public boolean isSupport(String method) {
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    public void login() {
        Log.i(TAG, "U8User login");
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    public void logout() {
        Log.i(TAG, "U8User logout");
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void exit() {
        Log.i(TAG, "U8User exit");
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void submitExtraData(UserExtraData data) {
        if (userPlugin != null) {
            userPlugin.submitExtraData(data);
        }
    }

    public void submitExtraDataToServer(UserExtraData data) {
        Log.i(TAG, "submitExtraDataToServer " + data);
    }
}
