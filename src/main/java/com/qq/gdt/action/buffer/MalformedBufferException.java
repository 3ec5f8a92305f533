/*
 * As an IOException it is caught where RecordStore opens its file, leaving that store empty.
 */
package com.qq.gdt.action.buffer;

import java.io.IOException;

/**
 * A record file does not start with the expected marker.
 */
public class MalformedBufferException extends IOException {

    public MalformedBufferException(String message) {
        super(message);
    }
}
