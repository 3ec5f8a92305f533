/*
 * Starts DodUnityPlayerActivity against a loopback server and checks which tracking reports reach
 * it and with what fields. await waits for the count-th request on a path under T. pumpUntil also
 * advances the main looper, because the startup report follows the server-time answer handled
 * there. barrier sends one report to another path and waits for it, so everything sent before has
 * arrived. newProcess clears static flags by reflection but keeps shared preferences, so the next
 * start acts as a new process of the same install; each test's fresh server counts from zero.
 */
package com.solsario.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformInterface.PlatformDealType;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The tracking jobs as the game drives them: the started activity inits Tracking from the
 * manifest meta-data, DealMessage and doSdkPay report events, a loopback server is the tracking
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Path prefix shared by every tracking report; await and pumpUntil take the part after it.
     */
    private static final String T = "/dmlt/sdk/track/";
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.forApp();
        server.respond("/", 200, "{\"code\":0}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Clears the once-per-process state, as a new process of the same install has it. */
    private static void newProcess() throws Exception {
        // Both flags are left set once init has run; clearing them lets the next start init again.
        setStatic(Tracking.class, "isSDKInited", false);
        setStatic(PlatformInterface.class, "mHaveAdTracking", false);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields, and setAccessible lifts the access check. The
        // null target works because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void start() {
        // setup runs the activity through create, start and resume, and starting it is what inits
        // Tracking.
        Robolectric.buildActivity(DodUnityPlayerActivity.class).setup();
    }

    private JSONObject await(String path, int count) throws Exception {
        // Waits up to 10 s; the failure message names the path and count that never came.
        LoopbackServer.Request r = server.await(T + path, count, 10000);
        assertNotNull(path + " #" + count, r);
        return new JSONObject(r.body());
    }

    /**
     * Runs the main looper (the server-time answer is handled there), 100 ms of its clock at a
     * time, until the request comes; no step may block it.
     */
    private void pumpUntil(String path, int count) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Gives up after 30 s of real time, and the await after the loop then fails.
        while (server.requests(T + path).size() < count && System.currentTimeMillis() < end) {
            long step = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A single step taking over 4 s of real time means work on the main looper is blocking
            // it.
            assertTrue("main looper blocked", System.currentTimeMillis() - step < 4000);
            Thread.sleep(10);
        }
        await(path, count);
    }

    /** Waits until everything sent before it has reached the server (requests go out in order). */
    private void barrier() throws Exception {
        // The huawei report goes to a path outside T. Count 1 suffices because each test calls
        // barrier at most once on its fresh server.
        Tracking.huawei_report(RuntimeEnvironment.getApplication(), "c", "1");
        assertNotNull(server.await("/dmlt/sdk/ad/huawei/", 1, 10000));
    }

    private void assertBase(JSONObject body) throws Exception {
        // Fields every report carries, with the values this build's configuration gives.
        assertEquals("agame", body.getString("appKey"));
        assertEquals("1", body.getString("aid"));
        assertEquals("1", body.getString("cid"));
        assertEquals("u8sdk", body.getString("channel"));
        assertEquals("mi", body.getString("subchannel"));
        assertTrue(body.has("imei") && body.has("android") && body.has("oaid"));
    }

    @Test
    public void initReportsOpenSdkOncePerProcessAndInstallOncePerInstall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // First process: the server time fails, install and startup are still sent.
        server.respond(T + "gettime", 500, "{}");
        newProcess();
        start();
        assertBase(await("processEvent/openSdk", 1));
        // startup follows the gettime answer, which is handled on the main looper, so the looper
        // has to be pumped.
        pumpUntil("processEvent/startup", 1);
        assertBase(await("processEvent/acttime", 1));
        // With gettime failing no interval is stored, so the -1 default comes back.
        assertEquals(-1L, app.getSharedPreferences("tracking_interval", 0).getLong("interval", -1L));

        // Same process: a second init sends nothing.
        start();
        // The barrier ensures that a second openSdk or gettime would have arrived before the
        // counts are read.
        barrier();
        assertEquals(1, server.requests(T + "processEvent/openSdk").size());
        assertEquals(1, server.requests(T + "gettime").size());

        // Next process of the same install: the clock offset is stored, install is not sent again.
        long ahead = 3600000L;
        // The answer's data is itself a JSON string whose ts is the server clock, here an hour
        // ahead of the device.
        server.respond(T + "gettime", 200,
                "{\"data\":\"{\\\"ts\\\":" + (System.currentTimeMillis() + ahead) + "}\"}");
        newProcess();
        start();
        await("processEvent/openSdk", 2);
        pumpUntil("processEvent/startup", 2);
        long interval = app.getSharedPreferences("tracking_interval", 0).getLong("interval", 0);
        // interval is the server clock minus the device clock. ts = now + 3600000 gives about
        // 3600000, less the time until the answer is handled, hence the 60 s margin.
        assertTrue("interval " + interval, Math.abs(interval - ahead) < 60000);
        // acttime is still at 1, so the install report was not sent by the second process.
        assertEquals(1, server.requests(T + "processEvent/acttime").size());
    }

    @Test
    public void accountAndRoleMessagesReportRegisterLoginCreateRoleLevelUp() throws Exception {
        start();
        // authtime equal to createtime, as on a first login, gives a register; uin 42 arrives as
        // the string uid "42".
        PlatformInterface.DealMessage(PlatformDealType.PDTAuthInfo,
                "{\"uin\":42,\"authtime\":1700,\"createtime\":\"1700\"}");
        JSONObject register = await("register", 1);
        assertBase(register);
        assertEquals("42", register.getString("uid"));

        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "7");
        // EnterGame gives the login, using the role id set before it.
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "");
        JSONObject login = await("login", 1);
        assertBase(login);
        assertEquals("7", login.getString("roleId"));

        PlatformInterface.DealMessage(PlatformDealType.PDTCreateRole, "");
        JSONObject role = await("createrole", 1);
        assertEquals("42", role.getString("uid"));
        assertEquals("7", role.getString("roleId"));

        // The level text "3" is sent as the number 3.
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleLevel, "3");
        JSONObject level = await("levelup", 1);
        assertBase(level);
        assertEquals(3, level.getInt("level"));
    }

    @Test
    public void payReportsOrderAndChargeSuccessReportsRecharge() throws Exception {
        start();
        PlatformInterface.DealMessage(PlatformDealType.PDTAuthInfo,
                "{\"uin\":42,\"authtime\":1,\"createtime\":\"2\"}");
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "7");
        // The float amount 6.0 is reported as currencyAmount in CNY, with the game's order id.
        PlatformInterface.doSdkPay("p", "n", "gem", 6, 6.0f, "A1");
        JSONObject order = await("order", 1);
        assertBase(order);
        assertEquals("A1", order.getString("orderId"));
        assertEquals("CNY", order.getString("currencyType"));
        assertEquals(6.0, order.getDouble("currencyAmount"), 0);

        PlatformInterface.DealMessage(PlatformDealType.PDTChargeSuccess,
                "{\"GoodID\":\"101\",\"Price\":\"6.0\",\"OrderID\":\"A1\"}");
        JSONObject recharge = await("recharge", 1);
        assertBase(recharge);
        assertEquals("42", recharge.getString("uid"));
        assertEquals(101, recharge.getInt("payGoodsId"));
        assertEquals("FREE", recharge.getString("paymentType"));
        assertEquals(6.0, recharge.getDouble("currencyAmount"), 0);
        // authtime 1 and createtime "2" differ here, unlike the 1700 pair above, and no register
        // is expected.
        assertEquals(0, server.requests(T + "register").size());
    }

    @Test
    public void refusedChecksSendNothing() throws Exception {
        start();
        // Empty uid, then empty role.
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "7");
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "");
        PlatformInterface.DealMessage(PlatformDealType.PDTCreateRole, "");
        // The role id is emptied before auth info arrives, so the next EnterGame and CreateRole
        // have a uid but an empty role.
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "");
        PlatformInterface.DealMessage(PlatformDealType.PDTAuthInfo,
                "{\"uin\":42,\"authtime\":1,\"createtime\":\"2\"}");
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "");
        PlatformInterface.DealMessage(PlatformDealType.PDTCreateRole, "");
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "7");
        // Level 0, amount 0 or less, ChargeSuccess text that is not the JSON expected.
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleLevel, "0");
        PlatformInterface.doSdkPay("p", "n", "gem", 6, 0f, "A1");
        PlatformInterface.doSdkPay("p", "n", "gem", 6, -1f, "A2");
        PlatformInterface.DealMessage(PlatformDealType.PDTChargeSuccess, "paid");
        // GoodID "gem" is not a number.
        PlatformInterface.DealMessage(PlatformDealType.PDTChargeSuccess,
                "{\"GoodID\":\"gem\",\"Price\":\"6.0\",\"OrderID\":\"A1\"}");
        // A negative price.
        PlatformInterface.DealMessage(PlatformDealType.PDTChargeSuccess,
                "{\"GoodID\":\"101\",\"Price\":\"-6\",\"OrderID\":\"A1\"}");
        // The barrier ensures any of these reports would have arrived before the counts are read.
        barrier();
        for (String path : new String[]{"register", "login", "createrole", "levelup", "order", "recharge"}) {
            assertEquals(path, 0, server.requests(T + path).size());
        }
    }

    @Test
    public void trackingIsOffWhenNeitherKeyIsSet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removes AdAppKey from the meta-data; newProcess then lets the next start init again
        // under the changed meta-data.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("AdAppKey");
        newProcess();
        start();
        PlatformInterface.DealMessage(PlatformDealType.PDTAuthInfo,
                "{\"uin\":42,\"authtime\":1,\"createtime\":\"1\"}");
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "7");
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "");
        PlatformInterface.doSdkPay("p", "n", "gem", 6, 6.0f, "A1");
        // The huawei report still goes out with tracking off, which is what lets the barrier work
        // here.
        barrier();
        assertEquals(0, server.requests(T).size());
    }
}
