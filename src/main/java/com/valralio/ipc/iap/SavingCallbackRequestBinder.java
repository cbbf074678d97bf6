/*
 * Sends one synchronous call, onSaved, which hands a ResultIap callback binder to the implementer.
 * Unlike ResultHandShake and ResultIap, the proxy transacts with flags 0 and a reply parcel. The
 * caller therefore blocks until the stub has run onSaved and written its marker. The stub turns
 * the binder back into a ResultIap through ResultIapStub.asInterface before calling onSaved.
 */
package com.valralio.ipc.iap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.valralio.ipc.iap.ResultIap.ResultIapStub;

public interface SavingCallbackRequestBinder extends IInterface {
    void onSaved(ResultIap callback) throws RemoteException;

    public static abstract class SavingCallbackStub extends Binder implements SavingCallbackRequestBinder {
        /**
         * The proxy's token and the stub's enforceInterface check both use this string.
         */
        private static final String DESCRIPTOR = "com.valralio.ipc.iap.SavingCallbackRequestBinder";
        static final int TRANSACTION_onSaved = 1;

        private static class SavingCallbackProxy implements SavingCallbackRequestBinder {
            private IBinder remote;

            SavingCallbackProxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onSaved(ResultIap callback) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder and arrives as a null ResultIap.
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    remote.transact(TRANSACTION_onSaved, data, reply, 0);
                    // Rethrows any exception recorded in the reply; otherwise it consumes the
                    // stub's no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static SavingCallbackRequestBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof SavingCallbackRequestBinder)) {
                return new SavingCallbackProxy(binder);
            }
            return (SavingCallbackRequestBinder) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onSaved) {
                data.enforceInterface(DESCRIPTOR);
                // In another process this gives a ResultIapProxy, whose calls go back one-way.
                ResultIap resultIap = ResultIapStub.asInterface(data.readStrongBinder());
                onSaved(resultIap);
                // Written after onSaved returns; the proxy's readException is waiting for this
                // marker.
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                // Every code other than onSaved and the descriptor query goes to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
