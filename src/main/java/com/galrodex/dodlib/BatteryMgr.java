/*
 * Tracks battery charge as a percentage by listening for battery-change broadcasts between Create
 * and Destroy, caching the latest value for GetBatteryLevel.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMgr extends DodLibBaseMgr
{
    private Activity mActivity;

    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Holds 0 until the first broadcast arrives, and -1 after a broadcast without a usable level
     * or scale.
     */
    private int mBatteryLevel = 0;

    private void SetBatteryLevel(int level)
    {
        mBatteryLevel = level;
    }

    @Override
    public boolean Create(Activity act)
    {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int moreLevel = -1;
                // Converts to a percentage only when both extras are present; for example level 45
                // on scale 50 gives 90.
                if (level >= 0 && scale > 0)
                {
                    moreLevel = ( level * 100 ) / scale;
                }
                SetBatteryLevel(moreLevel);
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        act.registerReceiver(mBroadcastReceiver, intentFilter);

        mActivity = act;
        return true;
    }

    @Override
    public void Destroy()
    {
        // Unregisters only after Create, and clears both fields so a repeated Destroy does
        // nothing.
        if (mActivity != null && mBroadcastReceiver != null)
        {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            mActivity = null;
        }
    }

    public int GetBatteryLevel()
    {
        return mBatteryLevel;
    }
}
