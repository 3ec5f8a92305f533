/*
 * Keeps process-wide static references to the registered Unity player, its activity and that
 * activity's application context. SetUnityPlayer fills all three from one IUnityPlayer, or clears
 * them when given null. Until a player is registered, every getter returns null and
 * UnitySendMessage does nothing.
 */
package com.galrodex.utilities;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class DodBaseContext {
    private static Activity mGameActivity = null;
    private static Context mApplicationContext = null;
    private static IUnityPlayer mUnityPlayer = null;

    public static Context GetApplicationContext() {
        return mApplicationContext;
    }

    public static String GetDataDir() {
        File file;
        String dataDir = null;
        // Null when no activity is registered or when getExternalFilesDir returns null because
        // external storage is unavailable.
        if (mGameActivity != null && (file = mGameActivity.getExternalFilesDir(null)) != null) {
            dataDir = file.getAbsolutePath();
        }
        return dataDir;
    }

    public static Activity GetGameActivity() {
        return mGameActivity;
    }

    public static void SetUnityPlayer(IUnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
        if (mUnityPlayer != null) {
            mGameActivity = mUnityPlayer.GetGameActivity();
            mApplicationContext = mGameActivity.getApplicationContext();
            return;
        }
        mGameActivity = null;
        mApplicationContext = null;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        if (mUnityPlayer != null) {
            mUnityPlayer.UnitySendMessage(object, method, message);
        }
    }
}
