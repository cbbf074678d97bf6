/*
 * Carries results back over two one-way calls: onResult with an action, an integer code and a
 * string value, and onFailure with an error message. The RequestBinder stub rebuilds one of these
 * from a received binder, through asInterface, before passing it to getIntent or
 * sendCallbackRequest. Each proxy call writes the token and arguments and then transacts without
 * waiting. The receiving stub reads them back in the same order and calls the subclass.
 */
package com.valralio.ipc.iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultIap extends IInterface {
    void onFailure(String errMsg) throws RemoteException;
    void onResult(String action, int retCode, String value) throws RemoteException;

    public static abstract class ResultIapStub extends Binder implements ResultIap {
        /**
         * Must match on both sides, since enforceInterface compares it against the token each
         * proxy call writes.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.ResultIap";
        static final int TRANSACTION_onFailure = 2;
        /**
         * Shared by proxy and stub, so a change here moves both sides together.
         */
        static final int TRANSACTION_onResult = 1;

        private static class ResultIapProxy implements ResultIap {

            private IBinder remote;

            ResultIapProxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onFailure(String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(errMsg);
                    // One-way, so a failure inside the remote onFailure is not reported back to
                    // this caller.
                    remote.transact(TRANSACTION_onFailure, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onResult(String action, int retCode, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeInt(retCode);
                    data.writeString(value);
                    // The order string, int, string must match the stub, which reads the same
                    // three values in that order.
                    remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public ResultIapStub() {
            // Lets asInterface in this process return this object directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultIap asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A null binder returns null above; a remote one is wrapped in a marshalling proxy.
            if (localInterface == null || !(localInterface instanceof ResultIap)) {
                return new ResultIapProxy(binder);
            }
            return (ResultIap) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the reads run string, int,
                    // string, in the order onResult's proxy wrote them.
                    onResult(data.readString(), data.readInt(), data.readString());
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readString());
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
