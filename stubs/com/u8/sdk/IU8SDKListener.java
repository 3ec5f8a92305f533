/*
 * Stand-in for the U8 aggregation SDK (sign-in and billing): the callbacks it makes to the game.
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public interface IU8SDKListener {
    void onInitResult(InitResult result);

    void onLoginResult(String state);

    void onSwitchAccount();

    void onSwitchAccount(String state);

    void onAuthResult(UToken token);

    void onLogout();

    void onPayResult(PayResult result);

    void onResult(int code, String msg);
}
