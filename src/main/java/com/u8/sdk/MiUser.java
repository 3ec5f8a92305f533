/*
 * Adapts the U8 user interface to MiSDK: construction initializes MiSDK with the U8 SDK
 * parameters, login calls MiSDK login on the main thread, logout only notifies U8SDK, and only
 * "login" and "logout" are reported as supported.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class MiUser extends U8UserAdapter {

    private String[] supportedMethods = new String[]{"login", "logout"};

    public MiUser(Activity act) {
        MiSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        U8SDK.getInstance()
                .runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MiSDK.getInstance().login();
                    }
                });

    }

    @Override
    public void logout() {
        U8SDK.getInstance().onLogout();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

}
