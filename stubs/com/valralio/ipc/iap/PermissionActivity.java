package com.valralio.ipc.iap;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for the ONE store app's permission screen (a billing host, not rebuilt): allows in-app
 * payment and tells the saved callback so (onFailure carries a normal answer).
 */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IapService.store(this).edit().putBoolean("allowed", true).commit();
        try {
            if (SavingCallbackService.saved != null) {
                SavingCallbackService.saved.onFailure("allowed");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }
}
