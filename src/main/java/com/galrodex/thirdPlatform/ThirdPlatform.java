/*
 * Adapts the game's IThirdPlatform calls to the U8 SDK, to two optional analytics libraries
 * (AppLog and GDTAction) and to image sharing through WeChatShareApi. initWithInstance must run
 * first: it stores the activity in the static mContext that most other methods use, registers the
 * U8 listener, starts the SDK, and sets m_haveTeaSDK and m_haveGDT from manifest meta-data. Login
 * flows from login() to the SDK's onAuthResult callback and then to
 * PlatformInterface.onLoginSuccess; that callback also records the account ID that doSdkPay
 * requires. Game events arrive through DealMessage and become role reports or analytics events,
 * and Activity lifecycle calls are forwarded to U8SDK.
 */
package com.galrodex.thirdPlatform;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.acing.wechatshareapi.WeChatShareApi;
import com.acing.wechatshareapi.WeChatShareType;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformInterface.PlatformDealType;
import com.galrodex.utilities.DodRequest;
import com.galrodex.utilities.RequestCallback;
import com.galrodex.utils.DodLog;
import com.qq.gdt.action.GDTAction;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatform implements IThirdPlatform {

    private String TAG = getClass().getSimpleName();

    /**
     * Set in initWithInstance when TeaAppID meta-data is non-empty; gates AppLog reporting in
     * DealMessage and the channel choice in GetStaticsName.
     */
    private boolean m_haveTeaSDK = false;
    /**
     * Set in initWithInstance when GDTActionSetID meta-data is non-empty; every GDTAction call in
     * this class checks it.
     */
    private boolean m_haveGDT = false;
    /**
     * 获取打点用的渠道名
     */
    public static String GetStaticsName() {
        // Takes the first usable name: SubChannel meta-data; if that is empty, TeaChannelName when
        // AppLog is configured; otherwise the U8 channel number as text, e.g. channel 12 gives
        // "12".
        String ChannelName = PlatformInterface.readMetaString(PlatformConfig.GetMetaData(), "SubChannel");
        if (TextUtils.isEmpty(ChannelName)) {
            // The cast requires PlatformInterface's platform object to be this class, and the flag
            // only reflects the configuration after initWithInstance has run.
            if (((ThirdPlatform) PlatformInterface.GetPlatformObj()).m_haveTeaSDK)
                ChannelName = PlatformInterface.readMetaString(PlatformConfig.GetMetaData(), "TeaChannelName");
            else
                ChannelName = String.valueOf(U8SDK.getInstance().getCurrChannel());
        }
        return ChannelName;
    }

    /**
     * Static so the static helpers and every SDK callback reach the same activity; each
     * initWithInstance replaces it, and all the runOnUiThread calls below need it set.
     */
    static Activity mContext;

    @Override
    public void initWithInstance(Activity context, Bundle bundle) {
        Log.i(DodLog.TAG, getChannelName() + "on init ThirdPlatform");
        // A null activity is rejected with a RuntimeException, and mContext is then left null.
        mContext = null;
        if (context != null) {
            mContext = context;
        } else {
            throw new RuntimeException("init on ThirdPlatform should be Activity");
        }

        // Each callback that acts does its work inside a Runnable posted to the UI thread or to
        // the SDK main thread.
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onInitResult(InitResult initResult) {
                Log.d(TAG, "SDK初始化:" + initResult.toString());
            }

            @Override
            public void onLoginResult(String state) {
                Log.d(TAG, "onLoginResult=" + state);
            }

            @Override
            public void onSwitchAccount() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSwitchAccount(String state) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });

            }

            @Override
            public void onAuthResult(final UToken loginResult) {
                // Reports data type 16 at once on the callback thread, before the UI-thread work
                // below records the account.
                SubmitSdkExtData(16);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("u8sdk ", "onAuthResult ");


                        // mAccountID is assigned only here; until a login succeeds, doSdkPay
                        // cancels with -1.
                        mAccountID = loginResult.getUserID() + "";


                        // The numeric uid and channel are turned into strings by concatenation. If
                        // building the JSON fails, the error is printed and onLoginSuccess is not
                        // called.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("token", loginResult.getToken());
                            obj.put("uid", loginResult.getUserID() + "");
                            obj.put("username", loginResult.getUsername());
                            obj.put("channelLabel", U8SDK.getInstance().getCurrChannel() + "");
                            PlatformInterface.onLoginSuccess(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onLogout() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "个人中心退出帐号成功");

                        // Passes the SDK-side logout on to the game through PlatformInterface.
                        PlatformInterface.PlatformToGameLogout();
                    }

                });
            }

            @Override
            public void onPayResult(final PayResult payResult) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "客户端收到支付回调" + payResult.toString());

                    }

                });
            }

            @Override
            public void onResult(final int code, final String message) {
                U8SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 1 does more than log: it also makes a type 11 report. Codes 23
                        // and 24 are dropped silently, and any unlisted code logs its message.
                        switch (code) {
                            case 1: {
                                Log.d(TAG, "初始化成功");
                                SubmitSdkExtData(11);
                            }
                            break;
                            case 2: {
                                Log.d(TAG, "初始化失败");
                            }
                            break;
                            case 9: {
                                Log.d(TAG, "退出账号失败,这只是我抽象层告诉你的,无实际作用，收到这回调不做处理");
                            }
                            break;
                            case 8: {
                                Log.d(TAG, "退出账号成功,这只是我抽象层告诉你的,无实际作用，具体在onLogout回调里面处理返回游戏主页面");
                            }
                            break;
                            case 4: {
                                Log.d(TAG, "仅仅是SDK客户端登录成功");
                            }
                            break;
                            case 5: {
                                Log.d(TAG, "仅仅是SDK客户端登录失败");
                            }
                            break;
                            case 23:
                            case 24:
                                break;
                            default:
                                Log.d(TAG, "message=" + message);
                                break;
                        }
                    }
                });
            }
        });

        // The SDK gets the activity through init, and its onCreate is called here, because the
        // lifecycle methods below only forward later events.
        U8SDK.getInstance().init(mContext);
        U8SDK.getInstance().onCreate();

        Log.i(DodLog.TAG, getChannelName() + " InitSDK");
        {
            Bundle metaData = PlatformConfig.GetMetaData();
            String AppID = PlatformInterface.readMetaString(metaData, "TeaAppID");
            // AppLog starts only when TeaAppID is present. m_haveTeaSDK is set before setup, so it
            // stays true even if the setup below throws and the exception is swallowed.
            if (!TextUtils.isEmpty(AppID)) {
                m_haveTeaSDK = true;
                try {
                    // The second InitConfig argument comes from the game SDK config key
                    // DodStaticsName.
                    InitConfig config = new InitConfig(AppID, PlatformInterface.GetDodSdkCfg("DodStaticsName"));

                    config.setUriConfig(0);

                    //关闭日志
                    AppLog.setEnableLog(false);
                    //开启畅玩功能
                    config.setEnablePlay(true);

                    config.setAppName(PlatformInterface.readMetaString(metaData, "TeaAppName"));

                    AppLog.init(mContext, config);
                } catch (Exception e) {
                }
            }

            String GDTActionSetID = PlatformInterface.readMetaString(metaData, "GDTActionSetID");
            if (!TextUtils.isEmpty(GDTActionSetID)) {
                m_haveGDT = true;
            }
            // On API 23 and above, GDT events wait for READ_PHONE_STATE; below that, initGDTSdk
            // runs at once.
            if (m_haveGDT) {
                /** Android 6.0及以上需要动态申请权限 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                } else {
                    initGDTSdk();
                }
            }


        }



        //微信二次分享初始化
        WeChatShareApi.getInstance().regToWx(mContext);
    }

    @Override
    public void initThirdSdk() {
        Log.i(DodLog.TAG, getChannelName() + "on init third sdk");
    }

    /**
     * Builds a UserExtraData snapshot of the game's current role, tagged with the caller's type
     * code, and sends it both to the SDK client and to its server. The area ID, gold balance and
     * role create time must be decimal integer strings; otherwise Integer.parseInt throws and the
     * exception leaves this method.
     */
    private void SubmitSdkExtData(int dataType) {
        String roleID = PlatformInterface.getRoleID();
        UserExtraData data = new UserExtraData();
        data.setDataType(dataType);
        data.setRoleID(roleID);
        data.setRoleName(PlatformInterface.getRoleName());
        data.setRoleLevel(PlatformInterface.getLevel());
        data.setServerID(Integer.parseInt(PlatformInterface.getAreaID()));
        data.setServerName(PlatformInterface.getAreaName());
        data.setMoneyNum(Integer.parseInt(PlatformInterface.getGameGoldBalance()));
        int oldSecond = Integer.parseInt(PlatformInterface.getRoleCreateTime());
        // Seconds since the epoch as an int, sent as the level-up time, so each report carries the
        // moment it was made whatever its type.
        int nowSecond = (int) (System.currentTimeMillis() / 1000);
        data.setRoleCreateTime(oldSecond);
        data.setRoleLevelUpTime(nowSecond);
        U8User.getInstance().submitExtraData(data);
        U8User.getInstance().submitExtraDataToServer(data);
    }

    // 微信分享
    public static void WechatShare(String info, int type) {
        // info is an image file path, and type indexes WeChatShareType.values() in declaration
        // order. An out-of-range index throws and is caught here; decodeFile returns null when the
        // file cannot be decoded.
        try {
            Bitmap image = BitmapFactory.decodeFile(info);
            WeChatShareApi.getInstance().sendWxImgMessage(image, WeChatShareType.values()[type]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void DealMessage(int type, String param) {
        // Each listed PlatformDealType becomes either an SDK report through SubmitSdkExtData or
        // analytics events for auth and charge; unlisted types are ignored.
        Log.i(DodLog.TAG, getChannelName() + " DealMessage type:" + type);

        switch (type) {
            case PlatformDealType.PDTLoadDir:
                SubmitSdkExtData(18);
                break;
            case PlatformDealType.PDTUpgradeSuc:
                SubmitSdkExtData(14);
                break;
            case PlatformDealType.PDTCreateRole:
                SubmitSdkExtData(2);
                break;
            case PlatformDealType.PDTAuthInfo:


                // param is expected to be JSON with channelname, an integer authtime and a string
                // createtime. Equal times mark a first login, e.g. authtime 500 and createtime
                // "500". A parse error leaves isFirstLogin false, so no register event is sent.
                if (m_haveTeaSDK || m_haveGDT) {
                    String userName = "";
                    boolean isFirstLogin = false;
                    try {
                        JSONObject jsonParam = new JSONObject(param);
                        userName = jsonParam.getString("channelname");
                        int authtime = jsonParam.getInt("authtime");
                        int createtime = Integer.parseInt(jsonParam.getString("createtime"));
                        if (authtime == createtime) {
                            isFirstLogin = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isFirstLogin) {
                        if (m_haveTeaSDK) {
                            Log.e("Unity", "call app log register " + userName);
                            GameReportHelper.onEventRegister(userName, true);
                        }
                        if (m_haveGDT) {
                            GDTAction.logAction("REGISTER");
                        }
                    }
                }


                break;
            case PlatformDealType.PDTExitGame:
                SubmitSdkExtData(5);
                break;
            case PlatformDealType.PDTSetAreaID: {
                SubmitSdkExtData(1);
            }
            break;
            case PlatformDealType.PDTSetRoleLevel:
                SubmitSdkExtData(4);
                break;
            case PlatformDealType.PDTEnterGame:
                SubmitSdkExtData(3);
                break;
            case PlatformDealType.PDTUpgrade:
                SubmitSdkExtData(13);
                break;
            case PlatformDealType.PDTLoadDirSuc:
                SubmitSdkExtData(19);
                break;
            case PlatformDealType.PDTChargeSuccess:
                if (m_haveTeaSDK) {
                    // The AppLog purchase event is sent with fixed arguments that do not depend on
                    // param.
                    GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, 1);
                }
                if (m_haveGDT) {
                    JSONObject actionArgs = null;
                    try {
                        actionArgs = new JSONObject(param);
                        // Price is a decimal string scaled by 100 into value, e.g. "6.0" becomes
                        // 600.0. All the other fields of param are sent along with it.
                        float fRmb = Float.parseFloat(actionArgs.getString("Price"));
                        actionArgs.put("value", fRmb * 100);
                        GDTAction.logAction("PURCHASE", actionArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Account ID from the latest onAuthResult, stored as a string; null before any login.
     */
    private String mAccountID;

    @Override
    public void preventIndulge() {

    }

    @Override
    public String getSdkCountryInfo() {

        return null;
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onResume() {
        U8SDK.getInstance().onResume();
        // Every resume logs START_APP; on API 23 and above only once READ_PHONE_STATE is held.
        // ACTIVATE_APP is logged by init, and the permission is asked for there.
        if (m_haveGDT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    GDTAction.logAction("START_APP");
                }
            } else {
                GDTAction.logAction("START_APP");
            }
        }
    }

    @Override
    public void onRestart() {
        U8SDK.getInstance().onRestart();
    }

    @Override
    public void onStart() {
        U8SDK.getInstance().onStart();
    }

    @Override
    public void onPause() {
        U8SDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        U8SDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        U8SDK.getInstance().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(DodLog.TAG, getChannelName() + " on configuration");
        U8SDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(DodLog.TAG, getChannelName() + "on save instance state");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(DodLog.TAG, getChannelName() + "onNewIntent");
        U8SDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(DodLog.TAG, getChannelName() + "onActivityResult");
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean supportSwitchAccount() {
        // Account switching is offered exactly when the SDK user plugin supports logout.
        if (U8User.getInstance().isSupport("logout")) {
            return true;
        }
        return false;
    }

    @Override
    public int exitGame() {
        DodLog.i(DodLog.TAG, getChannelName() + " exitGame");
        // With SDK exit support, the SDK runs its own exit flow; otherwise the game is told to
        // exit directly. The method returns 1 either way.
        if (U8User.getInstance().isSupport("exit")) {
            U8User.getInstance().exit();
        } else {
            PlatformInterface.OnPlatformExit(true);
        }
        return 1;
    }

    @Override
    public boolean quickLogin() {
        return false;
    }

    @Override
    public void GameToPlatformLogout() {
        // Without logout support the request is ignored; otherwise logout runs on the SDK main
        // thread.
        if (U8User.getInstance().isSupport("logout")) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    U8User.getInstance().logout();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void doSdkPay(final String productID, final String productName, final String serverurl,
                         final int count, final float price, final String extData) {
        Log.i(DodLog.TAG, getChannelName() + " pay");
        // Order setup runs on the UI thread. Failures call onPayCancel with -1 for missing order
        // data, missing login or an SDK pay error, and with -2 for request, server or response
        // errors.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // extData is sent as cpOrderId. If it or the account ID is empty, no request
                    // is made.
                    if (TextUtils.isEmpty(extData) || TextUtils.isEmpty(mAccountID)) {
                        PlatformInterface.onPayCancel(-1);
                        return;
                    }

                    List<Pair<String, String>> params = new ArrayList<>(0);
                    params.add(new Pair<>("channel", getChannelName()));
                    params.add(new Pair<>("userID", mAccountID));
                    params.add(new Pair<>("productID", productID));
                    params.add(new Pair<>("productName", productName));
                    params.add(new Pair<>("productDesc", productName));
                    // price is sent as float text, e.g. 6.5f gives "6.5".
                    params.add(new Pair<>("money", price + ""));
                    params.add(new Pair<>("roleID", PlatformInterface.getRoleID()));
                    params.add(new Pair<>("roleName", PlatformInterface.getRoleName()));
                    params.add(new Pair<>("serverID", PlatformInterface.getAreaID()));
                    params.add(new Pair<>("serverName", PlatformInterface.getAreaName()));
                    params.add(new Pair<>("cpOrderId", extData));
                    // The server reply must be JSON with ret 0 plus Extension and OrderID strings,
                    // which feed PayParams. A null reply does nothing, so no cancel is reported
                    // for it.
                    DodRequest.request(serverurl, params, new RequestCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            if (data != null) {
                                String extension = "";
                                JSONObject json = (JSONObject) data;
                                try {
                                    int ret = json.getInt("ret"); // 0 成功
                                    // A nonzero ret is reported to the game as a cancel with -2.
                                    if (ret != 0) {
                                        Log.e(TAG, "获取extension失败，请点击重试 ret:" + ret);
                                        PlatformInterface.onPayCancel(-2);
                                        return;
                                    } else {
                                        try {
                                            extension = json.getString("Extension");
                                            String orderID = json.getString("OrderID");

                                            PayParams payParams = new PayParams();
                                            payParams.setBuyNum(count);//购买数量
                                            payParams.setCoinNum(0);
                                            payParams.setExtension(extension);
                                            // The SDK gets the price truncated to whole units,
                                            // e.g. 6.5f becomes 6, while the order request above
                                            // sent "6.5".
                                            payParams.setPrice((int) price);
                                            payParams.setProductId(productID);
                                            payParams.setProductName(productName);
                                            payParams.setProductDesc(productName);
                                            payParams.setRoleId(PlatformInterface.getRoleID());
                                            // The role level must be a decimal string; otherwise
                                            // parseInt throws into the surrounding catch, which
                                            // reports -2.
                                            payParams.setRoleLevel(Integer.parseInt(PlatformInterface.getLevel()));
                                            payParams.setRoleName(PlatformInterface.getRoleName());
                                            payParams.setServerId(PlatformInterface.getAreaID());
                                            payParams.setServerName(PlatformInterface.getAreaName());
                                            payParams.setVip(PlatformInterface.getVipLv());//vip等级
                                            payParams.setOrderID(orderID);

                                            try {
                                                U8Pay.getInstance().pay(payParams);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                PlatformInterface.onPayCancel(-1);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "获取extension失败");
                                            PlatformInterface.onPayCancel(-2);
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.e(TAG, "获取extension失败，请点击重试");
                                    PlatformInterface.onPayCancel(-2);
                                }
                            }
                        }

                        @Override
                        public void onFail(Object msg) {
                            Log.e(TAG, "onFail:" + msg.toString());
                            // A failed request is reported as -2, the same code as a bad server
                            // reply.
                            PlatformInterface.onPayCancel(-2);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformInterface.onPayCancel(-2);
                }
            }
        });
    }

    @Override
    public String getChannelName() {
        // This fixed name prefixes the log lines and is sent as the channel field of the pay order
        // request.
        return "u8sdk";
    }

    @Override
    public int login() {
        Log.i(DodLog.TAG, getChannelName() + " login");

        // login only posts the SDK login to the UI thread and returns; the result comes back
        // through onAuthResult.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().login();

            }
        });
        // The type 15 report is made right away, without waiting for the login result.
        SubmitSdkExtData(15);
        return 1;
    }

    /**
     * Returns false at the first denied entry; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to the SDK first. Only REQUEST_CODE is handled here, and if any
        // permission was denied, GDT events are never started.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE: {
                if (hasAllPermissionsGranted(grantResults)) {
                    //所需权限已经获取，可以进入功能处理
                    initGDTSdk();

                }
                break;
            }
        }
    }

    /**
     * Request code shared by checkAndRequestPermission and onRequestPermissionsResult so this
     * class can recognize its own request.
     */
    private static final int REQUEST_CODE = 1024;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackPermissions = new ArrayList<>();

        // Only READ_PHONE_STATE is checked, so the list holds zero or one entry.
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackPermissions.size() == 0) {
            initGDTSdk();

        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackPermissions.size()];
            lackPermissions.toArray(requestPermissions);
            // The answer arrives later through onRequestPermissionsResult with REQUEST_CODE.
            mContext.requestPermissions(requestPermissions, REQUEST_CODE);
        }
    }

    /**
     * Logs ACTIVATE_APP and then START_APP. Called from init or from a fully granted permission
     * result, and does nothing when GDT is not configured.
     */
    private void initGDTSdk() {
        if (m_haveGDT) {

            GDTAction.logAction("ACTIVATE_APP");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void reqSpringGameFBAct(int id, boolean type) {

    }
}
