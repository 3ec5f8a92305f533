/*
 * Runs queued tasks on a single background HandlerThread shared across the process. start creates
 * the thread and its Handler when they are missing and returns the Handler. post and postDelayed
 * then queue work on it, and they throw a RuntimeException if start has not run or destory has
 * cleared the Handler. The thread and handler are static, while the instance from getInstance
 * holds the count that limits retries in start.
 */
package com.galrodex.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Random;

public class DodSdkEngine {
    private static DodSdkEngine dodSdkEngine = null;
    private static HandlerThread handlerThread = null;
    private static Handler dodApiHandler = null;
    private static Random random = new Random();
    /**
     * A zero-length array used only as the lock for getInstance, post and postDelayed.
     */
    private static byte[] sync = new byte[0];
    /**
     * These counters only feed the debug log lines.
     */
    private static volatile long totalPosts = 0;
    private static volatile long totalDelayedPosts = 0;
    /**
     * Raised by each start call and set back to 0 when the task that start queued runs on the
     * thread.
     */
    private volatile int count = 0;

    public static Handler getDodApiHandler() {
        return dodApiHandler;
    }

    public static DodSdkEngine getInstance() {
        if (dodSdkEngine == null) {
            synchronized (sync) {
                DodLog.i(DodLog.TAG, "dodSdkEngine is null");
                dodSdkEngine = new DodSdkEngine();
            }
        }
        DodLog.i(DodLog.TAG, "dodSdkEngine is ok");
        return dodSdkEngine;
    }

    public static void post(Runnable runable) {
        synchronized (sync) {
            // The counter goes up even when the handler is missing and the call throws.
            DodLog.d(DodLog.TAG, "DodSdkEngine post was invoked totally:" + (totalPosts++));
            if (dodApiHandler != null) {
                dodApiHandler.post(runable);
            } else {
                throw new RuntimeException("dodApiHandler should not be null!");
            }
        }
    }

    public static void postDelayed(Runnable runable, long delayMillis) {
        synchronized (sync) {
            DodLog.d(DodLog.TAG, "DodSdkEngine postDelayed was invoked totally:" + (totalDelayedPosts++));
            if (dodApiHandler != null) {
                // the delay is scaled by two random factors in 1..10
                int radomNumb = random.nextInt(10) + 1;
                int radomNumb1 = random.nextInt(10) + 1;
                DodLog.d(DodLog.TAG, "radomNumb:" + radomNumb);
                DodLog.d(DodLog.TAG, "radomNumb:" + radomNumb1);
                // Example: delayMillis 100 with factors 3 and 7 waits 2100 ms. The wait ranges
                // from 1 to 100 times delayMillis.
                dodApiHandler.postDelayed(runable, radomNumb * radomNumb1 * delayMillis);
            } else {
                throw new RuntimeException("dodApiHandler should not be null!");
            }
        }
    }

    private DodSdkEngine() {
        DodLog.i(DodLog.TAG, "This is DodSdkEngine");
    }

    /**
     * Quitting the looper ends the thread and discards pending tasks. Both fields are cleared, so
     * the next start builds a new thread and handler.
     */
    public void destory() {
        try {
            if (dodApiHandler != null) {
                dodApiHandler.getLooper().quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            handlerThread = null;
            dodApiHandler = null;
        }
    }

    /**
     * Synchronized on the instance, not on sync, so it does not block post or postDelayed.
     */
    public synchronized Handler start() {
        count++;
        try {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
            }

            if (dodApiHandler == null) {
                dodApiHandler = new Handler(handlerThread.getLooper());
            }

            dodApiHandler.post(new Runnable() {
                @Override
                public void run() {
                    DodLog.i(DodLog.TAG, "count:->" + count);
                    count = 0;
                }
            });
        } catch (Exception e) {
            // On failure it tears down and calls start again recursively. It exits the process
            // once count exceeds 10 without a reset, checked before the next try.
            e.printStackTrace();
            destory();

            if (count > 10) {
                DodLog.i(DodLog.TAG, "DodSdkEngine is over!");
                count = 0;
                System.exit(0);
            }
            start();
        }

        return dodApiHandler;
    }
}
