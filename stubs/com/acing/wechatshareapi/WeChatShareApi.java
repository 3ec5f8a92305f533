/*
 * Replacement for the WeChat share helper library (not available here): it hands on to the WeChat
 * OpenSDK, registering the app and sending image messages. APP_ID is this build's WeChat app id.
 */
package com.acing.wechatshareapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareApi {
    private static final String TAG = "WeChatShareApi";

    public static final String APP_ID = "wx0000000000000000";

    private static WeChatShareApi instance;

    private IWXAPI api;

    public static WeChatShareApi getInstance() {
        if (instance == null) {
            instance = new WeChatShareApi();
        }
        return instance;
    }

    public void regToWx(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        boolean registered = api.registerApp(APP_ID);
        Log.i(TAG, "registerApp " + APP_ID + " " + registered);
    }

    public void sendWxImgMessage(Bitmap bitmap, WeChatShareType type) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = type.scene;
        boolean sent = api.sendReq(req);
        Log.i(TAG, "sendReq " + req.transaction + " scene=" + req.scene + " image=" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + " sent=" + sent);
    }
}
