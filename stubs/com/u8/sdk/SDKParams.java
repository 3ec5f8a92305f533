/*
 * Stand-in for the U8 aggregation SDK's channel parameters: here the application's meta-data.
 */
package com.u8.sdk;

import android.os.Bundle;

public class SDKParams {
    private final Bundle values;

    SDKParams(Bundle values) {
        this.values = values == null ? new Bundle() : values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
