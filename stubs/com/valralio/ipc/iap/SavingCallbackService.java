package com.valralio.ipc.iap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the ONE store app's callback service (a billing host, not rebuilt): keeps the
 * callback that PermissionActivity answers.
 */
public class SavingCallbackService extends Service {
    static ResultIap saved;

    private final SavingCallbackRequestBinder.SavingCallbackStub binder = new SavingCallbackRequestBinder.SavingCallbackStub() {
        @Override
        public void onSaved(ResultIap callback) {
            saved = callback;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
