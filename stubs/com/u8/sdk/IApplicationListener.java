/*
 * Stand-in for the U8 aggregation SDK: the hooks U8Application hands its own Application events to.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration config);

    void onTerminate();
}
