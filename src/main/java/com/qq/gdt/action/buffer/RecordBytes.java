/*
 * Keeps the array it is given, not a copy; toBytes returns that same array.
 */
package com.qq.gdt.action.buffer;

/**
 * The body of one stored record.
 */
public class RecordBytes {

    private final byte[] body;

    public RecordBytes(byte[] body) {
        this.body = body;
    }

    public byte[] toBytes() {
        return body;
    }
}
