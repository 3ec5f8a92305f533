/*
 * Requests one or several runtime permissions through the XXPermissions library and ignores the
 * granted result. When the library reports a denial with quick set, the user is sent to the app's
 * permission settings screen. Any exception from building or sending the request is printed and
 * swallowed.
 */
package com.galrodex.utils;

import android.app.Activity;

import com.galrodex.permissions.OnPermission;
import com.galrodex.permissions.XXPermissions;

import java.util.List;

public class XXPermissionHelper {
    public static void RequestPermission(final Activity activity, String permission) {
        try {
            XXPermissions.with(activity)
                    .permission(permission)
                    .request(new OnPermission() {
                        // Nothing is done when permissions are granted, so callers learn the
                        // result only by checking again later.
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                XXPermissions.gotoPermissionSettings(activity);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the single-permission version, with every permission in the array requested
     * together.
     */
    public static void RequestPermission(final Activity activity, String[] permission) {
        try {
            XXPermissions.with(activity)
                    .permission(permission)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                XXPermissions.gotoPermissionSettings(activity);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
