/*
 * Hosts a Unity player as the whole content of a full-screen activity and relays Android events to
 * it. Lifecycle callbacks pass the event on to the UnityPlayer, to PlatformInterface or to both,
 * and DodLib is told at creation, at destruction and on permission results. Touch, generic motion
 * and key events are injected into the player, except the volume keys, which onKeyDown handles
 * itself. onCreate must run before the other callbacks, because they use mUnityPlayer without a
 * null check; only UnitySendMessage checks it.
 */
package com.galrodex.unityplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.galrodex.dodlib.DodLib;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utilities.DodBaseContext;
import com.galrodex.utilities.IUnityPlayer;
import com.unity3d.player.UnityPlayer;

public class DodUnityPlayerActivity extends Activity implements IUnityPlayer {

    /**
     * Null until onCreate builds the player view, then kept for the life of the activity.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Built together with the activity, so GetDodLib never returns null, but DodLib is only set up
     * by Create inside onCreate.
     */
    protected DodLib mDodLib = new DodLib();

    /**
     * Asks for immersive sticky full-screen mode with the navigation and status bars hidden. The
     * layout is sized as though the bars were absent, so the view does not shift when they hide.
     * Below API 19 it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void HideNaviBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public DodLib GetDodLib() {
        return mDodLib;
    }

    public Activity GetGameActivity() {
        return this;
    }

    /**
     * Messages are dropped until onCreate has created the player. The send goes through Unity's
     * static method, not through this instance.
     */
    public void UnitySendMessage(String object, String method, String message) {
        if (this.mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage(object, method, message);
        }
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // PlatformInterface gets the base context here, before onCreate runs.
        PlatformInterface.attachBaseContext(newBase);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE goes straight to Unity. Every other action takes the normal
        // dispatch, which is how key presses reach onKeyDown and onKeyUp.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? this.mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformInterface.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // The default back handling finishes the activity before PlatformInterface is told.
        super.onBackPressed();
        PlatformInterface.onBackPressed();

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
        PlatformInterface.onConfigurationChanged(newConfig);
    }


    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set below, so this
        // call stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // PlatformInterface and DodLib are set up before the player exists. DodLib gets its
        // directory from DodBaseContext.GetDataDir, which is null unless a player has already been
        // registered with DodBaseContext.SetUnityPlayer.
        PlatformInterface.init(this, "", savedInstanceState);
        mDodLib.Create(this, DodBaseContext.GetDataDir());
        this.mUnityPlayer = new UnityPlayer(this);
        this.setContentView(mUnityPlayer);
        this.mUnityPlayer.requestFocus();
    }

    protected void onDestroy() {
        Log.e("Unity", "activity on destroy " + DodLib.isFinish);

        // The platform and DodLib shut down before the player does. killProcess ends the whole
        // process last, so every cleanup step must stay above it.
        PlatformInterface.onDestroy();
        mDodLib.Destroy();

        super.onDestroy();
        this.mUnityPlayer.destroy();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * The volume keys adjust volume here and are never passed to Unity. Each press moves both the
     * voice-call stream (no flags) and the music stream (showing the volume UI with a sound).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                isKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager audioManager2 = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager2.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
                audioManager2.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                isKeyHandled = true;
                break;
            default:
                // Any other key goes to the player, and the player's answer decides whether the
                // key counts as handled.
                isKeyHandled = this.mUnityPlayer.injectEvent(event);
        }
        return isKeyHandled;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent, so later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        PlatformInterface.onNewIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        Log.e("Unity", "on pause is finish " + DodLib.isFinish);
        // When DodLib.isFinish is set, the player is left unpaused and only PlatformInterface is
        // paused.
        if (!DodLib.isFinish)
            this.mUnityPlayer.pause();
        PlatformInterface.onPause();
    }

    /**
     * DodLib sees the result before PlatformInterface.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mDodLib.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onRestart() {
        super.onRestart();
        PlatformInterface.onRestart();
    }

    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
        PlatformInterface.onResume();
    }

    protected void onStart() {
        super.onStart();
        this.mUnityPlayer.start();
        PlatformInterface.onStart();
    }

    protected void onStop() {
        super.onStop();
        this.mUnityPlayer.stop();
        PlatformInterface.onStop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL becomes a low-memory notice to the player; other
        // levels stop at super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus) {
            HideNaviBar();
        }
    }
}
