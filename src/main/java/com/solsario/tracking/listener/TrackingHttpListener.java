/*
 * Receives HTTP request callbacks and logs the outcome, tagging each log line with the event name
 * given at construction; it keeps no result and retries nothing.
 */
package com.solsario.tracking.listener;

import android.content.Context;

import com.solsario.tracking.util.LogUtil;

import org.json.JSONObject;

public class TrackingHttpListener implements IHttpListener {

    private Context mContext;
    private String mWhat;
    private String mAppKey;

    /**
     * Leaves the app key null.
     */
    public TrackingHttpListener(Context context, String what) {
        this.mContext = context;
        this.mWhat = what;
    }

    public TrackingHttpListener(Context context, String what, String appKey) {
        this.mContext = context;
        this.mWhat = what;
        this.mAppKey = appKey;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // Failures with a null or empty body are dropped without any log line, so they leave no
        // trace.
        if (content == null || content.equals("")) {
            return;
        }
        LogUtil.d("********Request FAILED******** event[" + mWhat + "]" + content);
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        LogUtil.d("========Request SUCCESS======== event[" + mWhat + "]" + response);
    }
}
