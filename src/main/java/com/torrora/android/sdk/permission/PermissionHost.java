package com.torrora.android.sdk.permission;

/**
 * The caller of PermissionUtils: target() is the Activity or support Fragment that asks, and the
 * outcome of a request comes back through onGranted or onDenied with its request code.
 */
public interface PermissionHost {
    /**
     * Typed Object because an Activity and a support Fragment share no narrower supertype.
     */
    Object target();

    void onGranted(int requestCode);

    void onDenied(int requestCode);
}
