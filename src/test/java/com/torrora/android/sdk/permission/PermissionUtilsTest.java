/*
 * Checks how PermissionUtils reports to a PermissionHost. A request whose permissions are all held
 * is reported granted at once. A request with missing permissions asks the activity only for
 * those. A result is reported denied if any entry in it is refused. The host's callbacks append to
 * one list, so the final assertion checks both which outcome each code got and the order they came
 * in.
 */
package com.torrora.android.sdk.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * Built through setup(), so the activity is fully started. The host hands it to
     * PermissionUtils, so grant checks and requests go through its Robolectric shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> outcomes = new ArrayList<>();

    private final PermissionHost host = new PermissionHost() {
        public Object target() { return activity; }
        public void onGranted(int requestCode) { outcomes.add("granted " + requestCode); }
        public void onDenied(int requestCode) { outcomes.add("denied " + requestCode); }
    };

    @Test
    public void grantedAtOnceMissingOnesRequestedAndAnyRefusalDenies() {
        // Only CAMERA is granted on the shadow, so RECORD_AUDIO stays missing for request 2.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);

        // Nothing is missing here, so "granted 1" is recorded with no system request; the last
        // request read below carries code 2.
        PermissionUtils.requestPermissions(host, 1, Manifest.permission.CAMERA);
        PermissionUtils.requestPermissions(host, 2, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The already-held CAMERA is left out of the request, so the shadow's last request holds
        // RECORD_AUDIO alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // One GRANTED and one DENIED entry are enough to record "denied 2".
        PermissionUtils.onRequestPermissionsResult(host, 2, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Code 3 was never requested, yet it is reported granted: the outcome is decided from the
        // arrays passed in, not from an earlier request.
        PermissionUtils.onRequestPermissionsResult(host, 3, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted 1", "denied 2", "granted 3"), outcomes);
    }
}
