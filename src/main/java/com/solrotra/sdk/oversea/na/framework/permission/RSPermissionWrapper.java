/*
 * Pairs a permission name with whether it is necessary, for the permission dialogs to list; both
 * values are fixed at construction.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

public class RSPermissionWrapper {

    private final String permission;

    /**
     * A necessary permission is asked for again when denied; an optional one is dropped.
     */
    private final boolean necessary;

    public RSPermissionWrapper(String permission, boolean necessary) {
        this.permission = permission;
        this.necessary = necessary;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isNecessary() {
        return necessary;
    }
}
