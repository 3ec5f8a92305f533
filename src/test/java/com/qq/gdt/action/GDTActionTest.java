/*
 * Checks GDT action recording end to end. Starting DodUnityPlayerActivity and sending first-login
 * and charge messages through PlatformInterface makes the program store actions in the
 * action_records file, and Recorder.poll uploads them to the loopback server, which answers code
 * 0. setUp gives each test a fresh loopback server and tearDown closes it. storedTypes polls
 * because the records may not be stored yet when the calls return, and actions opens a store on
 * the same file the program uses.
 */
package com.qq.gdt.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.qq.gdt.action.buffer.BufferRecord;
import com.qq.gdt.action.buffer.RecordStore;
import com.qq.gdt.action.buffer.RecordStoreFactory;
import com.qq.gdt.action.recorder.Recorder;
import com.qq.gdt.action.recorder.model.ActionItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDTActionTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.forApp();
        server.respond("/gdt/", 200, "{\"code\":0}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Waits until the store holds count records and returns their types. */
    static List<String> storedTypes(RecordStore store, int count) throws InterruptedException {
        // Waits at most 5 s, checking every 10 ms. On timeout it returns what is stored anyway, so
        // the caller's assertEquals shows the mismatch.
        long end = System.currentTimeMillis() + 5000;
        while (store.fetch(30).size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        List<String> types = new ArrayList<>();
        for (BufferRecord r : store.fetch(30)) {
            // Every record in this store is an ActionItem, so the cast holds.
            types.add(((ActionItem) r).getActionType());
        }
        return types;
    }

    static RecordStore actions() {
        // Same file name as the program's store; the reread below passes true here instead of
        // false.
        return RecordStoreFactory.create("action_records", ActionItem.class, false);
    }

    /**
     * The auth info has authtime equal to createtime, as on a first login, which yields the
     * REGISTER; the charge of 6.5 yields the PURCHASE.
     */
    private static void playFirstLoginAndCharge() {
        Robolectric.buildActivity(DodUnityPlayerActivity.class).setup();
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTAuthInfo,
                "{\"channelname\":\"u1\",\"authtime\":12345,\"createtime\":\"12345\"}");
        PlatformInterface.DealMessage(PlatformInterface.PlatformDealType.PDTChargeSuccess,
                "{\"Price\":\"6.5\"}");
    }

    @Test
    public void programActionsAreStoredInTheFileAndUploaded() throws Exception {
        playFirstLoginAndCharge();

        // ThirdPlatform logs the start pair once when it initialises, and START_APP again on resume.
        List<String> expected = List.of("ACTIVATE_APP", "START_APP", "START_APP", "REGISTER", "PURCHASE");
        assertEquals(expected, storedTypes(actions(), 5));
        // A new store on the same file finds them, the purchase with its params.
        List<BufferRecord> reread = RecordStoreFactory.create("action_records", ActionItem.class, true).fetch(30);
        assertEquals(5, reread.size());
        JSONObject purchase = new JSONObject(reread.get(4).toString()).getJSONObject("params");
        // Price "6.5" is stored as value 650.0, that is 6.5 times 100.
        assertEquals(650.0, purchase.getDouble("value"), 0.001);

        Recorder.poll();
        // Waits up to 5 s for the first request to /gdt/.
        LoopbackServer.Request upload = server.await("/gdt/", 1, 5000);
        JSONObject body = new JSONObject(upload.body());
        assertEquals("1100001", body.getString("action_set_id"));
        JSONArray data = body.getJSONArray("data");
        // All five records go in one upload in stored order, so index 3 is the REGISTER.
        assertEquals(5, data.length());
        assertEquals("REGISTER", data.getJSONObject(3).getString("actionType"));
        // uniqActionId ties each uploaded entry to its stored record.
        assertEquals(((ActionItem) reread.get(3)).getUniqActionId(), data.getJSONObject(3).getString("uniqActionId"));
        assertEquals(List.of(), storedTypes(actions(), 0)); // accepted (code 0): deleted
    }

    @Test
    public void withoutActionSetIdNothingIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing GDTActionSetID from the package's meta-data before the activity starts is the
        // only change from the test above.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("GDTActionSetID");
        playFirstLoginAndCharge();

        // Records are stored in order, so one logged now comes after any the program logged.
        GDTAction.logAction("MARK");
        // Had the program stored anything, the store would never hold just one record, and the
        // wait would end with more than MARK.
        assertEquals(List.of("MARK"), storedTypes(actions(), 1));
    }
}
