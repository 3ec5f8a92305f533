/*
 * A process-wide singleton created eagerly; GDTAction.init fills it, and its getters return null
 * until then.
 */
package com.qq.gdt.action;

import android.content.Context;

/**
 * Holds the application context and the action set ID given to GDTAction.init.
 */
public class ActionManager {

    private static final ActionManager instance = new ActionManager();

    /**
     * Volatile so other threads, such as the recorder's, see values set on the init thread.
     */
    private volatile Context context;

    private volatile String actionSetId;

    public static ActionManager getInstance() {
        return instance;
    }

    void init(Context context, String actionSetId) {
        // Prefers the application context so no activity is held, falling back to the given one
        // when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.actionSetId = actionSetId;
    }

    public Context getContext() {
        return context;
    }

    public String getActionSetId() {
        return actionSetId;
    }
}
