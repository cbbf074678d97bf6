/*
 * Carries a client's requests to a service through two one-way calls and two synchronous ones. The
 * one-way calls send an action, a callback binder and a service name, plus either an optional
 * RequestInfo or an attr string. getInfo returns a string, and getIntent returns an optional
 * Intent. A callback crosses as a binder: the proxy writes callback.asBinder(), and the stub
 * rebuilds a ResultHandShake or ResultIap through that type's asInterface, so results come back
 * over those interfaces. For each transaction the proxy's write order must match the stub's read
 * order field for field.
 */
package com.valralio.ipc.iap;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.valralio.ipc.common.RequestInfo;
import com.valralio.ipc.common.ResultHandShake;
import com.valralio.ipc.common.ResultHandShake.ResultHandShakeStub;
import com.valralio.ipc.iap.ResultIap.ResultIapStub;

public interface RequestBinder extends IInterface {
    void sendRequest(String action, ResultHandShake callback, String serviceName, RequestInfo requestInfo) throws RemoteException;
    String getInfo(String packageName) throws RemoteException;
    Intent getIntent(String packageName, ResultIap callback, String value) throws RemoteException;
    void sendCallbackRequest(String action, ResultIap callback, String serviceName, String attr) throws RemoteException;

    public static abstract class RequestBinderStub extends Binder implements RequestBinder {
        /**
         * Left package-private, so the proxy reaches it through the qualified stub name.
         */
        static final String DESCRIPTOR = "com.valralio.ipc.iap.RequestBinder";

        /**
         * Each code must be the same on the proxy and stub sides, or a request is unpacked as a
         * different method's arguments.
         */
        static final int TRANSACTION_getIntent = 3;
        static final int TRANSACTION_getInfo = 2;
        static final int TRANSACTION_sendCallbackRequest = 4;
        static final int TRANSACTION_sendRequest = 1;

        private static class RequestBinderProxy implements RequestBinder {
            private IBinder remote;

            RequestBinderProxy(IBinder binder) {
                remote = binder;
            }

            public String getInfo(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                // getInfo is synchronous: it needs a reply parcel, and flags 0 makes transact
                // block until the remote onTransact has filled it.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RequestBinder.RequestBinderStub.DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(RequestBinderStub.TRANSACTION_getInfo, data, reply, 0);
                    // Consumes the marker written by writeNoException and rethrows any exception
                    // the remote side recorded instead; without it, readString would read the
                    // marker rather than the string.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            public Intent getIntent(String packageName, ResultIap callback, String value) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RequestBinder.RequestBinderStub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback writes a null binder; the stub's readStrongBinder then
                    // yields null, and asInterface returns null, so the implementation receives a
                    // null callback.
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    data.writeString(value);
                    remote.transact(RequestBinderStub.TRANSACTION_getIntent, data, reply, 0);
                    reply.readException();
                    // The stub writes 0 when its getIntent returned null, so this returns null
                    // without reading further; a 1 means the Intent's fields follow, and CREATOR
                    // rebuilds them.
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void sendCallbackRequest(String action, ResultIap callback, String serviceName, String attr) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RequestBinder.RequestBinderStub.DESCRIPTOR);
                    data.writeString(action);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    data.writeString(serviceName);
                    data.writeString(attr);
                    // Sent one-way, so the call returns without waiting for the service and has no
                    // result.
                    remote.transact(RequestBinderStub.TRANSACTION_sendCallbackRequest, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void sendRequest(String action, ResultHandShake callback, String serviceName, RequestInfo requestInfo) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RequestBinder.RequestBinderStub.DESCRIPTOR);
                    data.writeString(action);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    data.writeString(serviceName);
                    // A presence flag precedes the object: with requestInfo null the parcel holds
                    // action, binder, serviceName, 0, and the stub reads 0 and passes null.
                    if (requestInfo != null) {
                        data.writeInt(1);
                        requestInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(RequestBinderStub.TRANSACTION_sendRequest, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public static RequestBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof RequestBinder)) {
                return new RequestBinderProxy(binder);
            }
            return (RequestBinder) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String action = data.readString();
                    // In another process this yields a ResultHandShakeProxy, so calls on it send
                    // one-way transactions back to the client's stub.
                    ResultHandShake callback = ResultHandShakeStub.asInterface(data.readStrongBinder());
                    String serviceName = data.readString();
                    // Mirrors the proxy's presence flag; RequestInfo fields are read only when it
                    // is nonzero.
                    RequestInfo requestInfo = data.readInt() != 0 ? RequestInfo.CREATOR.createFromParcel(data) : null;
                    // This is a one-way call, so nothing is written to reply.
                    sendRequest(action, callback, serviceName, requestInfo);
                    return true;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String info = getInfo(data.readString());
                    // The no-exception marker must precede the value, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                }
                case TRANSACTION_getIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    ResultIap callback = ResultIapStub.asInterface(data.readStrongBinder());
                    String value = data.readString();
                    Intent intent = getIntent(packageName, callback, value);
                    reply.writeNoException();
                    if (intent != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Intent as a return value, after
                        // the 1 flag the proxy tests.
                        intent.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendCallbackRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String action = data.readString();
                    ResultIap callback = ResultIapStub.asInterface(data.readStrongBinder());
                    String serviceName = data.readString();
                    String attr = data.readString();
                    sendCallbackRequest(action, callback, serviceName, attr);
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query for this interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
