/*
 * Checks Recorder's upload rules against the loopback server. Records logged with
 * GDTAction.logAction are sent on a poll, deleted when the answer has code 0, and kept and resent
 * after any other code or an HTTP error. A poll made while a batch is still pending sends nothing.
 * The server counts every request to /gdt/ over the whole test, so the counts passed to await and
 * pollUntil are cumulative.
 */
package com.qq.gdt.action.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrodex.testing.LoopbackServer;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.buffer.RecordStore;
import com.qq.gdt.action.buffer.RecordStoreFactory;
import com.qq.gdt.action.recorder.model.ActionItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.forApp();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Collects the uniqActionId of every entry in the upload's data array, in order, so that two
     * uploads can be compared.
     */
    private static List<String> ids(LoopbackServer.Request request) throws Exception {
        JSONArray data = new JSONObject(request.body()).getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("uniqActionId"));
        }
        return ids;
    }

    private static void awaitSize(RecordStore store, int size) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, then asserts, so a timeout fails here with the size
        // found.
        long end = System.currentTimeMillis() + 5000;
        while (store.fetch(30).size() != size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(size, store.fetch(30).size());
    }

    /** Polls until the count-th upload arrives; polls while one is pending send nothing. */
    private LoopbackServer.Request pollUntil(int count) throws InterruptedException {
        // About 5 s in all; returns null if the count-th request never arrives.
        for (int i = 0; i < 50; i++) {
            Recorder.poll();
            LoopbackServer.Request request = server.await("/gdt/", count, 100);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void uploadDeletesOnCodeZeroAndKeepsOtherwise() throws Exception {
        RecordStore store = RecordStoreFactory.create("action_records", ActionItem.class, false);
        awaitSize(store, 0);

        // Code 0: deleted. Two polls in one turn of the worker: the second finds the batch
        // pending and sends nothing.
        server.respond("/gdt/", 200, "{\"code\":0}");
        GDTAction.logAction("A");
        GDTAction.logAction("B");
        awaitSize(store, 2);
        // Both polls run as one task on Recorder.handler, so the second runs before the first
        // upload's answer can be handled.
        Recorder.handler.post(() -> {
            Recorder.poll();
            Recorder.poll();
        });
        assertEquals(2, ids(server.await("/gdt/", 1, 5000)).size());
        awaitSize(store, 0);
        // No second request arrives within 300 ms.
        assertNull(server.await("/gdt/", 2, 300));

        // Another code, then an error: kept and sent again on a later poll.
        server.respond("/gdt/", 200, "{\"code\":1}");
        GDTAction.logAction("C");
        awaitSize(store, 1);
        // Request 2 is answered with code 1, which leaves C stored.
        List<String> sent = ids(pollUntil(2));
        server.respond("/gdt/", 500, "");
        // Request 3, answered with the 500, carries the same ids as request 2.
        assertEquals(sent, ids(pollUntil(3)));
        assertEquals(1, store.fetch(30).size());
        server.respond("/gdt/", 200, "{\"code\":0}");
        // Request 4 gets code 0 and is the one that empties the store.
        LoopbackServer.Request last = pollUntil(4);
        assertNotNull(last);
        assertEquals(sent, ids(last));
        awaitSize(store, 0);
    }
}
