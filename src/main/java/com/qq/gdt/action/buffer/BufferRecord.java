/*
 * Base of stored records; offset and bytes are set within the buffer package (the offset setter is
 * package-private), and subclasses read their body through getBytes or toString.
 */
package com.qq.gdt.action.buffer;

import java.nio.charset.StandardCharsets;

/**
 * A record kept in a MappedRecordFile: its body and the offset of its header in the file.
 * Subclasses need a public no-argument constructor, since loading creates them by class.
 */
public abstract class BufferRecord {

    private int offset;

    private RecordBytes bytes;

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    protected RecordBytes getBytes() {
        return bytes;
    }

    protected void setBytes(RecordBytes bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Decodes the body as UTF-8; a record without bytes reads as an empty string.
        return bytes == null ? "" : new String(bytes.toBytes(), StandardCharsets.UTF_8);
    }
}
