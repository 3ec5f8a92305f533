/*
 * Holds only the body code, fixed at construction; the HTTP status travels separately in
 * UploadCallback.
 */
package com.qq.gdt.action.net;

/**
 * The report server's answer: the code from its JSON body (0 means the batch was accepted).
 */
public class NetResponse {

    private final int code;

    public NetResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
