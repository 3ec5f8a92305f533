/*
 * Stand-in for the U8 aggregation SDK's init result, handed to IU8SDKListener.onInitResult.
 */
package com.u8.sdk;

public class InitResult {
}
