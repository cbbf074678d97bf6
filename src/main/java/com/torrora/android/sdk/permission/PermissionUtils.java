/*
 * Runtime-permission helpers for a PermissionHost whose target is an Activity or a support
 * Fragment. requestPermissions finds which permissions are not yet granted and either calls
 * onGranted at once or asks the target to request the missing ones. onRequestPermissionsResult
 * turns the system's answer into a single onGranted or onDenied call with the same request code.
 */
package com.torrora.android.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Returns null for null or any other type. A Fragment that is not attached yields null from
     * getActivity.
     */
    public static Activity toActivity(Object o) {
        if (o != null) {
            if (o instanceof Fragment) {
                return ((Fragment) o).getActivity();
            }
            if (o instanceof Activity) {
                return (Activity) o;
            }
            return null;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    public static void requestPermissions(PermissionHost permissionHost, int requestCode, String... requestPermissions) {
        requestMissingPermissions(permissionHost, requestCode, requestPermissions);
    }

    /**
     * One denial is enough for onDenied: results {0, -1} give onDenied. An empty grantResults
     * array leaves the list empty, so onGranted is called.
     */
    public static void onRequestPermissionsResult(PermissionHost permissionHost, int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() <= 0) {
            permissionHost.onGranted(requestCode);
        } else {
            permissionHost.onDenied(requestCode);
        }
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestMissingPermissions(PermissionHost permissionHost, int requestCode, String... permissions) {
        if (isMarshmallow()) {
            // A Fragment target is checked against its host Activity.
            List<String> deniedPermissions = findDeniedPermissions(toActivity(permissionHost.target()), permissions);
            if (deniedPermissions.size() <= 0) {
                permissionHost.onGranted(requestCode);
            } else if (permissionHost.target() instanceof Activity) {
                ((Activity) permissionHost.target()).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else if (permissionHost.target() instanceof Fragment) {
                ((Fragment) permissionHost.target()).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else {
                // Reached only when a permission is missing and the target is neither an Activity
                // nor a Fragment.
                throw new IllegalArgumentException(permissionHost.target().getClass().getName() + " is not supported!");
            }
        } else {
            // Runtime permissions do not exist before API 23
            permissionHost.onGranted(requestCode);
        }
    }
}
