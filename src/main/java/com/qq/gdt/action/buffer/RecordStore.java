/*
 * Wraps one MappedRecordFile and its list of live records, with all access synchronized on the
 * store: add writes a record to the file then appends it, fetch copies the oldest, delete marks
 * them in the file and drops them.
 */
package com.qq.gdt.action.buffer;

import com.qq.gdt.action.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of one MappedRecordFile. A file that cannot be opened (for example one with a wrong
 * marker) leaves the store without records: add drops and fetch returns null.
 */
public class RecordStore {

    private MappedRecordFile file;

    RecordStore(String fileName, Class<? extends BufferRecord> recordClass) {
        try {
            file = new MappedRecordFile(fileName, recordClass);
        } catch (IOException e) {
            Logger.d("RecordStore", "cannot open %s: %s", fileName, e);
        }
    }

    public synchronized void add(BufferRecord record) {
        if (file != null && record != null) {
            file.writeRecord(record);
            // Appended after the write, so the list keeps add order and fetch returns the oldest
            // first.
            file.getRecords().add(record);
        }
    }

    /**
     * @return up to max of the oldest records, in a list the caller may change
     */
    public synchronized List<BufferRecord> fetch(int max) {
        if (file == null) {
            return null;
        }
        List<BufferRecord> records = file.getRecords();
        // A negative max makes subList throw; 3 records and max 5 give all 3. The copy lets
        // callers change their list without touching the store.
        return new ArrayList<BufferRecord>(records.subList(0, Math.min(max, records.size())));
    }

    /**
     * Marks each record deleted in the file and drops it from the live records. Records are
     * matched with equals, so an equal record fetched from another store on the file also counts.
     */
    public synchronized void delete(List<? extends BufferRecord> deleted) {
        if (file == null || deleted == null) {
            return;
        }
        List<BufferRecord> records = file.getRecords();
        for (BufferRecord record : deleted) {
            int index = records.indexOf(record);
            // A record that markDeleted refuses stays in the list and can be fetched again; one
            // not found is skipped.
            if (index >= 0 && file.markDeleted(records.get(index))) {
                records.remove(index);
            }
        }
    }
}
