/*
 * Exercises the memory-mapped record file behind RecordStore directly. It covers reuse of deleted
 * space in a full 1 MB file, loading a file written byte by byte with a long run of deleted
 * records, and refusal of a file whose leading marker is wrong. Files are placed where the store
 * keeps them, so a store created by name opens the file the test wrote.
 */
package com.qq.gdt.action.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.qq.gdt.action.ActionManager;
import com.qq.gdt.action.recorder.model.ActionItem;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    private static File file(String name) {
        // Resolves a store file inside the app-private directory StoreConfig.DIR_NAME, where a
        // store created by that name finds it.
        return new File(ActionManager.getInstance().getContext()
                .getDir(StoreConfig.DIR_NAME, Context.MODE_PRIVATE), name);
    }

    private static List<String> types(RecordStore store) {
        List<String> types = new ArrayList<>();
        for (BufferRecord r : store.fetch(30)) {
            types.add(((ActionItem) r).getActionType());
        }
        return types;
    }

    @Test
    public void deletedSpaceIsReusedAndANewStoreFindsTheRecords() throws Exception {
        RecordStore store = RecordStoreFactory.create("big_records", ActionItem.class, false);
        // new String(char[n]) is n NUL chars, and replacing them gives 307200 x's, so each record
        // is a little over 300 KB.
        JSONObject params = new JSONObject().put("blob", new String(new char[300 * 1024]).replace('\0', 'x'));
        for (String type : new String[] {"A", "B", "C"}) {
            store.add(new ActionItem(type, params, "s"));
        }
        // fetch(2) gives the two oldest records, A and B, and those are deleted.
        store.delete(store.fetch(2));
        // Two more 300 KB records fit in the 1 MB file only after the deleted ones are dropped.
        store.add(new ActionItem("D", params, "s"));
        store.add(new ActionItem("E", params, "s"));
        // The file keeps its size. A, B and C take about 900 KB and D would push that past 1 MB,
        // so D and E fit only in the space A and B held.
        assertEquals(1024 * 1024, file("big_records").length());
        assertEquals(List.of("C", "D", "E"), types(store));
        assertEquals(List.of("C", "D", "E"), types(RecordStoreFactory.create("big_records", ActionItem.class, true)));
    }

    @Test
    public void longRunOfDeletedRecordsLoads() throws Exception {
        // The marker, then 150,000 deleted records with empty bodies (length 0, state 2), then one live record.
        byte[] body = new ActionItem("LIVE", new JSONObject(), "s").getBytes().toBytes();
        // Each deleted entry is 6 bytes, an int length and a short state. The run fills 150000 × 6
        // = 900000 bytes after the 4-byte marker, so the live record starts at offset 900004, and
        // the rest of the 1 MB buffer stays zero.
        ByteBuffer bytes = ByteBuffer.allocate(1024 * 1024).putInt(666);
        for (int i = 0; i < 150000; i++) {
            bytes.putInt(0).putShort((short) 2);
        }
        bytes.putInt(body.length).putShort((short) 1).put(body);
        Files.write(file("stale_records").toPath(), bytes.array());
        assertEquals(List.of("LIVE"), types(RecordStoreFactory.create("stale_records", ActionItem.class, true)));
    }

    @Test
    public void fileWithWrongMarkerIsRefused() throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file("bad_records"), "rw")) {
            raf.setLength(1024 * 1024);
            // 665 is one off from the 666 marker; the 1 MB length ensures size is not the reason
            // for the refusal.
            raf.writeInt(665);
        }
        assertThrows(MalformedBufferException.class, () -> new MappedRecordFile("bad_records", ActionItem.class));
    }
}
