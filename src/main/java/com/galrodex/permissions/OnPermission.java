package com.galrodex.permissions;

import java.util.List;

/**
 * Answer to an XXPermissions request.
 */
public interface OnPermission
{
    /**
     * The permissions held; all is true when every requested one is held.
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * The permissions refused; quick is true when the user said never to ask again for one of
     * them, so only the system settings can grant it now.
     */
    void noPermission(List<String> denied, boolean quick);
}
