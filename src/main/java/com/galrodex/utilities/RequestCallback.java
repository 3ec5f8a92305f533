/*
 * Both take Object, so each receiver casts to what it expects.
 */
package com.galrodex.utilities;

/**
 * Result of a DodRequest: onSuccess gets the parsed JSONObject, onFail a code or message.
 */
public interface RequestCallback {
    void onSuccess(Object data);

    void onFail(Object msg);
}
