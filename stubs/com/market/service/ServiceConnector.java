package com.market.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.market.config.ServiceConfig;
import com.market.service.binding.BindCallback;
import com.market.service.exception.ServiceConnectionException;
import com.valralio.ipc.common.RequestInfo;
import com.valralio.ipc.iap.RequestBinder;

/**
 * Stand-in for the ONE store client library's connector (not served): binds the store's in-app
 * payment service, asks it for the caller's config and reports through a BindCallback. A refused
 * bind is onNotAllowed, no binder within 10 s onTimeout, a lost service onDisconnected, and no
 * config (the store has not granted in-app payment) onPermissionRequired.
 */
public class ServiceConnector {
    private static final String STORE_PACKAGE = "com.skt.skaf.OA00018282";
    private static final String SERVICE_CLASS = "com.valralio.ipc.iap.IapService";

    private final boolean debug;
    private final Context context;
    private final String tag;
    private final RequestInfo requestInfo;
    private final Handler handler;
    private BindCallback callback;
    private boolean bound;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            release();
            callback.onTimeout();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A service that hands out no binder has not answered; the timeout stands.
            if (binder == null) {
                return;
            }
            handler.removeCallbacks(timeout);
            RequestBinder service = RequestBinder.RequestBinderStub.asInterface(binder);
            try {
                String info = service.getInfo(requestInfo.getPackageName());
                if (info == null) {
                    release();
                    callback.onPermissionRequired();
                } else {
                    callback.onConnected(service, new ServiceConfig(info));
                }
            } catch (RemoteException e) {
                release();
                callback.onDisconnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            release();
            callback.onDisconnected();
        }
    };

    public ServiceConnector(boolean debug, Context context, String tag, RequestInfo requestInfo) {
        this.debug = debug;
        this.context = context;
        this.tag = tag;
        this.requestInfo = requestInfo;
        this.handler = new Handler(context.getMainLooper());
    }

    private static Intent serviceIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(STORE_PACKAGE, SERVICE_CLASS));
        intent.setAction(SERVICE_CLASS + ".ACTION");
        return intent;
    }

    public void connect(BindCallback callback) throws ServiceConnectionException {
        release();
        this.callback = callback;
        if (debug) {
            Log.d(tag, "binding " + SERVICE_CLASS + " for " + requestInfo.getType());
        }
        try {
            bound = context.bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            throw new ServiceConnectionException(e);
        }
        if (!bound) {
            callback.onNotAllowed();
            return;
        }
        handler.postDelayed(timeout, 10000);
    }

    /**
     * The store's payment service is there to bind.
     */
    public boolean isAvailable(Context context) {
        return context.getPackageManager().resolveService(serviceIntent(), 0) != null;
    }

    public void release() {
        handler.removeCallbacks(timeout);
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }
}
