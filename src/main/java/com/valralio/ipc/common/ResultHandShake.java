/*
 * Carries three one-way callbacks across processes: handShake, setResult with one string, and
 * close. A caller passes an IBinder to asInterface, which returns either the implementation in its
 * own process or a proxy. The proxy writes the interface token and any argument into a Parcel and
 * sends it under a numbered transaction. The stub's onTransact checks that token, reads the
 * argument in the same order and calls the matching abstract method on the subclass. Every proxy
 * call is sent one-way, so none of them waits for a reply.
 */
package com.valralio.ipc.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultHandShake extends IInterface {

    void handShake() throws RemoteException;
    void setResult(String result) throws RemoteException;
    void close() throws RemoteException;

    public static abstract class ResultHandShakeStub extends Binder implements ResultHandShake {
        /**
         * Written first into each request and checked on receipt; it also keys attachInterface and
         * queryLocalInterface, so both processes must use this exact string.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.common.ResultHandShake";
        /**
         * Proxy and stub share these codes, so renumbering one side alone would make onTransact
         * run the wrong method.
         */
        static final int TRANSACTION_close = 3;
        static final int TRANSACTION_handShake = 2;
        static final int TRANSACTION_setResult = 1;

        private static class ResultHandShakeProxy implements ResultHandShake {

            private IBinder remote;

            ResultHandShakeProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void setResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(result);
                    // FLAG_ONEWAY makes transact return once the request is queued, with no reply
                    // parcel, so an exception thrown by the remote setResult never reaches this
                    // caller.
                    remote.transact(TRANSACTION_setResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void handShake() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_handShake, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public ResultHandShakeStub() {
            // Registering this object under the descriptor lets asInterface in the same process
            // return this object itself, so calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultHandShake asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it is wrapped in a proxy
            // that marshals each call.
            if (localInterface == null || !(localInterface instanceof ResultHandShake)) {
                return new ResultHandShakeProxy(binder);
            }
            return (ResultHandShake) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setResult:
                    // enforceInterface throws SecurityException if the token does not match,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    setResult(data.readString());
                    return true;
                case TRANSACTION_handShake:
                    data.enforceInterface(DESCRIPTOR);
                    handShake();
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    return true;
                // Answers the framework's descriptor query; this is the only case that writes to
                // reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code goes to Binder's default handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
