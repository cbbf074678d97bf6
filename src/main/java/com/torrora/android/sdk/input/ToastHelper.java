package com.torrora.android.sdk.input;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short toast on the activity's UI thread, so forms may call it from any thread.
 */
public class ToastHelper {

    public static void show(final Activity activity, final String message) {
        // On the UI thread already, the toast shows at once; otherwise it is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
