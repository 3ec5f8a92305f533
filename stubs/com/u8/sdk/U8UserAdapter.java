/*
 * Stand-in for the U8 aggregation SDK: the base of a channel's user plug-in, doing nothing for the
 * calls the channel does not take.
 */
package com.u8.sdk;

public abstract class U8UserAdapter {
    public void login() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData data) {
    }

    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
