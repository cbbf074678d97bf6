package com.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Package checks and install intents for the ONE store service (OSS) and the ONE store client
 * (OSC), which can install the service in place.
 */
final class StoreUtils {
    private static final String SERVICE_PACKAGE = "com.skt.skaf.OA00018282";
    private static final String CLIENT_PACKAGE = "com.skt.skaf.A000Z00040";

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the package exists matters, and a
            // missing one throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceInstalled(Context context) {
        return isInstalled(context, SERVICE_PACKAGE);
    }

    public static boolean canInstallService(Context context) {
        return isInstalled(context, CLIENT_PACKAGE);
    }

    /**
     * Opens the service's page in the store client.
     */
    public static void installService(Context context) {
        // setPackage lets only the store client open the link; without it startActivity throws, so
        // check canInstallService first.
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICE_PACKAGE)).setPackage(CLIENT_PACKAGE));
    }

    /**
     * Opens the service's page in whatever app shows it, without the store client.
     */
    public static void openDownloadPage(Context context) {
        startView(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICE_PACKAGE)));
    }

    private static void startView(Context context, Intent intent) {
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
