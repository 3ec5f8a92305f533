/*
 * Keeps variable-length byte records in a memory-mapped file under the app's private directory, so
 * they survive restarts. The file starts with a fixed int header, then holds records back to back,
 * each an int body length, a short state (1 live, 2 deleted) and the body. Opening an existing
 * file reads its live records into a list and leaves the buffer position after the last readable
 * record. Writes append at that position, deletions flip the state in place and add to a
 * stale-byte count, and ensureCapacity either compacts or remaps the file at a doubled size.
 */
package com.qq.gdt.action.buffer;

import android.content.Context;

import com.qq.gdt.action.ActionManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

class MappedRecordFile {

    // 预分配1M大小的ByteBuffer空间
    private static final long DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * compact writes back every entry here, so this list decides what survives compaction, not the
     * state bytes in the file.
     */
    private List<BufferRecord> records = new LinkedList<BufferRecord>();

    // MappedRecordFile中含有被删除的记录占用的字节数
    private int staleBytes;

    private final FileChannel channel;

    /**
     * Replaced by a larger mapping in ensureCapacity, so no reference to it should be kept
     * elsewhere; its position is the point where the next record is appended.
     */
    private MappedByteBuffer buffer;

    private final Class<? extends BufferRecord> recordClass;

    /**
     * Reuses the file only if it is non-empty and a whole multiple of 1 MiB: a 1,048,576-byte file
     * is kept, a 1,000-byte one is deleted and recreated. A reused file whose first int is not the
     * header value throws MalformedBufferException.
     */
    MappedRecordFile(String fileName, Class<? extends BufferRecord> recordClass)
            throws IOException {

        this.recordClass = recordClass;

        File dir = ActionManager.getInstance().getContext()
                .getDir(StoreConfig.DIR_NAME, Context.MODE_PRIVATE);
        File file = new File(dir, fileName);
        boolean fileExists = file.exists() && file.length() > 0
                && file.length() % DEFAULT_BUFFER_SIZE == 0;

        if (!fileExists) {
            file.delete();
        }

        channel = new RandomAccessFile(file, "rw").getChannel();
        // Mapping a read-write region past the end of the file grows the file, which is how a new
        // file reaches 1 MiB.
        buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, fileExists ? file.length()
                : DEFAULT_BUFFER_SIZE);
        buffer.order(ByteOrder.BIG_ENDIAN);

        if (fileExists) {
            if (666 != buffer.getInt()) {
                throw new MalformedBufferException("malformed buffer file :" + fileName);
            }
            // The header int was just read, so scanning starts at offset 4.
            loadRecords();
        } else {
            buffer.putInt(666);
        }
    }

    /**
     * Scans until readRecord returns null, so the scan stops at the first blank or unreadable
     * header; deleted records met on the way only add to staleBytes.
     */
    private List<BufferRecord> loadRecords() {
        records.clear(); // 清空原有List
        BufferRecord record;
        while ((record = readRecord()) != null) {
            records.add(record); // add record to List
        }
        return records;
    }

    private boolean hasRemaining(int length) {
        return length <= buffer.remaining();
    }

    /**
     * Returns the next live record and leaves the position after it, or returns null with the
     * position at the first byte it could not use.
     */
    private BufferRecord readRecord() {
        // Deleted records are skipped in this loop, so a long run of them cannot overflow the stack.
        while (true) {
            // header: int length + short state
            if (!hasRemaining(6)) {
                return null;
            }

            int startPos = buffer.position();

            int length = buffer.getInt();
            short state = buffer.getShort();

            // Zero-filled space reads as length 0 and state 0, so blank space after the last
            // record ends the scan here, rewound so that spot becomes the append point.
            if (length < 0 || state < 1 || state > 2) {
                buffer.position(startPos);
                return null;
            }

            BufferRecord record = null;
            if (state == 1) {
                try {
                    record = recordClass.newInstance();
                    record.setOffset(startPos);
                    // The length comes from the file; if it exceeds the bytes left, get throws
                    // BufferUnderflowException and the catch below rewinds and returns null.
                    byte[] body = new byte[length];
                    buffer.get(body);
                    record.setBytes(new RecordBytes(body)); // set RecordBytes
                } catch (IllegalAccessException e) {
                    // Any failure rewinds to the record's header and returns null, which ends
                    // loadRecords at this record.
                    buffer.position(startPos);
                    record = null;
                } catch (InstantiationException e) {
                    buffer.position(startPos);
                    record = null;
                } catch (BufferUnderflowException e) {
                    buffer.position(startPos);
                    record = null;
                }
            } else {
                // record is deleted
                staleBytes += (4 + 2 + length);
                // Deleted records are skipped and their full size counts as stale, e.g. 6
                // + 10 = 16 bytes for a 10-byte body.
                int nextPos = startPos + 4 + 2 + length;

                // A deleted record that claims to run past the limit ends the scan the same way as
                // a bad header.
                if (nextPos > buffer.limit()) { // next block is blank
                    buffer.position(startPos);
                } else {
                    buffer.position(nextPos);
                    continue;
                }
            }
            return record;
        }
    }

    /**
     * Zeroes the whole mapping, writes the header and then every listed record from offset 4, each
     * getting a new offset. Live records of 16 and 20 bytes land at 4 and 20, leaving the position
     * at 40. The zeroing makes old bytes past the new end read as state 0, so a later load stops
     * there.
     */
    private void compact() {
        if (staleBytes > 0) {
            buffer.clear();
            buffer.put(new byte[buffer.limit()]);
            buffer.clear();
            buffer.putInt(666);
            for (BufferRecord rec : records) {
                writeRecord(rec);
            }
            staleBytes = 0;
        }
    }

    /**
     * Returns the field itself, so changes callers make to it decide what compact rewrites.
     */
    public List<BufferRecord> getRecords() {
        return records;
    }

    /**
     * make sure there is enough capacity
     */
    public void ensureCapacity(int required) {
        int remaining = buffer.remaining();

        // Three outcomes: enough room does nothing, room recoverable from stale bytes compacts,
        // otherwise the mapping doubles until it fits. With capacity 1,048,576, position
        // 1,048,000, no stale bytes and 1,000 required, 576 free bytes are too few, so capacity
        // doubles once to 2,097,152.
        if (required > remaining) {

            if (required > remaining + staleBytes) {
                int capacity = buffer.capacity();
                int currPosition = buffer.position();
                while (capacity - currPosition < required) {
                    // make sure there is enough remaining capacity
                    capacity *= 2;
                }
                // Flushes the old mapping's changes before it is replaced.
                buffer.force();
                try {
                    buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, capacity);
                    buffer.order(ByteOrder.BIG_ENDIAN);
                    // A new mapping starts at position 0, so the append point is restored.
                    buffer.position(currPosition);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                compact();
            }

        }
    }

    /**
     * add a record at the end of the RecordFile
     */
    public void writeRecord(BufferRecord record) {
        // Does not add the record to the list; a null record is ignored. A 10-byte body takes 16
        // bytes, and the header position is stored as the record's offset for markDeleted to find.
        if (record != null) {
            byte[] body = record.getBytes().toBytes();
            int bodyLength = body.length;
            int length = bodyLength + 4 + 2;

            ensureCapacity(length);

            record.setOffset(buffer.position());
            buffer.putInt(bodyLength) // length of record
                    .putShort((short) 1) // state
                    .put(body); // body bytes
        }
    }

    /**
     * mark a Record as Deleted
     *
     * @return true if marked false if not
     */
    public boolean markDeleted(BufferRecord record) {
        if (record == null) {
            return false;
        }
        // Offset 0 is the file header, and a six-byte record header must fit below the limit, so
        // other offsets are rejected.
        if (record.getOffset() <= 0
                || record.getOffset() + 4 + 2 > buffer.limit()) {
            return false;
        }

        // Only the state short is rewritten; the body stays until compact, and the saved position
        // keeps the append point unchanged.
        int currPosition = buffer.position(); // store currentPosition
        buffer.position(record.getOffset()); // to the header of record
        int length = buffer.getInt(); // get body length
        buffer.putShort((short) 2);
        buffer.position(currPosition); // set position back to original position

        staleBytes += (4 + 2 + length);

        return true;
    }
}
