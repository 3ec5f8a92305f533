/*
 * Two outcomes of an upload: a throwable, or the HTTP status paired with the server's answer.
 */
package com.qq.gdt.action.net.callback;

import com.qq.gdt.action.net.NetResponse;

public interface UploadCallback {

    void onError(Throwable e);

    /**
     * @param requestCode the HTTP status of the request
     */
    void onResponse(int requestCode, NetResponse response);
}
