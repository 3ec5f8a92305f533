/*
 * Reports app lifecycle and in-game events to a tracking server as JSON POST bodies, through
 * static methods only. init stores the campaign identifiers and an application Context in static
 * fields. It stops unless the current process name equals the package name. On its first full pass
 * it posts an open-SDK event, requests device identifiers, asks the server for its time and calls
 * LocationUtil's requestUpdateLocationOnce. The time reply goes to a main-looper Handler, which
 * saves the clock offset, sends a one-time install event, then after 5 s a startup event, and
 * starts a heartbeat Timer; the set* methods check that init stored a Context and appKey, validate
 * their own arguments and build an event carrying the shared identifiers.
 */
package com.solsario.tracking.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solsario.tracking.config.ConstConfig;
import com.solsario.tracking.listener.IHttpListener;
import com.solsario.tracking.listener.TrackingHttpListener;
import com.solsario.tracking.util.CommonUtil;
import com.solsario.tracking.util.HttpNetworkUtil;
import com.solsario.tracking.util.LocationUtil;
import com.solsario.tracking.util.LogUtil;
import com.solsario.tracking.util.MiitHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 该类现只能用于包名==进程名的场景
 */
public class Tracking {

    // 日志TAG
    private static final String TAG = "TrackingIO";

    // Tracking平台分配的appkey
    private static String m_appKey;

    // Tracking平台分配的广告索引ID
    private static String m_aid;

    // Tracking平台分配的点位ID
    private static String m_cid;

    // Tracking平台分配的投放渠道
    private static String m_channel;

    // Tracking平台分配的子渠道ID
    private static String m_subchannel;

    // sdk全局常量环境Context
    private static Context m_context;

    /**
     * IMEI信息
     */
    private static String m_imei;

    /**
     * OAID信息
     */
    public static String m_oaid;

    /**
     * android ID
     */
    private static String m_android;

    /**
     * sdk是否已经初始化
     */
    private static boolean isSDKInited = false;

    /**
     * 心跳周期
     */
    private static final int HEART_BEAT_TIME = ConstConfig.DebugMode ? 30 * 1000 : 5 * 60 * 1000;

    /**
     * 上报辅助handler
     */
    private static Handler myTimehandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread for both outcomes of the time request: what 1 comes from a
        // failure, what 2 from a success with the offset in obj. Either way it goes on to the
        // install check and the delayed startup, so a failed time request still leads to startup
        // reporting and the heartbeat.
        @Override
        public void handleMessage(Message msg) {
            // m_context is assigned by init; without it no preference value can be read or
            // written, so the message is dropped.
            if (m_context == null)
                return;
            if (msg.what == 2) {
                // obj holds the boxed long set in onSuccess, and the cast unboxes it. Example: a
                // server ts of 10,500 and a local clock of 10,000 give 500, meaning the server is
                // 500 ms ahead.
                long interval = (long) msg.obj;
                // Stored under key interval in tracking_interval, replacing any offset saved
                // earlier.
                XmlDataUtil.addLong(m_context, "tracking_interval", "interval", interval);
            }

            // An empty result, the default, means no install marker has been written yet.
            String installedString = XmlDataUtil.getString(m_context, "tracking_install",
                    "install", "");
            if (CommonUtil.isNullOrEmpty(installedString)) {
                // The marker is written before the request is posted, so a later pass through this
                // handler finds it set and skips the install event whether or not this POST
                // succeeds.
                XmlDataUtil.addString(m_context, "tracking_install", "install", "installed");
                LogUtil.d(TAG, "============send install event=========");
                try {
                    // The same five identifier fields accompany every lifecycle and in-game event,
                    // read from the static fields init filled.
                    JSONObject json = new JSONObject();
                    json.put("appKey", m_appKey);
                    json.put("aid", m_aid);
                    json.put("cid", m_cid);
                    json.put("channel", m_channel);
                    json.put("subchannel", m_subchannel);
                    HttpNetworkUtil.post(m_context,  API.INSTALL, json, new TrackingHttpListener(
                            m_context, "installed"));
                } catch (Exception e) {
                }
            }

            // 延迟5s上报startup, posted so that the main looper is not blocked meanwhile
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 5000 ms after the handler message, on the main looper; the heartbeat is
                    // started after the startup POST even if building or posting that event threw.
                    try {
                        LogUtil.i( "============send startup event=========");
                        JSONObject json = new JSONObject();
                        json.put("appKey", m_appKey);
                        json.put("aid", m_aid);
                        json.put("cid", m_cid);
                        json.put("channel", m_channel);
                        json.put("subchannel", m_subchannel);
                        HttpNetworkUtil.post(m_context,  API.STARTUP, json, new TrackingHttpListener(m_context, "startup"));
                    } catch (Exception e) {
                    }

                    /** sdk激活后执行心跳定时任务 */
                    startHeartBeat(m_context);
                }
            }, 5000);
        }
    };

    /**
     * Daemon timer created at class load; startHeartBeat cancels it and builds a replacement
     * before scheduling.
     */
    private static Timer m_heartBeatTimer = new Timer(true);
    /**
     * Built lazily in startHeartBeat and cleared by stopHeartBeat, because a cancelled TimerTask
     * cannot be scheduled again.
     */
    private static TimerTask m_heartBeatTask = null;

    /**
     * 初始化方法，主要是保存拿到广告数据
     *
     * @param context       	 传入宿主环境Context
     * @param appID         	 传入平台上分配appID
     * @param aid   			     广告索引ID
     * @param cid   			     点位ID
     * @param channel       	 必须渠道信息（oppo，vivo，huawei等）
     * @param subchannel  	   子渠道信息
     * @param debugModel   	   true打开调试模式，false关闭调试模式
     */
    public static void init(Context context, String appID, String aid, String cid, String channel, String subchannel, boolean debugModel) {
        // HEART_BEAT_TIME was already computed from this flag when the class loaded, so changing
        // the flag here does not alter the heartbeat period.
        ConstConfig.DebugMode = debugModel;

        m_appKey = appID;
        // An empty appKey is the only identifier problem that stops init; the debug flag set above
        // stays as set.
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            Log.w(TAG, "Your appKey is incorrect! init failed!");
            return;
        }

        m_channel = channel;
        m_subchannel = subchannel;
        // An empty channel or aid is only logged; init continues and those values are sent as they
        // are.
        if (CommonUtil.isNullOrEmpty(m_channel)) {
            LogUtil.d(TAG, "Your m_channel is incorrect! init failed!");
        }

        m_aid = aid;
        m_cid = cid;
        if (CommonUtil.isNullOrEmpty(m_aid)) {
            LogUtil.d(TAG, "Your m_aid is incorrect! init failed!");
        }

        // Only the application Context is kept in the static field, so the component passed in is
        // not retained.
        m_context = context.getApplicationContext();
        m_imei = CommonUtil.getImei(m_context);
        m_android = CommonUtil.getAndroid(m_context);
        if (m_context == null) {
            Log.e(TAG, "appContext can not be null!");
        }

        // 防止在应用多进程的情况下，调用sdk的onCreate方法的初始化进程与当前进程是否在同一个进程
        String packageName = CommonUtil.getPackageName(m_context);
        // Looked up from the current pid; init continues only when this equals the package name,
        // which is the default main process.
        String processName = CommonUtil.getProcessName(m_context, android.os.Process.myPid());

        if (processName == null) {
            Log.e(TAG, "processName is null! init FAILED!");
            return;
        }

        if (CommonUtil.isNullOrEmpty(packageName)) {
            Log.e(TAG, "pkgName is unknown! init FAILED!");
            return;
        }

        // Secondary processes stop here; m_context and m_appKey have already been assigned by this
        // point.
        if (!packageName.equals(processName)) {
            Log.e(TAG, "Only main process can init sdk");
            return;
        }

        Log.i(TAG, "Initial sdk successful!");

        // 避免init多次调用，上报数据多次，仅选择在第一次初始化执行sdk的安装，启动等上报
        if (isSDKInited)

        {
            // A repeated call returns here after the static fields were overwritten with its
            // arguments, so later events send the new values, but open-SDK, install and startup
            // are not sent again.
            return;
        }

        // Set before any request is issued, so every later call returns at the check above.
        isSDKInited = true;

        // 开sdk
        try {
            // The open-SDK event goes out on each first init in a process, unlike install, which
            // the handler sends only while no marker is stored.
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            HttpNetworkUtil.post(m_context, API.OPENSDK, json, new TrackingHttpListener(m_context,
                    "openSDK"));
        } catch (Exception e) {
        }

        // 获取移动安全联盟设备标识。
        MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAAID(@NonNull String aaid) {
                LogUtil.i("aaid: " + aaid);
            }


            @Override
            public void OnIdsOAID(@NonNull String oaid) {
                LogUtil.i("oaid: " + oaid);
                // Only the OAID is retained, in CommonUtil's static field; the AAID, UDID and VAID
                // callbacks just log.
                CommonUtil.oaid = oaid;
            }


            @Override
            public void OnIdsUUID(@NonNull String udid) {
                LogUtil.i("udid: " + udid);
            }


            @Override
            public void OnIdsVAID(@NonNull String vaid) {
                LogUtil.i("vaid: " + vaid);
            }
        });

        // Receives the original context argument rather than the application Context kept in
        // m_context.
        miitHelper.getDeviceIds(context);

        // 请求服务器时间
        HttpNetworkUtil.get(API.GETTIME, new IHttpListener() {

            @Override
            public void onFailure(Throwable error, String errorMsg) {
                // what 1 carries no offset, so the handler skips saving an interval and goes
                // straight to the install and startup steps.
                if (m_context != null) {// m_context如果还没有初始化成功则不要进行后续的操作
                    Message msg = myTimehandler.obtainMessage();
                    msg.what = 1;
                    myTimehandler.sendMessage(msg);//请求发送消息
                }
            }

            @Override
            public void onSuccess(int code, JSONObject retJson) {
                if (m_context != null) {// m_context如果还没有初始化成功则不要进行后续的操作
                    long interval = 0;
                    try {
                        // The data field is itself a JSON string, so it is parsed a second time to
                        // reach ts.
                        JSONObject tmpJson = new JSONObject(retJson.getString("data"));
                        long curTime = tmpJson.getLong("ts");
                        // A ts of 0 leaves the offset at 0 instead of storing the negated local
                        // time.
                        if (curTime != 0) {
                            interval = curTime - System.currentTimeMillis();
                        }
                        // If data or ts is missing or malformed, the exception skips this send, so
                        // this reply does not reach the handler.
                        Message msg = myTimehandler.obtainMessage();
                        msg.obj = interval;
                        msg.what = 2;
                        myTimehandler.sendMessage(msg);//请求发送消息
                    } catch (Exception e) {

                    }
                }
            }
        });

        LogUtil.d(Tracking.class.getSimpleName(), "@@@@@@@@@@@@@@@@requestUpdateLocationOnce");

        LocationUtil.getInstance(m_context).requestUpdateLocationOnce();
    }


    /**
     * Relative endpoint paths handed to HttpNetworkUtil; being private, only this class picks
     * which endpoint an event uses.
     */
    private interface API {
        /**
         * 服务器当前时间接口
         */
        String GETTIME = "track/gettime";

        /**
         * 华为广告上报
         */
        String huawei = "ad/huawei/huawei_report";

        /**
         * OPPO广告上报
         */
        String oppo = "ad/oppo/oppo_report";

        /**
         * VIVO广告上报
         */
        String vivo = "ad/vivo/vivo_report";

        /**
         * 激活数据上报
         */
        String INSTALL = "track/processEvent/acttime";

        /**
         * 开启sdk上报
         */
        String OPENSDK = "track/processEvent/openSdk";

        /**
         * 启动程序
         */
        String STARTUP = "track/processEvent/startup";

        /**
         * 登录接口
         */
        String LOGIN = "track/login";

        /**
         * 注册接口
         */
        String REGISTER = "track/register";

        /**
         * 创建角色上报接口
         */
        String CREATEROLE = "track/createrole";

        /**
         * 消耗上报接口
         */
        String CONSUMER = "track/consumer";

        /**
         * 完成某个任务上报接口
         */
        String FINISHTASK = "track/finishtask";

        /**
         * 生成订单
         */
        String ORDER = "track/order";

        /**
         * 充值
         */
        String RECHARGE = "track/recharge";

        /**
         * 角色升级
         */
        String LEVELUP = "track/levelup";
    }

    /**
     * Reports a login for a user and role. It requires m_context and m_appKey from init and both
     * arguments non-empty; each failed check logs a warning and returns before anything is stored
     * or sent.
     */
    public static void setLogin(String uid, String roleId) {

        if (null == m_context) {
            LogUtil.w( "setLogin Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w( "setLogin Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(uid)) {
            LogUtil.w( "setLogin Error: Invalid account! Upload setLogin data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(roleId)) {
            LogUtil.w( "setLogin Error: Invalid role! Upload setLogin data failed!");
            return;
        }

        // Keeps only the latest pair under key login, joined by an underscore: uid 42 and roleId 7
        // store 42_7, replacing any earlier value.
        XmlDataUtil.addString(m_context, "tracking_login", "login", uid + "_" + roleId);

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", uid);
            json.put("roleId", roleId);
            HttpNetworkUtil.post(m_context, API.LOGIN, json, new TrackingHttpListener(m_context,
                    "setLogin"));
        } catch (Exception e) {
        }
    }

    /**
     * Reports an account registration after the same init checks as setLogin; uid must be
     * non-empty.
     */
    public static void setRegister(String uid) {
        if (null == m_context) {
            LogUtil.w( "setRegister Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w( "setRegister Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(uid)) {
            LogUtil.w( "setRegister Error: Invalid account! Upload setRegister data failed!");
            return;
        }

        // uid is both key and value, so each account has one entry and a repeated registration
        // rewrites it with the same value.
        XmlDataUtil.addString(m_context, "tracking_account", uid, uid);

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", uid);
            HttpNetworkUtil.post(m_context, API.REGISTER, json, new TrackingHttpListener(m_context, "register"));
        } catch (Exception e) {
        }
    }

    /**
     * Reports a newly created role under an account, after the init checks and with uid and roleId
     * both required non-empty.
     */
    public static void setCreateRole(String uid, String roleId) {
        if (null == m_context) {
            LogUtil.w( "setCreateRole Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w( "setCreateRole Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(uid)) {
            LogUtil.w( "setCreateRole Error: Invalid account! Upload setCreateRole data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(roleId)) {
            LogUtil.w( "setCreateRole Error: Invalid role! Upload setCreateRole data failed!");
            return;
        }
        //增加角色id 账户id 字段数据
        XmlDataUtil.addString(m_context, "tracking_role", uid + "_" + roleId, roleId);

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", uid);
            json.put("roleId", roleId);
            HttpNetworkUtil.post(m_context, API.CREATEROLE, json, new TrackingHttpListener
                    (m_context, "setCreateRole"));
        } catch (Exception e) {
        }
    }

    /**
     * Reports a role level; level must be at least 1, so 0 and negatives are rejected. Warnings
     * and the listener label use the name setLevel.
     */
    public static void setRoleUpLevel(String userId, String roleId, int level) {
        if (null == m_context) {
            LogUtil.w( "setLevel Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w( "setLevel Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(userId)) {
            LogUtil.w( "setLevel Error: Invalid account! Upload setLevel data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(roleId)) {
            LogUtil.w( "setLevel Error: Invalid role! Upload setLevel data failed!");
            return;
        }
        if (level <= 0) {
            LogUtil.w( "setLevel Error: Invalid level, must > 0! Upload setLevel data failed!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", userId);
            json.put("roleId", roleId);
            json.put("level", level);
            HttpNetworkUtil.post(m_context, API.LEVELUP, json, new TrackingHttpListener(m_context,
                    "setLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished task; taskId must be positive, and logs and the listener label use the
     * name setTask.
     */
    public static void setFinishTask(String userId, String roleId, int taskId) {
        if (null == m_context) {
            LogUtil.w("setTask Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w("setTask Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(userId)) {
            LogUtil.w("setTask Error: Invalid account! Upload setTask data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(roleId)) {
            LogUtil.w("setTask Error: Invalid role! Upload setTask data failed!");
            return;
        }
        if (taskId <= 0) {
            LogUtil.w("setTask Error: Invalid taskId,must > 0! Upload setTask data failed!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", userId);
            json.put("roleId", roleId);
            json.put("taskId", taskId);
            HttpNetworkUtil.post(m_context, API.FINISHTASK, json, new TrackingHttpListener(m_context,
                    "setTask"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports goods consumed by a role. goodsType must be positive and is sent as goodsId,
     * orderAmount as goodsPrice and consumable as goodsCost; the two amounts are not
     * range-checked.
     */
    public static void setConsumer(String userId, String roleId, int goodsType, double orderAmount, double consumable) {
        if (null == m_context) {
            LogUtil.w("setConsumer Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w("setConsumer Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(userId)) {
            LogUtil.w("setConsumer Error: Invalid account! Upload setConsumer data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(roleId)) {
            LogUtil.w("setConsumer Error: Invalid role! Upload setConsumer data failed!");
            return;
        }
        if (goodsType <= 0) {
            LogUtil.w("setConsumer Error: Invalid goodsId, must > 0! Upload setConsumer data failed!");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", userId);
            json.put("roleId", roleId);
            json.put("goodsId", goodsType);
            json.put("goodsPrice", orderAmount);
            json.put("goodsCost", consumable);
            HttpNetworkUtil.post(m_context, API.CONSUMER, json, new TrackingHttpListener(m_context,
                    "setConsumer"));
        } catch (Exception e) {
        }

    }

    /**
     * Pairs each ISO 4217 currency string with a numeric code from 0 to 10; the string equals the
     * constant name, and getCurrencyType gives a value that can be passed as currencyType to
     * setOrder and the recharge methods.
     */
    public enum CurrencyTypeEnum {
        CNY("CNY", 0),//人民币

        HKD("HKD", 1),//港币

        JPY("JPY", 2),//日元

        CAD("CAD", 3),//加元

        KRW("KRW", 4),//韩元

        GBP("GBP", 5),//英镑

        TWD("TWD", 6),//新台币

        USD("USD", 7),//美元

        EUR("EUR", 8),//欧元

        VND("VND", 9),//越南盾

        BRL("BRL", 10),//巴西 Real(BRS)

        ;

        private String currencyType;
        private int currencyCode;

        private CurrencyTypeEnum(String currencyType, int currencyCode) {
            this.currencyType = currencyType;
            this.currencyCode = currencyCode;
        }

        public int getCurrencyCode() {
            return currencyCode;
        }

        public String getCurrencyType() {
            return currencyType;
        }
    }

    /**
     * Payment channels with codes 0 to 3; the recharge methods fall back to FREE's string when
     * paymentType is empty.
     */
    public enum PaymentTypeEnum {
        UNIONPAY("UNIONPAY", 0),//银联渠道

        APPLE("APPLE", 1),//苹果支付

        FREE("FREE", 2),//免费渠道

        GOOGLE("GOOGLE", 3),//谷歌支付

        ;

        private String paymentType;
        private int paymentCode;

        private PaymentTypeEnum(String paymentType, int paymentCode) {
            this.paymentType = paymentType;
            this.paymentCode = paymentCode;
        }

        public int getPaymentCode() {
            return paymentCode;
        }

        public String getPaymentType() {
            return paymentType;
        }
    }

    /**
     * Reports a created order. orderId and currencyType must be non-empty and currencyAmount
     * positive; uid and roleId are put into the payload without checks.
     */
    public static void setOrder(String uid, String roleId,
                                String orderId, String currencyType, double currencyAmount) {
        if (null == m_context) {
            LogUtil.w("setOrder Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w("setOrder Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(orderId)) {
            LogUtil.w("setOrder Error: Invalid orderId! Upload setOrder data failed!");
            return;
        }
        if (CommonUtil.isNullOrEmpty(currencyType)) {
            LogUtil.w("setOrder Error: Invalid currencyType! Upload setOrder data failed!");
            return;
        }

        // NaN passes this test because NaN <= 0 is false; JSONObject.put then throws for a
        // non-finite double, the catch below swallows it, and nothing is posted. Infinity behaves
        // the same way.
        if (currencyAmount <= 0) {
            LogUtil.w("setOrder Error:  setOrder Error: param currencyAmount cannot <= 0! Upload setOrder data failed!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);

            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);

            json.put("uid", uid);
            json.put("roleId", roleId);

            json.put("orderId", orderId);

            json.put("currencyType", currencyType);
            json.put("currencyAmount", currencyAmount);

            HttpNetworkUtil.post(m_context, API.ORDER, json, new TrackingHttpListener(m_context, "setOrder"));
        } catch (Exception e) {
        }

    }

    //setPaymentStart
    public static void setRechargeStart(String uid, String roleId,
                                        String orderId, String paymentType, String currencyType,
                                        double currencyAmount) {
        // Validates a recharge start as setOrder does, except that an empty paymentType is
        // replaced instead of rejected; log messages mix the setPaymentStart and setOrder names.
        if (null == m_context) {
            LogUtil.w("setPaymentStart Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w("setPaymentStart Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(orderId)) {
            LogUtil.w("setPaymentStart Error: Invalid orderId! Upload setOrder data failed!");
            return;
        }

        if (CommonUtil.isNullOrEmpty(paymentType)) {
            LogUtil.w("setOrder Error: Invalid paymentType! Upload setOrder data failed!");

            // The warning is logged but the method continues with FREE's string as the payment
            // type.
            paymentType = PaymentTypeEnum.FREE.getPaymentType();
        }
        if (CommonUtil.isNullOrEmpty(currencyType)) {
            LogUtil.w("setPaymentStart Error: Invalid currencyType! Upload setOrder data failed!");
            return;
        }

        if (currencyAmount <= 0) {
            LogUtil.w("setPaymentStart Error:  setOrder Error: param currencyAmount cannot <= 0! Upload setOrder data failed!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", uid);
            json.put("roleId", roleId);
            json.put("orderId", orderId);
            json.put("paymentType", paymentType);
            json.put("currencyType", currencyType);
            json.put("currencyAmount", currencyAmount);
        } catch (Exception e) {
        }

    }

    /**
     * Reports a completed recharge with the same checks as setRechargeStart; payGoodsId is sent
     * unchecked, and logs and the listener label reuse the setOrder and setPaymentStart names.
     */
    public static void setRechargeEnd(String uid, String roleId,
                                      String orderId, int payGoodsId, String paymentType,
                                      String currencyType, double currencyAmount) {
        if (null == m_context) {
            LogUtil.w("setOrder Error: Null context! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(m_appKey)) {
            LogUtil.w("setOrder Error: Invalid appKey! Did you call the method 'init'?");
            return;
        }
        if (CommonUtil.isNullOrEmpty(orderId)) {
            LogUtil.w("setOrder Error: Invalid orderId! Upload setOrder data failed!");
            return;
        }

        if (CommonUtil.isNullOrEmpty(paymentType)) {
            LogUtil.w("setOrder Error: Invalid paymentType! Upload setOrder data failed!");

            // Same FREE fallback as setRechargeStart, so an empty paymentType still produces an
            // event.
            paymentType = PaymentTypeEnum.FREE.getPaymentType();
        }
        if(CommonUtil.isNullOrEmpty(currencyType)) {
            LogUtil.w("setOrder Error: Invalid currencyType! Upload setOrder data failed!");
            return;
        }

        if (currencyAmount <= 0) {
            LogUtil.w("setOrder Error:  setOrder Error: param currencyAmount cannot <= 0! Upload setOrder data failed!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("appKey", m_appKey);
            json.put("aid", m_aid);
            json.put("cid", m_cid);
            json.put("channel", m_channel);
            json.put("subchannel", m_subchannel);
            json.put("uid", uid);
            json.put("roleId", roleId);
            json.put("orderId", orderId);
            json.put("payGoodsId", payGoodsId);
            json.put("paymentType", paymentType);
            json.put("currencyType", currencyType);
            json.put("currencyAmount", currencyAmount);
            HttpNetworkUtil.post(m_context, API.RECHARGE, json, new TrackingHttpListener(m_context, "setPaymentStart"));
        } catch (Exception e) {
        }

    }

    /**
     * 启动心跳定时任务
     *
     * @param context 应用程序context，需要为非空，可以为ApplicationContext
     */
    private static void startHeartBeat(Context context) {
        // A null context returns early and leaves any running heartbeat untouched.
        if (context == null) {
            return;
        }

        // Stopping first means each call replaces the previous timer and task, so only one
        // heartbeat schedule is left active.
        stopHeartBeat();

        if (m_heartBeatTimer == null) {
            m_heartBeatTimer = new Timer(true);
        } else {
            m_heartBeatTimer.cancel();
            m_heartBeatTimer = new Timer(true);
        }
        if (m_heartBeatTask == null) {
            // A new task is built because stopHeartBeat cancelled and cleared the old one, and a
            // cancelled TimerTask cannot be scheduled again.
            m_heartBeatTask = new TimerTask() {

                @Override
                public void run() {
                    sendFailureRecord();
                }
            };
        }

        if (m_heartBeatTimer == null || m_heartBeatTask == null) {
            return;
        }
        try {
            // First run after 1000 ms, then fixed-delay repeats every HEART_BEAT_TIME ms: 30,000
            // in debug mode or 300,000 otherwise, as fixed at class load. Timer.schedule throws if
            // the timer or task is already cancelled, and the catch absorbs that.
            m_heartBeatTimer.schedule(m_heartBeatTask, 1000, HEART_BEAT_TIME);
        } catch (Exception e) {
        }
    }

    /**
     * 心跳定时任务的执行体，当前为空实现
     */
    private static void sendFailureRecord() {
    }

    /**
     * 停止心跳包上报
     */
    private static void stopHeartBeat() {

        // Cancels the timer thread and the task and clears both references, so the next
        // startHeartBeat builds fresh instances; it does nothing when both are already null.
        if (m_heartBeatTimer != null) {
            m_heartBeatTimer.cancel();
            m_heartBeatTimer = null;
        }

        if (m_heartBeatTask != null) {
            m_heartBeatTask.cancel();
            m_heartBeatTask = null;
        }
    }

    /**
     * Posts install attribution with the caller's context; the payload carries only cid and
     * installtime, without the appKey and identifiers that init stored.
     */
    public static void huawei_report(Context context, String cid, String installtime) {
        try {
            JSONObject json = new JSONObject();
            json.put("cid", cid);
            json.put("installtime", installtime);

            HttpNetworkUtil.post(context, API.huawei, json,
                    new TrackingHttpListener(m_context, "huawei_channelinfo"));
        } catch (Exception e) {
        }
    }

    /**
     * Same shape as the other channel reports, but the first value is sent under the key
     * channelinfo instead of cid.
     */
    public static void vivo_report(Context context, String channelinfo, String installtime) {
        try {
            JSONObject json = new JSONObject();
            json.put("channelinfo", channelinfo);
            json.put("installtime", installtime);

            HttpNetworkUtil.post(context, API.vivo, json,
                    new TrackingHttpListener(m_context, "vivo_channelinfo"));
        } catch (Exception e) {
        }
    }

    /**
     * Same payload as huawei_report; only the endpoint path and the listener label differ.
     */
    public static void oppo_report(Context context, String cid, String installtime) {
        try {
            JSONObject json = new JSONObject();
            json.put("cid", cid);
            json.put("installtime", installtime);

            HttpNetworkUtil.post(context, API.oppo, json,
                    new TrackingHttpListener(m_context, "oppo_channelinfo"));
        } catch (Exception e) {
        }
    }

}
