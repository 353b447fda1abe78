package com.beldano.sdk.util.permissions;

import java.util.List;

/**
 * Answer to a permission request.
 */
public interface OnPermission {

    /**
     * @param granted the permissions granted
     * @param isAll   true when every requested permission was granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param denied the permissions refused
     * @param quick   true when the system refused without asking (the player chose "don't ask again")
     */
    void noPermission(List<String> denied, boolean quick);
}
