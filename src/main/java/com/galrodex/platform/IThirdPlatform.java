/*
 * Every channel SDK sits behind this interface; ThirdPlatformFactory returns the one built in and
 * callers use no other type for it, so a method added here must be implemented by every channel.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The channel platform PlatformInterface forwards to: login, pay, role messages and the activity's
 * lifecycle.
 */
public interface IThirdPlatform
{
    void initWithInstance(Activity context, Bundle bundle);

    void initThirdSdk();

    void attachBaseContext(Context context);

    int login();

    boolean quickLogin();

    void GameToPlatformLogout();

    boolean supportSwitchAccount();

    int exitGame();

    void doSdkPay(String productID, String productName, String serverurl, int count, float price, String extData);

    void DealMessage(int type, String param);

    String getChannelName();

    String getSdkCountryInfo();

    void preventIndulge();

    void reqSpringGameFBAct(int id, boolean type);

    void onResume();

    void onRestart();

    void onStart();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Same arguments as the activity callback: grantResults[i] answers permissions[i].
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
