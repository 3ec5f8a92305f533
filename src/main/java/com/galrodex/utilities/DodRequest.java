/*
 * Runs an HTTP call on the DodSdkEngine background thread while a progress dialog is shown on the
 * game activity. request shows the dialog, queues the connection with DodSdkEngine.post, and
 * reports to the callback from that background thread. Every outcome hides the dialog before the
 * callback runs. request throws if DodSdkEngine.start has not set up the handler.
 */
package com.galrodex.utilities;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.galrodex.utils.DodSdkEngine;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONObject;

public class DodRequest {
    /**
     * Read and written only inside tasks run on the UI thread.
     */
    private static DodProgressDialog mProgressDialog = null;

    private static void hideProgressDialog() {
        Activity currAct = DodBaseContext.GetGameActivity();
        // With no registered activity nothing is queued, so a dialog that is already showing stays
        // up.
        if (currAct != null) {
            currAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Failure codes passed to onFail: "-1" for an empty response, "-2" for a malformed URL, "-3"
     * for an I/O error, "-4" for any other exception.
     */
    public static void request(final String url, final List<Pair<String, String>> listParams, final int timeoutSec, final RequestCallback callback) {
        showProgressDialog();
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                String strResult = "";
                try {
                    strResult = DodHttpConnection.connect(url, listParams, timeoutSec);
                    if (TextUtils.isEmpty(strResult)) {
                        hideProgressDialog();
                        callback.onFail("-1");
                        return;
                    }
                } catch (MalformedURLException e1) {
                    hideProgressDialog();
                    e1.printStackTrace();
                    callback.onFail("-2");
                    return;
                } catch (IOException e2) {
                    hideProgressDialog();
                    e2.printStackTrace();
                    callback.onFail("-3");
                    return;
                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    callback.onFail("-4");
                    return;
                }
                hideProgressDialog();
                try {
                    // A body that does not parse as a JSON object goes to onFail with the parser's
                    // message instead of a numeric code.
                    callback.onSuccess(new JSONObject(strResult));
                } catch (Exception e2) {
                    e2.printStackTrace();
                    callback.onFail(e2.getMessage());
                }
            }
        });
    }

    public static void request(final String url, final List<Pair<String, String>> listParams, RequestCallback callback) {
        // Uses a default timeout of 8 seconds.
        request(url, listParams, 8, callback);
    }

    private static void showProgressDialog() {
        // The old dialog is dismissed first. Both tasks go into the UI thread queue in order, so
        // the dismissal runs before the field is replaced.
        hideProgressDialog();
        final Activity currAct = DodBaseContext.GetGameActivity();
        if (currAct == null) {
            Log.e("Unity", "SDK showProgressDialog faield, no game activity found ");
        } else {
            currAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog = null;
                    try {
                        mProgressDialog = new DodProgressDialog(currAct);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        // If the dialog can't be built or shown, the error is printed and the
                        // request carries on without it.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
