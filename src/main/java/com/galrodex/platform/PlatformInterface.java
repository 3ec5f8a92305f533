/*
 * Static bridge between the Unity game and a third-party platform object that ThirdPlatformFactory
 * creates. init must run first. It stores the game activity, loads the manifest meta-data and the
 * SdkCfg.bytes asset config, creates the platform and turns on Tracking when an ad app key is
 * found. Game events arrive through DealMessage, which records role and account values in the
 * shared PlatformStatisticsData, reports some events to Tracking and then forwards every message
 * to the platform. Lifecycle callbacks are forwarded only when a platform exists, and replies
 * reach Unity through sendU3dMessage under the listener name stored by SetListener.
 */
package com.galrodex.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.solsario.tracking.sdk.Tracking;
import com.galrodex.thirdPlatform.ThirdPlatformFactory;
import com.galrodex.utilities.DodBaseContext;
import com.galrodex.utilities.IUnityPlayer;
import com.galrodex.utils.DodLog;
import com.galrodex.utils.DodSdkEngine;
import com.galrodex.utils.XXPermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterface
{
    /**
     * Codes for DealMessage's type argument; codes without a case in DealMessage are only passed
     * on to the platform, and PDTCustomData sits apart at 1000.
     */
    public class PlatformDealType
    {
        public static final int PDTSetAreaID = 1;
        public static final int PDTSetAreaName = 2;
        public static final int PDTSetRoleID = 3;
        public static final int PDTSetRoleName = 4;
        public static final int PDTSetRoleLevel = 5;
        public static final int PDTSetRoleJob = 6;
        public static final int PDTSetGold = 7;

        public static final int PDTSetYuan = 8;
        public static final int PDTSetCorpName = 9;
        public static final int PDTSetFightVal = 10;
        public static final int PDTCreateRole = 11;
        public static final int PDTEnterGame = 12;
          	
		public static final int PDTUserCenter = 13;
		public static final int PDTSetVipLevel = 14;
        public static final int PDTSetRoleCreateTime = 15;
        public static final int PDTExitGame = 16;
        public static final int PDTSetPayUrl = 17;
        public static final int PDTChargeSuccess = 18;
        public static final int PDTSetGender = 19;
        public static final int PDTAuthInfo = 20;
        public static final int PDTSelectRole = 21;
        public static final int PDTUpgrade = 22;
        public static final int PDTAuthFailed = 23;
        public static final int PDTTurorialCompletion = 24;
        public static final int PDTAchievementUnlocked = 25;
        public static final int PDTSubscribeMonthCard = 26;
        public static final int PDTFirstPay = 27;

        public static final int PDTDailycheck = 28;
        public static final int PDTShowCustomerService = 29;
        public static final int PDTShowFullBanner = 30;
        public static final int PDTFinishLoading = 31;
        public static final int PDTNaver = 32;
        public static final int PDTUpgradeSuc = 33;
        public static final int PDTLoadDir = 34;
        public static final int PDTLoadDirSuc = 35;

        public static final int PDTLevelStage = 36;
		public static final int PDTEventLog = 37;
		public static final int PDTClickStore = 38;
		public static final int PDTClickCurrencyAdd = 39;
		public static final int PDTClickVnWebCharge = 40;

        public static final int PDTCustomData = 1000;
	}
	
    /** 统计信息数据 */
    private static PlatformStatisticsData sStatisticsData = new PlatformStatisticsData();
    /**
     * Set by init; GetLocalLanguage, getAppName and the permission requests read it, so they need
     * init to have run.
     */
    private static Activity mActivity;
    
    /**
     * Set before the asset is read, so SdkCfg.bytes is read at most once per process, even when
     * that read fails.
     */
    private static boolean m_haveInitCfg = false;
    /**
     * True only when init found a non-empty ad app key, and every Tracking call in this class
     * checks it first.
     */
    private static boolean mHaveAdTracking = false;
    private static String mListenerName;
    /**
     * JSON parsed from SdkCfg.bytes; it stays null when the asset is missing or is not a valid
     * JSON object.
     */
    private static JSONObject mSdkCfgJson;
    /**
     * Set by PDTEnterGame and cleared by ClearData, so level-up reports reach Tracking only after
     * entering the game.
     */
    private static boolean mEnteredGame = false;

    /**
     * Created by ThirdPlatformFactory in init and may be null, which is why every forwarding
     * method checks it.
     */
    static IThirdPlatform sPlatform;
	
    /**
     * Runs from init and PlatformToGameLogout, so role and account values from a previous session
     * don't carry over into the next one.
     */
    private static void ClearData()
    {
		DodLog.Log("on clear data");
        sStatisticsData.ClearData();
        mEnteredGame = false;
    }

    /**
     * Stores the value for the known setter codes, reports create-role, login, level-up, recharge
     * and register events to Tracking, and always ends by forwarding type and mess to the
     * platform.
     */
    public static void DealMessage(int type, String mess)
    {
        DodLog.Log("type is " +  type + " mess is " + mess);

        switch(type)
        {
            case PlatformDealType.PDTSetAreaID:
                sStatisticsData.m_areaID = mess;
                break;
            case PlatformDealType.PDTSetAreaName:
                sStatisticsData.m_areaName = mess;
                break;
            case PlatformDealType.PDTSetRoleID:
                sStatisticsData.m_roleID = mess;
                break;
            case PlatformDealType.PDTSetRoleName:
                sStatisticsData.m_roleName = mess;
                break;
            case PlatformDealType.PDTSetRoleLevel:
                sStatisticsData.m_roleLevel = mess;
                if(mEnteredGame && mHaveAdTracking){
                    try{
                        // A level that is not an integer, such as an empty string, throws
                        // NumberFormatException, which is caught, so that report is skipped.
                        int lv = Integer.parseInt(PlatformInterface.getLevel());
                        Tracking.setRoleUpLevel(PlatformInterface.getAccountID(),PlatformInterface.getRoleID(),lv);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case PlatformDealType.PDTSetRoleJob:
                sStatisticsData.m_roleJob = mess;
                break;
            case PlatformDealType.PDTSetGold:
                sStatisticsData.m_gameGoldBalance = mess;
                break;
            case PlatformDealType.PDTSetYuan:
                sStatisticsData.m_rmbVal = mess;
                break;
            case PlatformDealType.PDTSetCorpName:
                sStatisticsData.m_gameUnionName = mess;
                break;
            case PlatformDealType.PDTSetFightVal:
                sStatisticsData.m_fightVal = mess;
                break;
            case PlatformDealType.PDTCreateRole:
                if(mHaveAdTracking) {
                	try{
                		Tracking.setCreateRole(PlatformInterface.getAccountID(),PlatformInterface.getRoleID());
                		
                	}catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case PlatformDealType.PDTEnterGame:
                mEnteredGame = true;
                if(mHaveAdTracking) {
                	try{
                		Tracking.setLogin(PlatformInterface.getAccountID(),PlatformInterface.getRoleID());
                	}catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case PlatformDealType.PDTChargeSuccess:
                if(mHaveAdTracking) {
                	try{
                		// mess must be a JSON object whose values are strings, for example
                		// {"GoodID":"101","Price":"6","OrderID":"A1"}, which gives goodid 101 and
                		// price 6.0; a missing key or a bad number skips the report.
                		JSONObject json = new JSONObject(mess);

                		int goodid  =  Integer.parseInt(json.getString("GoodID"));
                		float price = Float.parseFloat(json.getString("Price"));
      
                		String orderId = json.getString("OrderID");
                		// The product name is passed as an empty string and the currency is fixed
                		// to "CNY".
                		Tracking.setRechargeEnd(PlatformInterface.getAccountID(),PlatformInterface.getRoleID(),orderId,goodid,"","CNY",price);
                	}catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case PlatformDealType.PDTSetVipLevel:
                sStatisticsData.m_vipLv = mess;
                break;
            case PlatformDealType.PDTSetGender:
                sStatisticsData.m_gender = mess;
                break;
            case PlatformDealType.PDTSetRoleCreateTime:
            	sStatisticsData.m_roleCreateTime = mess;
                break;
            case PlatformDealType.PDTAuthInfo:
                try
                {
                    // uin must be a JSON int, and it becomes the account id. A registration is
                    // reported only when the int authtime equals createtime, which is read as a
                    // string and then parsed, for example authtime 500 with createtime "500".
                    JSONObject value =  new JSONObject(mess);
                    int uin = value.getInt("uin");
                    sStatisticsData.m_accountID = String.valueOf(uin);
                    if(mHaveAdTracking && value.getInt("authtime") == Integer.parseInt(value.getString("createtime"))) {
                    	Tracking.setRegister(PlatformInterface.getAccountID());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // The forward happens after the local switch, so the platform can already read the value
        // just stored.
        if(sPlatform !=null)
        {
            sPlatform.DealMessage(type, mess);
        }
    }

    public static int ExitGame()
    {
        // Returns 0 when there is no platform.
        return  sPlatform !=null ? sPlatform.exitGame() : 0;
    }

    public static void GameToPlatformLogout(){
        DodLog.i(DodLog.TAG, "GameToPlatformLogout");

        if(sPlatform != null){
            sPlatform.GameToPlatformLogout();
        }
    }

    /** 获取一些后台的配置信息*/
    public static String GetDodSdkCfg(String name)
    {
        // Returns "" when the config was not loaded, the key is absent or getString throws, so
        // init treats a missing "DodAdAppKey" as no tracking.
        String retObj = null;
        if(mSdkCfgJson != null)
        {
               if(mSdkCfgJson.has(name))
               {
                   try {
                       retObj = mSdkCfgJson.getString(name);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
        }

        return retObj == null ? "": retObj;
    }
    
    public static JSONObject GetDodSdkCfgJson()
    {
    	// Returns the live object, or null when SdkCfg.bytes was not loaded.
    	return mSdkCfgJson;
    }

    public static String GetLocalLanguage()
    {
        Locale locale = null;
        // Configuration.getLocales exists only from API 24, so older devices use the deprecated
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale = mActivity.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            locale = mActivity.getResources().getConfiguration().locale;
        }

        String lang = locale.getLanguage();
        // Java can report legacy ISO codes, and they are mapped to current ones, so a locale of
        // language "in" and country "ID" yields "id-ID".
        if(lang.equals("in"))
            lang = "id";
        if(lang.equals("iw"))
            lang = "he";
        if(lang.equals("ji"))
            lang = "yi";
        String country = locale.getCountry();
        // When the locale has no country, the result ends with a bare dash, for example "en-".
        return lang + "-" + country;
    }

    public static IThirdPlatform GetPlatformObj( )
    {
        return sPlatform;
    }

    public static String GetSdkCountryInfo(){
        return  sPlatform != null ? sPlatform.getSdkCountryInfo() : "";
    }

    private static void InitSdkCfg(Context context)
    {
        if(m_haveInitCfg) return;

        m_haveInitCfg = true;

        // Reads the asset one byte at a time into memory, and toString decodes it with the
        // platform's default charset before parsing.
        try (InputStream is = context.getResources().getAssets().open("SdkCfg.bytes")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int byteCurrent;
            while ((byteCurrent = is.read()) != -1)
            {
                baos.write(byteCurrent);
            }
            String content = baos.toString();
            mSdkCfgJson = new JSONObject(content);
         }catch (Exception e) {
             e.printStackTrace();
        }
    }

    public static void OnPlatformExit(boolean showGameExit)
    {
        try {
            JSONObject object = new JSONObject();
            // The flag is sent as 1 or 0 rather than a JSON boolean.
            object.put("showGameExit", showGameExit ? 1 : 0);
            sendU3dMessage("OnPlatformExit", object);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void PlatformToGameLogout(){
        DodLog.i(DodLog.TAG, "PlatformToGameLogout");
        if(mHaveAdTracking) {
            try{
                int account = Integer.parseInt(PlatformInterface.getAccountID());
                long role = Long.parseLong(PlatformInterface.getRoleID());
                int server = Integer.parseInt(PlatformInterface.getAreaID());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Role data is cleared before the game is told about the logout, so getters return fresh
        // values from then on.
        ClearData();
        try {
            JSONObject object = new JSONObject();
            object.put("test","test");
            sendU3dMessage("PlatformToGameLogout", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void PreventIndulge(){
        if(sPlatform != null)
        {
            sPlatform.preventIndulge();
        }
    }

    public static void ReqSpringGameFBAct(int actType , boolean share){
        if (sPlatform != null)
        {
            sPlatform.reqSpringGameFBAct(actType, share);
        }
    }

    public static void RequestPermission(String permissions){
        DodLog.Log("sdk RequestPermission");
        // Takes a single permission name, unlike RequestPermissionList.
        XXPermissionHelper.RequestPermission(mActivity, permissions);
    }

    public static void RequestPermissionList(String permissions){
        DodLog.Log("sdk RequestPermission array");
        try {
            // permissions must be a JSON array of names, such as ["android.permission.CAMERA"];
            // malformed JSON is logged and nothing is requested.
            JSONArray array = new JSONArray(permissions);
            List<String> list = new ArrayList<String>();
            for (int i=0;i<array.length();i++) {
                list.add(array.getString(i));
            }
            String[] final_permissions = list.toArray(new String[list.size()]);
            XXPermissionHelper.RequestPermission(mActivity, final_permissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void SetListener(String listenerName)
    {
        mListenerName = listenerName;
    }

    public static void attachBaseContext(Context base)
    {
        // The platform call and JLibrary.InitEntry are wrapped separately, so a failure in one
        // doesn't stop the other, and platform errors are discarded silently.
        try {
            if(sPlatform !=null)
            {
                sPlatform.attachBaseContext(base);
            }
        }catch (Exception e){}

        try {
            JLibrary.InitEntry(base);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static void checkInit() {
        // DodSdkEngine is started in init, so a null handler means init has not run yet.
        if (DodSdkEngine.getDodApiHandler() == null) {
            throw new IllegalStateException("please invoke PlatformInterface.init() first");
        }
    }

    public static int doSdkLogin()
    {
        // Returns 1 after a quick login, otherwise the platform's login result, and 0 when there
        // is no platform.
        int ret = 0;
        DodLog.Log("on call sdk login");
        if(sPlatform !=null)
        {
        	if(sPlatform.quickLogin())
        	{
        		//快速登录
        		ret = 1;
        	}else {
        		//普通登录
                ret = sPlatform.login();
			}

        } else {
            Log.e("Unity", "splatform is null");
        }
        return ret;
    }
    public static void doSdkPay(final String playerID, final String playerName, final String productName, final int productPrice, final float exchangeRate, final String orderId){
        //统计充值数据

        if(mHaveAdTracking) {
            try{
            	// Both tracking calls use exchangeRate as the amount and run before the platform
            	// pay call, whether or not the payment later succeeds.
            	Tracking.setRechargeStart(PlatformInterface.getAccountID(),PlatformInterface.getRoleID(),orderId,"","CNY",exchangeRate);
           		Tracking.setOrder(PlatformInterface.getAccountID(),PlatformInterface.getRoleID(),
       			orderId, "CNY", exchangeRate);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(sPlatform !=null)
        {
            sPlatform.doSdkPay(playerID, playerName, productName, productPrice, exchangeRate, orderId);
        }
    }

    public static String getAccountID()
    {
        return  sStatisticsData.m_accountID;
    }

    public static String getAppName()
    {
        String ret = "";
        if (mActivity != null) {
            Resources res = mActivity.getResources();
            // Looks up the string resource named app_name in the activity's own package, and
            // returns "" before init.
            ret = mActivity.getString(res.getIdentifier("app_name", "string",
                    mActivity.getPackageName()));
        }
        return ret;
    }

    public static String getAreaID()
    {
        return sStatisticsData.m_areaID;
    }

    public static String getAreaName()
    {
        return sStatisticsData.m_areaName;
    }

    public static String getChannelName()
    {
        return  sPlatform != null ? sPlatform.getChannelName() : "";
    }

    public static Activity getCurActivity()
    {
        return mActivity;
    }

    public static String getFightVal()
    {
        return sStatisticsData.m_fightVal;
    }

    public static String getGameGoldBalance(){
        return sStatisticsData.m_gameGoldBalance;
    }

    public static String getGameUnionName(){
        return sStatisticsData.m_gameUnionName;
    }

    public static String getGender(){
        return sStatisticsData.m_gender;
    }

    public static String getLevel(){
        return sStatisticsData.m_roleLevel;
    }

    public static String getRMBVal(){
        return sStatisticsData.m_rmbVal;
    }

    public static String getRoleCreateTime(){
        return sStatisticsData.m_roleCreateTime;
    }

    public static String getRoleID(){
        return sStatisticsData.m_roleID;
    }

    public static String getRoleJob(){
        return sStatisticsData.m_roleJob;
    }

    public static String getRoleName(){
        return sStatisticsData.m_roleName;
    }

    public static String getVipLv(){
        return sStatisticsData.m_vipLv;
    }

    public static void init(IUnityPlayer unityPlayerInstance, String listenerName, Bundle args)
    {
        Log.e("Unity", "init ");
        // Registers the Unity player, which is needed before any sendU3dMessage call can reach
        // Unity.
        DodBaseContext.SetUnityPlayer(unityPlayerInstance);

        mActivity = unityPlayerInstance.GetGameActivity();

        // SDK logging is switched off on every init.
        DodLog.enableLog(false);

        DodSdkEngine.getInstance().start();

        // Must run before readMetaString below, since metaBundler comes from PlatformConfig.
        PlatformConfig.Init(mActivity);
        // Resets role data and the entered-game flag before the new platform starts.
        ClearData();

        // Loads the config before the platform is created, so the platform and the fallback below
        // can read GetDodSdkCfg.
        InitSdkCfg(mActivity);

        sPlatform = ThirdPlatformFactory.create();
        if(sPlatform != null)
        {
            // The launch args Bundle is handed on to the platform unchanged.
            sPlatform.initWithInstance(mActivity, args);
        }

        //统计：先读 manifest meta-data，没有再读 SdkCfg
        Bundle metaBundler = PlatformConfig.GetMetaData();
        // Tracking keys come from the manifest first; only when AdAppKey is empty are the
        // "Dod"-prefixed SdkCfg keys used instead.
        String appKey = readMetaString(metaBundler, "AdAppKey");

        XXPermissionHelper.RequestPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        // Only a non-empty key turns tracking on, and the other ids may be empty strings when they
        // are absent.
        if(!TextUtils.isEmpty(appKey))
        {
            XXPermissionHelper.RequestPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
            mHaveAdTracking = true;
            String channel = readMetaString(metaBundler, "AdChannel");
            String AID = readMetaString(metaBundler, "AID");
            String CID = readMetaString(metaBundler, "CID");
            String subChannel = readMetaString(metaBundler, "SubChannel");
            Tracking.init(mActivity, appKey, AID, CID, channel, subChannel,false);
        }
        else
        {
            // Fallback when the manifest has no AdAppKey; if this key is empty too,
            // mHaveAdTracking stays false and no Tracking call is ever made.
            appKey = GetDodSdkCfg("DodAdAppKey");
            if(!TextUtils.isEmpty(appKey))
            {
                mHaveAdTracking = true;
                String channel = GetDodSdkCfg("DodAdChannel");
                String AID = GetDodSdkCfg("DodAID");
                String CID = GetDodSdkCfg("DodCID");
                String subChannel = GetDodSdkCfg("DodSubChannel");
                Tracking.init(mActivity, appKey, AID, CID, channel, subChannel,false);
            }
        }
    }

    public static void initThirdSdk()
    {
        DodLog.Log("on init thrid sdk");
        if(sPlatform !=null){
            sPlatform.initThirdSdk();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(sPlatform != null){
            sPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onBackPressed() {
        if(sPlatform != null)
        {
            sPlatform.onBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig){
        if(sPlatform != null){
            sPlatform.onConfigurationChanged(newConfig);
        }
    }

    public static void onDestroy(){
        if(sPlatform != null)
        {
            sPlatform.onDestroy();
        }
    }

    public static void onLoginCancel(JSONObject extension){
        sendU3dMessage("LoginCancel", extension);
    }

    public static void onLoginSuccess(JSONObject extension){
        sendU3dMessage("LoginSuccess", extension);
    }

    public static void onNewIntent(Intent intent)
    {
        if(sPlatform != null)
        {
            sPlatform.onNewIntent(intent);
        }
    }

    public static void onPause(){
        if(sPlatform != null)
        {
            sPlatform.onPause();
        }
    }

    public static void onPayCancel(int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("type",type);
            sendU3dMessage("onPayCancel", object);
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static void onPaySuccess(JSONObject extension){
        sendU3dMessage("onPaySuccess", extension);
    }
    
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(sPlatform != null)
        {
            sPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onRestart(){
        if (sPlatform != null) {
            sPlatform.onRestart();
        }
    }

    public static void onResume()
    {
        if(sPlatform != null)
        {
            sPlatform.onResume();
        }
    }

    public static void onSaveInstanceState(Bundle outState)
    {
        if(sPlatform != null)
        {
            sPlatform.onSaveInstanceState(outState);
        }
    }

    public static void onStart(){
        if(sPlatform != null)
        {
            sPlatform.onStart();
        }
    }

    public static void onStop(){
        if(sPlatform != null)
        {
            sPlatform.onStop();
        }
    }

    public static boolean quickLogin(){
    	if(sPlatform != null)
    	{
    		return sPlatform.quickLogin();
    	}
    	return false;
    }
    
    public static String readMetaString(Bundle metaBundler,String key)
    {
    	// Returns the value as text only for String and Integer entries. Manifest numbers come
    	// back as Integer, so an AID of 12345 gives "12345", while a float, boolean or absent key
    	// gives "". metaBundler must not be null.
    	String value = "";
    	if(!metaBundler.containsKey(key))
        {
            return  value;
        }
    	Object val = metaBundler.get(key);
    	if(val instanceof String)
    	{
    		value = (String)val;
    	}
    	else if(val instanceof Integer)
    	{
    		value = String.valueOf(val);
    	}
    	return value;
    }
    
    /**
     * U3d 消息发送
     */
    public static void sendU3dMessage(final String fun, final JSONObject messageObj) {
		// A null message is sent as an empty string instead of a JSON text.
		if(messageObj != null){
			DodBaseContext.UnitySendMessage(mListenerName, fun, messageObj.toString());
		}else {
			DodBaseContext.UnitySendMessage(mListenerName, fun,"");
		}
    }
    
    public static boolean supportSwitchAccount()
    {
    	// Returns false when there is no platform.
    	if(sPlatform != null)
    	{
    		return sPlatform.supportSwitchAccount();
    	}
    	return false;
    }
}
