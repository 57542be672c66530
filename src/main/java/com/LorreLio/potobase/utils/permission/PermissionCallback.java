package com.LorreLio.potobase.utils.permission;

/**
 * One runtime permission and what to do once the user has answered for it.
 */
public abstract class PermissionCallback {

    private final String permission;

    public PermissionCallback(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    protected abstract void onGranted();

    protected abstract void onDenied();

    void dispatch(boolean granted) {
        if (granted) {
            onGranted();
        } else {
            onDenied();
        }
    }
}
