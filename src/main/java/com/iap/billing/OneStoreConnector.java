/*
 * Binds to an external store service, registers a result callback with it and launches that
 * service's permission activity, reporting to a ConnectionListener. connect arms a 10-second
 * timeout on the main looper and then binds. When the binding completes, the timeout is cancelled,
 * the binder is wrapped, the callback is registered and the permission screen is started. The
 * timeout, a lost connection and a RemoteException during registration all reach the listener's
 * onDisconnected. disconnect unbinds and clears every field, so the instance cannot be reused.
 */
package com.iap.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.valralio.ipc.iap.ResultIap;
import com.valralio.ipc.iap.SavingCallbackRequestBinder;

class OneStoreConnector {
    private ServiceConnectionImpl connection;
    private Context context;
    private ResultIap callback;
    private SavingCallbackRequestBinder service;
    private ConnectionListener listener;
    private TimeoutHandler timeoutHandler;
    /**
     * Both notify methods check listener for null because release clears it, so events that arrive
     * after disconnect are dropped.
     */
    private void notifyConnected() {
        if (this.listener != null) {
            this.listener.onConnected();
        }
    }
    private void notifyFailed() {
        if (this.listener != null) {
            this.listener.onDisconnected();
        }
    }
    /**
     * Drops every reference, including the context. Any later connect or disconnect on this
     * instance then fails with NullPointerException.
     */
    private void release() {
        this.context = null;
        this.listener = null;
        this.timeoutHandler = null;
        this.connection = null;
        this.service = null;
        this.callback = null;
    }
    private void registerCallback() {
        try {
            // Registration runs first. If it throws RemoteException, the permission activity is
            // never started and the listener is told of the failure.
            this.service.onSaved(this.callback);
            this.startPermissionActivity();
        } catch (RemoteException e) {
            e.printStackTrace();
            this.notifyFailed();
        }
    }
    private void startPermissionActivity() {
        Intent intent = new Intent();
        intent.setPackage("com.skt.skaf.OA00018282");
        intent.setAction("com.valralio.service.ACTION_PERMISSION_REQUEST_FOR_IAP");
        intent.putExtra("requester", "InApp");
        // Starting an activity from a non-Activity context, such as an Application or Service,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(this.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
    }

    public OneStoreConnector(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        this.timeoutHandler = new TimeoutHandler(this.context);
        this.connection = new ServiceConnectionImpl();
        this.callback = new PaymentCallbackStub();
    }
    public void connect() {
        // The timeout is armed before binding, so a service that never answers still ends in
        // onDisconnected after 10 seconds. A binding that completes first cancels it.
        this.timeoutHandler.scheduleTimeout(10);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.valralio.ipc.iap.SavingCallbackService"));
        intent.setAction("com.valralio.ipc.iap.SavingCallbackService.ACTION");
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }
    public void disconnect() {
        this.context.unbindService(this.connection);
        this.release();
    }
    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }
    private class PaymentCallbackStub extends ResultIap.ResultIapStub {
        @Override
        public void onFailure(String data) throws RemoteException {
            OneStoreConnector.this.notifyConnected();
        }

        @Override
        public void onResult(String data, int errCode, String errMsg) throws RemoteException {
            OneStoreConnector.this.notifyFailed();
        }
    }
    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            OneStoreConnector.this.timeoutHandler.cancelTimeout();
            // asInterface wraps the raw binder in the interface used for the onSaved call.
            OneStoreConnector.this.service = SavingCallbackRequestBinder.SavingCallbackStub.asInterface(binder);
            OneStoreConnector.this.registerCallback();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            OneStoreConnector.this.notifyFailed();
        }
    }
    private class TimeoutHandler extends Handler {
        protected TimeoutHandler(Context context) {
            super(context.getMainLooper());
        }
        public void cancelTimeout() {
            this.removeMessages(0);
        }
        /**
         * Non-positive values schedule nothing. A value of 10 becomes a 10,000 ms delay for
         * message 0.
         */
        public void scheduleTimeout(int seconds) {
            if (seconds > 0) {
                this.sendEmptyMessageDelayed(0, seconds * 1000);
            }

        }
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Only message 0, the timeout, is handled, and it reports failure the same way a
            // dropped connection does.
            switch(message.what) {
                case 0:
                    OneStoreConnector.this.notifyFailed();
            }

        }
    }
}
