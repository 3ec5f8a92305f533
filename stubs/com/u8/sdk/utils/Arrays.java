/*
 * Stand-in for the U8 aggregation SDK's array helper.
 */
package com.u8.sdk.utils;

public class Arrays {
    public static boolean contain(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
