/*
 * Keeps one process-wide instance tied to the application context. When asked, it requests a
 * single location fix from the best enabled provider. The fix arrives on the main looper and is
 * only logged; nothing is stored or returned. When neither location permission is held, or no
 * provider is enabled, the call returns without requesting anything.
 */
package com.solsario.tracking.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位：应用有定位权限时请求一次位置更新
 */
public class LocationUtil {

    private static LocationUtil sInstance;

    private Context mContext;

    private LocationUtil(Context context) {
        // The instance keeps the application context rather than the one passed in, so it does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads calling for the first time cannot build two instances.
     * Later calls ignore their context argument.
     */
    public static synchronized LocationUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtil(context);
        }
        return sInstance;
    }

    /**
     * 没有定位权限或没有可用的定位源时什么也不做
     */
    public void requestUpdateLocationOnce() {
        boolean fine = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            LogUtil.d("no location permission, location not requested");
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Criteria criteria = new Criteria();
        // Fine accuracy is asked for only when that permission is held. getBestProvider with
        // enabledOnly true then picks among enabled providers, and returns null if none qualifies.
        criteria.setAccuracy(fine ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            LogUtil.d("no location provider enabled");
            return;
        }
        // requestSingleUpdate throws SecurityException when the needed permission is not granted.
        // That exception is logged with w, which prints even outside debug mode.
        try {
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LogUtil.d("location: " + location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            LogUtil.w("requestUpdateLocationOnce: " + e);
        }
    }
}
