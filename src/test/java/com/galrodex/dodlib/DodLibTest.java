/*
 * Drives DodLib through the calls the game makes, each test starting DodUnityPlayerActivity under
 * Robolectric and taking its DodLib. Device facts are set through Robolectric shadows before
 * start. Results are read back from shadows as well: started activities, permission requests,
 * toasts, the clipboard, scanned media, and files written under the app's directories. Every test
 * runs with a loopback server that answers all paths with code 0, so network work done during
 * start gets a success answer.
 */
package com.galrodex.dodlib;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.hardware.display.DisplayManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.DisplayCutout;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.testing.LoopbackServer;
import com.galrodex.unityplayer.DodUnityPlayerActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** DodLib's jobs as the Unity side calls them, on the started activity. */
@RunWith(RobolectricTestRunner.class)
public class DodLibTest {
    private LoopbackServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Chooses the ABI name that matches the test host's CPU. lib.GetArchName() must return it, and
     * nativeSetup uses it to name the native library file.
     */
    private final String arch = System.getProperty("os.arch").contains("aarch64") ? "arm64-v8a" : "x86_64";

    @Before
    public void servers() throws Exception {
        server = LoopbackServer.forApp();
        // A single rule for the "/" prefix answers every request with code 0.
        server.respond("/", 200, "{\"code\":0}");
    }

    @After
    public void close() {
        server.close();
    }

    /**
     * setup() creates, starts and resumes the activity, so its DodLib is ready once this returns.
     */
    private static DodUnityPlayerActivity activity() {
        return Robolectric.buildActivity(DodUnityPlayerActivity.class).setup().get();
    }

    private static DodLib start() {
        return activity().GetDodLib();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfo() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setBrand("Ace");
        ShadowBuild.setModel("X1");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setTags("release-keys");
        Locale.setDefault(Locale.JAPAN);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4000;
        mi.availMem = 3000;
        mi.threshold = 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId("860000000000001");
        tm.setSimOperatorName("Op");
        String dataDir = app.getExternalFilesDir(null).getAbsolutePath();
        // Registers 2,000,000 blocks, with 1,000,000 free and 1,000,000 available, for the
        // external files dir. Robolectric's StatFs shadow uses 4096-byte blocks, so 1,000,000 ×
        // 4096 gives the 4,096,000,000 bytes expected below.
        ShadowStatFs.registerStats(dataDir, 2000000, 1000000, 1000000);

        DodLib lib = start();
        DodDeviceMgr dev = lib.GetDeviceMgr();
        assertEquals(dataDir, lib.GetDataDir());
        // The device type joins manufacturer, brand and model with bars, and the OS is "Android"
        // followed by the release string.
        assertEquals("Acme|Ace|X1", dev.GetDeviceType());
        assertEquals("Android 15", dev.GetOS());
        assertEquals("02:11:22:33:44:55", dev.GetMac());
        // The pss field may or may not appear, but total, free and threshold must be the set
        // values 4000, 3000 and 1000, in that order.
        assertTrue(dev.GetMemoryInfo().matches("\\{(\"pss\":\\d+,)?\"total\":4000,\"free\":3000,\"threshold\":1000}"));
        // At xhdpi one dp is two pixels, so the 360 by 640 dp screen is expected as 720*1280.
        assertEquals("720*1280", dev.GetPhoneResolution());
        assertEquals(4096000000L, dev.GetStorageFreeSpaceSize());
        assertFalse(dev.IsDeviceRooted());
        // Root is judged by the build tags here: release-keys gives false and test-keys gives
        // true.
        ShadowBuild.setTags("test-keys");
        assertTrue(dev.IsDeviceRooted());
        assertEquals("ja_JP", lib.GetDefaultLanguage() + "_" + lib.GetDefaultRegion());
        // 1001 and true are the values from the shipped metadata; the end of the test changes
        // both.
        assertEquals(1001, lib.GetPackageID());
        assertTrue(lib.IsSDKVersion());
        assertEquals(arch, lib.GetArchName());
        // READ_PHONE_STATE granted: the telephony values; not granted: "unknown".
        assertEquals("860000000000001|Op", dev.GetImei() + "|" + dev.GetOperatorName());
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Emptying the declared permissions withdraws READ_PHONE_STATE for the calls that follow.
        pi.requestedPermissions = new String[0];
        assertEquals("unknown|unknown", dev.GetDeviceID() + "|" + dev.GetOperatorName());
        // Notch: none; the display's cutout; the vendor feature flag.
        assertFalse(dev.HasNotchInScreen());
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        // A cutout with an 80-pixel top inset counts as a notch. After the cutout is removed, the
        // vendor feature flag alone must also count as one.
        shadowOf(display).setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        assertTrue(dev.HasNotchInScreen());
        shadowOf(display).setDisplayCutout(null);
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(dev.HasNotchInScreen());

        // The metadata is changed on the package info, and a new DodLib is started to read the new
        // values.
        pi.applicationInfo.metaData.putInt("PackageID", 7);
        pi.applicationInfo.metaData.putBoolean("isSDKVersion", false);
        lib = start();
        assertEquals(7, lib.GetPackageID());
        assertFalse(lib.IsSDKVersion());
    }

    @Test
    public void batteryLevel() {
        DodLib lib = start();
        // Before any battery broadcast in this test, the level is 0.
        assertEquals(0, lib.GetBatteryLevel());
        // Each row is level, scale (-1 meaning none) and the expected result. 45 of 50 gives 90, 1
        // of 3 gives 33 because the fraction is dropped, and a broadcast with no scale gives -1.
        for (int[] c : new int[][]{{45, 50, 90}, {1, 3, 33}, {7, -1, -1}}) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, c[0]);
            if (c[1] >= 0) {
                battery.putExtra(BatteryManager.EXTRA_SCALE, c[1]);
            }
            app.sendBroadcast(battery);
            // Idling the main looper delivers the broadcast to the receiver before the level is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], lib.GetBatteryLevel());
        }
    }

    @Test
    public void permissions() {
        DodUnityPlayerActivity activity = activity();
        DodLib lib = activity.GetDodLib();
        ShadowActivity sa = shadowOf(activity);
        // The last request made before any check; it is compared by identity below to show that no
        // new request was made.
        ShadowActivity.PermissionsRequest before = sa.getLastRequestedPermission();
        shadowOf(app).grantPermissions(CAMERA);
        assertTrue(lib.checkPermission(CAMERA, "cam"));
        // An unknown name is not reported missing.
        assertTrue(lib.checkPermission("android.permission.NO_SUCH_THING", "x"));
        // Neither the granted permission nor the unknown name caused a request to Android.
        assertSame(before, sa.getLastRequestedPermission());

        assertFalse(lib.checkPermission(ACCESS_FINE_LOCATION, "need location"));
        // A missing permission is requested with code 451365, and that code must be passed back to
        // onRequestPermissionsResult.
        assertEquals(451365, sa.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, sa.getLastRequestedPermission().requestedPermissions);
        ShadowToast.reset();
        // Grant result 0 means granted and shows nothing; -1 means denied and shows the text
        // passed to checkPermission.
        activity.onRequestPermissionsResult(451365, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(451365, new String[]{ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("need location", ShadowToast.getTextOfLatestToast());

        // Android says to explain: the toast instead of a request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        assertFalse(lib.checkPermission(READ_CONTACTS, "need contacts"));
        assertEquals("need contacts", ShadowToast.getTextOfLatestToast());
        // The last request is still the location one, so no request was made for contacts.
        assertEquals(ACCESS_FINE_LOCATION, sa.getLastRequestedPermission().requestedPermissions[0]);

        assertFalse(lib.CheckMicroPhone());
        // The microphone check requests with code 0, unlike checkPermission.
        assertEquals(0, sa.getLastRequestedPermission().requestCode);
        assertEquals(RECORD_AUDIO, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertTrue(lib.CheckMicroPhone());

        // Below Android 6 permissions are granted at install.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertTrue(lib.checkPermission(ACCESS_FINE_LOCATION, "need location"));
        } finally {
            // SDK_INT is set back to 35 in the finally block, so later code does not run at the
            // lowered level even if the assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void clipboard() {
        DodLib lib = start();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain string and a non-ASCII string must both come back unchanged from the system
        // clipboard.
        for (String text : new String[]{"room 42", "第二"}) {
            lib.SaveStringToClipboard(text);
            assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }

    @Test
    public void assets() throws Exception {
        DodLib lib = start();
        // Packaged asset files are read by relative path. trim ignores trailing whitespace in
        // root.bytes, and a missing file gives null rather than an exception.
        assertEquals("{\"ver\":\"1.0\"}", new String(lib.LoadStreamAssetFile("ab/root.bytes"), "UTF-8").trim());
        assertEquals("20260801000000", new String(lib.LoadStreamAssetFile("ab/asset_time.bytes"), "UTF-8"));
        assertNull(lib.LoadStreamAssetFile("ab/missing.bytes"));
        // An unknown key gives "" rather than null, and GetDodSdkCfgJson holds exactly two
        // entries.
        assertEquals("u8sdk", DodLibConfig.GetConfigBytesConfig().getString("Platform"));
        assertEquals("u8sdk", PlatformInterface.GetDodSdkCfg("DodAdChannel"));
        assertEquals("", PlatformInterface.GetDodSdkCfg("NoSuchKey"));
        assertEquals(2, PlatformInterface.GetDodSdkCfgJson().length());
    }

    @Test
    public void restart() {
        // RestartApp(500) delays the restart by half a second, so the main looper is advanced that
        // far before the started activities are checked.
        start().RestartApp(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started;
        // Skips other started activities until the ProcessPhoenix one, whose first restart intent
        // must point back to DodUnityPlayerActivity.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!ProcessPhoenix.class.getName().equals(started.getComponent().getClassName()));
        Intent next = (Intent) started.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(DodUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mediaScan() {
        DodLib lib = start();
        // addMedia passes the path and the MIME type to the media scanner, whose shadow records
        // both in separate lists.
        lib.addMedia("/sdcard/DCIM/shot.png", "image/png");
        lib.addMedia("/sdcard/DCIM/clip.mp4", "video/mp4");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList("/sdcard/DCIM/shot.png", "/sdcard/DCIM/clip.mp4")));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().containsAll(Arrays.asList("image/png", "video/mp4")));
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The hot-fix flag DodNative handed to SetupNative. */
    private static boolean hotFix(DodLib lib) throws Exception {
        // Reads private fields by reflection, so renaming mNative or mReadMonoFromSdcard breaks
        // this helper.
        Field mgr = DodLib.class.getDeclaredField("mNative");
        Field flag = DodNative.class.getDeclaredField("mReadMonoFromSdcard");
        mgr.setAccessible(true);
        flag.setAccessible(true);
        return flag.getBoolean(mgr.get(lib));
    }

    @Test
    public void nativeSetup() throws Exception {
        // The hot-fix inputs sit in StreamingAssets/ab under the external files dir, while the
        // copied library and the cached root go to the internal files dir.
        File ab = new File(app.getExternalFilesDir(null), "StreamingAssets/ab");
        File so = new File(ab, arch + "_libil2cpp.so");
        File meta = new File(ab, "global-metadata.dat");
        File patch = new File(ab, "patch-global-metadata.dat");
        File cacheRoot = new File(app.getFilesDir(), "root.bytes");
        // Data dir newer than the assets, same asset_time: hot fix on, the patch copied.
        write(new File(ab, "root.bytes"), "{\"ver\":\"1.2\"}");
        write(new File(ab, "asset_time.bytes"), "20260801000000");
        write(so, "so-1.2");
        write(meta, "meta-1.2");
        // The packaged root checked in assets() is version 1.0, so the 1.2 written above counts as
        // newer.
        assertTrue(hotFix(start()));
        // On success the ABI library is copied to libil2cpp.so in the files dir, the root is
        // cached there as well, and the metadata becomes the patch file.
        assertEquals("so-1.2", read(new File(app.getFilesDir(), "libil2cpp.so")));
        assertEquals("{\"ver\":\"1.2\"}", read(cacheRoot));
        assertEquals("meta-1.2", read(patch));

        // The patch copy fails (a folder stands in its place): no cache root is kept, and the next start copies again.
        write(new File(ab, "root.bytes"), "{\"ver\":\"1.3\"}");
        patch.delete();
        patch.mkdir();
        start();
        assertFalse(cacheRoot.exists());
        patch.delete();
        // With the folder gone the copy succeeds, and the cache root now holds 1.3, which shows
        // that a missing cache root leads to a fresh copy.
        start();
        assertEquals("{\"ver\":\"1.3\"}", read(cacheRoot));

        // Older data dir and another asset_time: hot fix off, the patch files cleared.
        write(new File(ab, "root.bytes"), "{\"ver\":\"0.9\"}");
        write(new File(ab, "asset_time.bytes"), "20250101000000");
        assertFalse(hotFix(start()));
        // With hot fix off, every hot-fix file is removed: the library and metadata in the data
        // dir, the patch file and the cached root.
        assertFalse(so.exists() || meta.exists() || patch.exists() || cacheRoot.exists());

        // No root in the data dir: hot fix off.
        new File(ab, "root.bytes").delete();
        assertFalse(hotFix(start()));
    }
}
