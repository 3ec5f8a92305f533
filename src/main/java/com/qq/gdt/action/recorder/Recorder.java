/*
 * handler is static and null until start, so record and poll called earlier do nothing; after
 * start all work runs in order on one HandlerThread.
 */
package com.qq.gdt.action.recorder;

import android.os.Handler;
import android.os.HandlerThread;

import com.qq.gdt.action.buffer.BufferRecord;
import com.qq.gdt.action.recorder.model.EventItem;

/**
 * Runs the RecorderHandler on its own thread and hands it records and upload requests.
 */
public class Recorder {

    static Handler handler;

    public static synchronized void start() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("GDTActionRecorder");
            // The thread must be started before getLooper, which waits until the looper exists.
            thread.start();
            handler = new RecorderHandler(thread.getLooper());
        }
    }

    /**
     * Stores an action (message 2) or an event (message 3) on the worker.
     */
    public static synchronized void record(BufferRecord record) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(record instanceof EventItem ? 3 : 2, record));
        }
    }

    /**
     * Uploads the stored actions (message 4) and events (message 5).
     */
    public static synchronized void poll() {
        if (handler != null) {
            // Queued in this order, so the actions upload is handled before the events one.
            handler.sendEmptyMessage(4);
            handler.sendEmptyMessage(5);
        }
    }
}
