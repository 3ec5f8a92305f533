/*
 * Receives callbacks from the WeChat open SDK. On creation, and again on each new intent, it hands
 * the intent to an IWXAPI built with WeChatShareApi.APP_ID, which then calls back onReq or onResp
 * on this activity. Both callbacks finish the activity, so it lives only long enough to take one
 * event. onResp shows a short toast giving success or failure and the response type.
 */
package com.galrodex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.acing.wechatshareapi.WeChatShareApi;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    private MyHandler handler;

    /**
     * Holds the activity only through a WeakReference, so a queued message cannot keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(activity);
        }

        public void handleMessage(Message msg) {
            int tag = msg.what;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MyHandler(this);
        api = WXAPIFactory.createWXAPI(this, WeChatShareApi.APP_ID, false);

        try {
            Intent intent = getIntent();
            // Any exception from handleIntent is printed and swallowed, so onCreate still
            // completes.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    //IWXAPIEventHandler
    @Override
    public void onReq(BaseReq baseReq) {
        // Every request type falls into the default branch, which only closes the activity.
        switch (baseReq.getType()) {
            default:
                finish();
                break;
        }
    }

    //IWXAPIEventHandler
    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        // Every errCode takes the default branch; only ERR_OK shows the success text.
        switch (resp.errCode) {
            default:
                result = resp.errCode == BaseResp.ErrCode.ERR_OK ? R.string.errcode_success : R.string.errcode_fail;
                Toast.makeText(this, getString(result) + ", type=" + resp.getType(), Toast.LENGTH_SHORT).show();
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // Only a SendAuth response is cast to SendAuth.Resp, because only that
                    // response type carries the authorization code.
                    String code = ((SendAuth.Resp)resp).code;
                }
                finish();
                break;
        }
    }
}
