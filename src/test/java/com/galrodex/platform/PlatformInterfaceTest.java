/*
 * Drives PlatformInterface's static entry points against a DodUnityPlayerActivity that Robolectric
 * has started, with a LoopbackServer created first so the activity's network calls land on
 * loopback. Results are read back from ShadowLog. A message to Unity appears under the
 * "UnityPlayer" tag as "UnitySendMessage Game.<method> <payload>". SDK calls appear under their
 * own tags. The helpers poll those logs while idling the main looper, so work posted from
 * background threads gets to run. The "Game" listener set in start() matches the object name that
 * unity() expects in each message.
 */
package com.galrodex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galrodex.testing.LoopbackServer;
import com.galrodex.thirdPlatform.ThirdPlatform;
import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.galrodex.utilities.DodProgressDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.function.Predicate;

/** The platform bridge's jobs, as Unity calls them on the started activity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformInterfaceTest {
    private LoopbackServer server;
    private ActivityController<DodUnityPlayerActivity> app;

    @Before
    public void start() throws Exception {
        server = LoopbackServer.forApp();
        // The root answer covers every path without a longer registered prefix, so calls made
        // during start-up get a code 0 reply whose data string holds the current time in ms. It is
        // set before setup() so the first requests already see it.
        server.respond("/", 200, "{\"code\":0,\"data\":\"{\\\"ts\\\":" + System.currentTimeMillis() + "}\"}");
        // setup() takes the activity through its whole start-up lifecycle before any test body
        // runs.
        app = Robolectric.buildActivity(DodUnityPlayerActivity.class).setup();
        PlatformInterface.SetListener("Game");
    }

    @After
    public void stop() {
        // Each test gets its own server, because forApp() repoints the static URL settings at
        // every new one.
        server.close();
    }

    /** First log message under tag that passes the check, waiting up to 5 s; else null. */
    private static String awaitLog(String tag, Predicate<String> check) throws InterruptedException {
        // Each pass idles the main looper so queued main-thread work runs, then scans every log
        // under the tag from the start. A line logged before the call is therefore still found,
        // which is why tests clear the logs before repeating a step. The 10 ms sleep gives
        // background threads time to progress.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (check.test(item.msg)) {
                    return item.msg;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Rest of the first log message under tag that starts with prefix; null when none came. */
    private static String await(String tag, String prefix) throws InterruptedException {
        // For example, prefix "login " and the message "login 1000001" give "1000001".
        String msg = awaitLog(tag, m -> m.startsWith(prefix));
        return msg == null ? null : msg.substring(prefix.length());
    }

    private static String unity(String method) throws InterruptedException {
        return await("UnityPlayer", "UnitySendMessage Game." + method + " ");
    }

    private static void login() throws Exception {
        // quickLogin must answer false and doSdkLogin must return 1. The login result then arrives
        // asynchronously as the JSON payload of Game.LoginSuccess.
        assertFalse(PlatformInterface.quickLogin());
        assertEquals(1, PlatformInterface.doSdkLogin());
        JSONObject o = new JSONObject(unity("LoginSuccess"));
        assertEquals("1000001", o.getString("uid"));
        assertEquals("mi_local_player", o.getString("username"));
        assertEquals("mi-local-session", o.getString("token"));
        assertEquals("0", o.getString("channelLabel"));
    }

    @Test
    public void loginSignsInThroughMiUser() throws Exception {
        login();
        assertEquals("1000001", await("MiSDK", "login "));
    }

    @Test
    public void logoutClearsRoleAndTellsGame() throws Exception {
        assertTrue(PlatformInterface.supportSwitchAccount());
        // Role ID 77 (type 3) is stored first, so the check that logout empties it has something
        // to clear.
        PlatformInterface.DealMessage(3, "77");
        PlatformInterface.GameToPlatformLogout();
        assertEquals("{\"test\":\"test\"}", unity("PlatformToGameLogout"));
        assertEquals("", PlatformInterface.getRoleID());
    }

    @Test
    public void exitLetsGameExit() throws Exception {
        assertEquals(1, PlatformInterface.ExitGame());
        assertEquals("{\"showGameExit\":1}", unity("OnPlatformExit"));
    }

    @Test
    public void roleMessagesAreStoredSubmittedAndReported() throws Exception {
        // Parallel arrays: the value at types[i] must come back from the getter at the same
        // position in read. Joining both with commas compares all thirteen in one assertion, so a
        // mismatch shows the whole set.
        int[] types = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 14, 15, 19};
        String[] values = {"5", "S5", "77", "Hero", "12", "mage", "300", "60", "Guild", "999", "3", "1700000000", "f"};
        for (int i = 0; i < types.length; i++) {
            PlatformInterface.DealMessage(types[i], values[i]);
        }
        String[] read = {PlatformInterface.getAreaID(), PlatformInterface.getAreaName(), PlatformInterface.getRoleID(),
                PlatformInterface.getRoleName(), PlatformInterface.getLevel(), PlatformInterface.getRoleJob(),
                PlatformInterface.getGameGoldBalance(), PlatformInterface.getRMBVal(), PlatformInterface.getGameUnionName(),
                PlatformInterface.getFightVal(), PlatformInterface.getVipLv(), PlatformInterface.getRoleCreateTime(),
                PlatformInterface.getGender()};
        assertEquals(String.join(",", values), String.join(",", read));

        // Area, create role, enter game, level, exit, upgrade, upgrade done, load dir, load dir done.
        int[] dealt = {1, 11, 12, 5, 16, 22, 33, 34, 35};
        // dealt[i] pairs with submitted[i], so each event must cause a submission with that
        // dataType; for example DealMessage(16, "") is expected to log dataType=5. Types 1 and 5
        // are sent with "5" and "12" so the stored area and level stay as set above.
        int[] submitted = {1, 2, 3, 4, 5, 13, 14, 18, 19};
        // Drops the earlier log lines, so the later register count and each await see only what
        // this part of the test caused.
        ShadowLog.clear();
        for (int i = 0; i < dealt.length; i++) {
            PlatformInterface.DealMessage(dealt[i], dealt[i] == 1 ? "5" : dealt[i] == 5 ? "12" : "");
            // Splitting at ", roleLevelUpTime=" separates the fixed role fields from the time,
            // which changes per call and is only checked to be within 60 s.
            String[] sent = await("U8SDK", "submitExtraDataToServer UserExtraData{dataType=" + submitted[i] + ", ").split(", roleLevelUpTime=");
            assertEquals("roleID=77, roleName=Hero, roleLevel=12, serverID=5, serverName=S5, moneyNum=300, roleCreateTime=1700000000", sent[0]);
            // The level-up time is now, in seconds since the epoch.
            assertTrue(sent[1], Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(sent[1].replace("}", ""))) < 60);
        }

        // Type 20 carries the login JSON. The test expects this message, with authtime equal to
        // createtime, to be reported as a register to both AppLog and the recorder, and the next
        // one (authtime 1701) not to be.
        PlatformInterface.DealMessage(20, "{\"uin\":42,\"authtime\":1700,\"createtime\":\"1700\",\"channelname\":\"mi\"}");
        assertEquals("42", PlatformInterface.getAccountID());
        assertEquals("mi true", await("AppLog", "onEventRegister "));
        assertTrue(awaitLog("RecorderHandler_Action", m -> m.contains("\"actionType\":\"REGISTER\"")) != null);
        // Not a first login: nothing more is registered.
        PlatformInterface.DealMessage(20, "{\"uin\":43,\"authtime\":1701,\"createtime\":\"1700\",\"channelname\":\"mi\"}");
        assertEquals("43", PlatformInterface.getAccountID());

        // The expected recorder value 650 is the price 6.5 times 100.
        PlatformInterface.DealMessage(18, "{\"GoodID\":\"101\",\"Price\":\"6.5\",\"OrderID\":\"A1\"}");
        assertEquals("null null null 1 null null true 1", await("AppLog", "onEventPurchase "));
        String purchase = awaitLog("RecorderHandler_Action", m -> m.contains("\"actionType\":\"PURCHASE\""));
        assertTrue(purchase, purchase.contains("\"value\":650"));
        // Counts every AppLog line since the clear, so the second type 20 message must not have
        // added a second register.
        int registers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            registers += item.msg.startsWith("onEventRegister") ? 1 : 0;
        }
        assertEquals(1, registers);
    }

    @Test
    public void payPostsOrderAndHandsU8PayTheServerOrder() throws Exception {
        login();
        // "/pay" is longer than "/", so only the pay request gets this order answer.
        server.respond("/pay", 200, "{\"ret\":0,\"Extension\":\"EXT\",\"OrderID\":\"U8-1\"}");
        int[] types = {1, 3, 4, 5, 14};
        String[] values = {"5", "77", "Hero", "12", "3"};
        for (int i = 0; i < types.length; i++) {
            PlatformInterface.DealMessage(types[i], values[i]);
        }
        // Per the expectations below, p6 is the product ID, Gems both name and description, 2 the
        // buy count, 6.5 the money and CP1 the cpOrderId. The progress dialog must show at once,
        // before the server has answered.
        PlatformInterface.doSdkPay("p6", "Gems", server.url("/pay"), 2, 6.5f, "CP1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DodProgressDialog && dialog.isShowing());

        // The U8Pay price is 6 while the posted money is 6.5. serverName is empty because type 2
        // was never dealt in this test.
        assertEquals("{orderID=U8-1, extension=EXT, productId=p6, productName=Gems, productDesc=Gems, price=6, buyNum=2, "
                + "coinNum=0, roleId=77, roleName=Hero, roleLevel=12, serverId=5, serverName=, vip=3}", await("U8SDK", "U8Pay pay PayParams"));
        assertEquals("channel=u8sdk&userID=1000001&productID=p6&productName=Gems&productDesc=Gems&money=6.5"
                + "&roleID=77&roleName=Hero&serverID=5&serverName=&cpOrderId=CP1", server.requests("/pay").get(0).body());
        assertEquals("POST", server.requests("/pay").get(0).method);
        // Idling once more runs the main-thread work queued after the answer, and that work must
        // have closed the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payCancelsWithoutLoginOrOrderAndOnFailedAnswers() throws Exception {
        String url = server.url("/pay");
        // Before login the pay is cancelled with type -1. The request count checked at the end
        // leaves room for only the post-login cases.
        PlatformInterface.doSdkPay("p6", "Gems", url, 1, 6f, "CP1");
        assertEquals("{\"type\":-1}", unity("onPayCancel"));
        login();
        // Each case holds cpOrderId, HTTP status, body and the expected cancel type. The empty
        // cpOrderId gives -1 and is never posted, so six cases make five requests. The -2 cases
        // cover a 500, an empty body, a JSON array, a missing Extension and a nonzero ret.
        String[][] cases = {{"", "200", "{\"ret\":0}", "-1"}, {"CP1", "500", "{}", "-2"}, {"CP1", "200", "", "-2"},
                {"CP1", "200", "[1]", "-2"}, {"CP1", "200", "{\"ret\":0,\"OrderID\":\"U8-2\"}", "-2"},
                {"CP1", "200", "{\"ret\":3}", "-2"}};
        for (String[] c : cases) {
            ShadowLog.clear();
            server.respond("/pay", Integer.parseInt(c[1]), c[2]);
            PlatformInterface.doSdkPay("p6", "Gems", url, 1, 6f, c[0]);
            assertEquals(c[0] + " " + c[1] + " " + c[2], "{\"type\":" + c[3] + "}", unity("onPayCancel"));
        }
        assertEquals(5, server.requests("/pay").size());
    }

    @Test
    public void wechatShareSendsImageToNamedScene() throws Exception {
        // A real 4x3 PNG goes in the cache dir so the share code can decode it; the expected log
        // line reports image=4x3.
        File file = new File(app.get().getCacheDir(), "shot.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ThirdPlatform.WechatShare(file.getPath(), 1);
        String sent = await("WeChatShareApi", "sendReq img");
        assertTrue(sent, sent.endsWith(" scene=1 image=4x3 sent=false"));
        // Scene 3 must not send anything, so the sendReq count stays at the one from scene 1.
        ThirdPlatform.WechatShare(file.getPath(), 3);
        assertEquals(1, ShadowLog.getLogsForTag("WeChatShareApi").stream().filter(i -> i.msg.startsWith("sendReq")).count());
    }

    @Test
    public void smallCallsAndActivityEventsReachU8() throws Exception {
        Activity activity = app.get();
        Resources res = activity.getResources();
        // A copy of the configuration is changed and pushed back into the resources, so
        // GetLocalLanguage sees each locale. The language code "in" is expected back as "id-ID".
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        res.updateConfiguration(config, res.getDisplayMetrics());
        assertEquals("zh-CN", PlatformInterface.GetLocalLanguage());
        config.setLocale(new Locale("in", "ID"));
        res.updateConfiguration(config, res.getDisplayMetrics());
        assertEquals("id-ID", PlatformInterface.GetLocalLanguage());
        assertEquals("AGame", PlatformInterface.getAppName());
        assertEquals("u8sdk", PlatformInterface.getChannelName());
        assertNull(PlatformInterface.GetSdkCountryInfo());
        PlatformInterface.PreventIndulge();
        PlatformInterface.ReqSpringGameFBAct(1, true);
        PlatformInterface.initThirdSdk();

        ShadowLog.clear();
        // The logs were cleared first, so each awaited U8SDK line comes from these calls and not
        // from setup. Matching is by prefix, so "onActivityResult 3 -1 null" means request code 3,
        // RESULT_OK (-1) and no data.
        app.pause().stop().restart().resume().newIntent(new Intent("again"));
        activity.startActivityForResult(new Intent("pick"), 3);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        activity.onConfigurationChanged(config);
        for (String event : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent Intent { act=again", "onActivityResult 3 -1 null", "onRequestPermissionResult 7 [p] [0]",
                "onConfigurationChanged"}) {
            assertTrue(event, await("U8SDK", event) != null);
        }
    }
}
