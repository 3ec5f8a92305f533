/*
 * Stand-in for the U8 aggregation SDK's pay plug-in. No billing service is here: every order is
 * answered unpaid; only a caller's own U8SDK.onPayResult can report a paid one.
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;

public class U8Pay {
    private static final String TAG = "U8SDK";

    private static U8Pay instance;

    public static U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        Log.i(TAG, "U8Pay pay " + params);
        U8SDK.getInstance().onPayResult(new PayResult(params, false));
    }
}
