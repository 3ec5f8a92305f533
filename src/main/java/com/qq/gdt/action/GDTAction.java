/*
 * init stores the context in ActionManager, makes the session ID and starts the recorder;
 * logAction wraps type, params and session ID in an ActionItem and passes it to the recorder.
 */
package com.qq.gdt.action;

import android.content.Context;

import com.qq.gdt.action.recorder.Recorder;
import com.qq.gdt.action.recorder.model.ActionItem;
import com.qq.gdt.action.util.Logger;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Entry point of GDT action reporting. init must run first; actions logged before it are dropped.
 * Each action is stored by the recorder and uploaded on a later poll.
 */
public class GDTAction {

    private static final String TAG = "GDTAction";

    private static String sessionId;

    public static synchronized void init(Context context, String actionSetId, String secretKey) {
        // The report carries the action set ID only; the secret key is not sent.
        ActionManager.getInstance().init(context, actionSetId);
        // One session ID per process: a second init keeps the first.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        Recorder.start();
        Logger.d(TAG, "init actionSetId=%s", actionSetId);
    }

    public static void logAction(String actionType) {
        // Passes null params, so the stored action has no params key.
        logAction(actionType, null);
    }

    /**
     * Synchronized with init, so an action sees either no session and is dropped, or the full
     * setup.
     */
    public static synchronized void logAction(String actionType, JSONObject params) {
        if (sessionId == null) {
            Logger.d(TAG, "logAction %s before init, dropped", actionType);
            return;
        }
        Recorder.record(new ActionItem(actionType, params, sessionId));
    }
}
