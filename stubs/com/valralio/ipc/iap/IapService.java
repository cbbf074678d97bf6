package com.valralio.ipc.iap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.valralio.ipc.common.RequestInfo;
import com.valralio.ipc.common.ResultHandShake;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ONE store app's in-app payment service (a billing host, not rebuilt). It gives
 * its config (a key) only once in-app payment was allowed on PermissionActivity, and hands out
 * PaymentActivity with a ticket that holds the caller's callback. Purchases are unpaid unless a
 * test calls payNext.
 */
public class IapService extends Service {
    static final String STORE_PACKAGE = "com.skt.skaf.OA00018282";
    static final String KEY = UUID.randomUUID().toString();
    static final Map<String, ResultIap> tickets = new ConcurrentHashMap<>();

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("onestore_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * A test's own call: the next purchase is paid.
     */
    public static void payNext(Context context) {
        store(context).edit().putBoolean("pay_next", true).commit();
    }

    private final RequestBinder.RequestBinderStub binder = new RequestBinder.RequestBinderStub() {
        @Override
        public String getInfo(String packageName) {
            return store(IapService.this).getBoolean("allowed", false) ? KEY : null;
        }

        @Override
        public Intent getIntent(String packageName, ResultIap callback, String value) {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, callback);
            return new Intent(value).setClassName(STORE_PACKAGE, PaymentActivity.class.getName()).putExtra("ticket", ticket);
        }

        // The SDK sends neither of these.
        @Override
        public void sendRequest(String action, ResultHandShake callback, String serviceName, RequestInfo requestInfo) {
        }

        @Override
        public void sendCallbackRequest(String action, ResultIap callback, String serviceName, String attr) {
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
