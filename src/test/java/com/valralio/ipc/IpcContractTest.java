/*
 * Sends RequestBinder calls through a proxy to a stub that records them and calls back into
 * ResultHandShake and ResultIap stubs. All stubs append to one list, so a single assertion checks
 * arguments, return values and callback order across the calls. A second test does the same for
 * SavingCallbackRequestBinder, whose stub calls back into the callback it receives.
 */
package com.valralio.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;

import com.valralio.ipc.common.RequestInfo;
import com.valralio.ipc.common.ResultHandShake;
import com.valralio.ipc.iap.RequestBinder;
import com.valralio.ipc.iap.RequestBinder.RequestBinderStub;
import com.valralio.ipc.iap.ResultIap;
import com.valralio.ipc.iap.SavingCallbackRequestBinder;
import com.valralio.ipc.iap.SavingCallbackRequestBinder.SavingCallbackStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every call crosses a real Parcel: the stubs attach no local interface, so asInterface gives proxies. */
@RunWith(RobolectricTestRunner.class)
public class IpcContractTest {
    /**
     * Shared by the service and callback stubs, so both sides' calls land in one ordered record.
     */
    private final List<String> seen = new ArrayList<>();

    private final ResultHandShake.ResultHandShakeStub handShake = new ResultHandShake.ResultHandShakeStub() {
        public void handShake() { seen.add("handShake"); }
        public void setResult(String result) { seen.add("setResult " + result); }
        public void close() { seen.add("close"); }
    };

    private final ResultIap.ResultIapStub resultIap = new ResultIap.ResultIapStub() {
        public void onFailure(String errMsg) { seen.add("onFailure " + errMsg); }
        public void onResult(String action, int retCode, String value) { seen.add("onResult " + action + " " + retCode + " " + value); }
    };

    private final RequestBinderStub service = new RequestBinderStub() {
        // Returns the stub itself, so asInterface is handed this object as the IBinder.
        public IBinder asBinder() { return this; }

        // The RequestInfo arrives rebuilt from the parcel; its package name and type are recorded
        // to show both fields crossed.
        public void sendRequest(String action, ResultHandShake callback, String serviceName, RequestInfo info) throws android.os.RemoteException {
            seen.add("sendRequest " + action + " " + serviceName + " " + info.getPackageName() + " " + info.getType());
            // The assertion expects these three callback calls in exactly this order, after the
            // request's own entry.
            callback.setResult("r1");
            callback.handShake();
            callback.close();
        }

        public String getInfo(String packageName) { return "info:" + packageName; }

        public Intent getIntent(String packageName, ResultIap callback, String value) throws android.os.RemoteException {
            callback.onResult("pay", 7, value);
            // A null value gives a null Intent, which checks that a null return crosses the proxy
            // as well.
            return value == null ? null : new Intent("store.PAY").putExtra("pkg", packageName);
        }

        public void sendCallbackRequest(String action, ResultIap callback, String serviceName, String attr) throws android.os.RemoteException {
            callback.onFailure(action + " " + serviceName + " " + attr);
        }
    };

    @Test
    public void callsReachTheStubsIntactAndRepliesComeBack() throws Exception {
        RequestBinder proxy = RequestBinderStub.asInterface(service);

        proxy.sendRequest("bind", handShake, "IapService", new RequestInfo("com.game", "IAP"));
        assertEquals("info:com.game", proxy.getInfo("com.game"));
        Intent intent = proxy.getIntent("com.game", resultIap, "v");
        assertEquals("store.PAY", intent.getAction());
        assertEquals("com.game", intent.getStringExtra("pkg"));
        // The null value reaches the stub as null: the callback records "null" through string
        // concatenation, and the proxy returns null.
        assertNull(proxy.getIntent("com.game", resultIap, null));
        proxy.sendCallbackRequest("query", resultIap, "svc", "attr");

        assertEquals(List.of("sendRequest bind IapService com.game IAP", "setResult r1", "handShake", "close",
                "onResult pay 7 v", "onResult pay 7 null", "onFailure query svc attr"), seen);
    }

    @Test
    public void savingCallbackHandsTheCallbackOver() throws Exception {
        SavingCallbackStub saver = new SavingCallbackStub() {
            public IBinder asBinder() { return this; }
            public void onSaved(ResultIap callback) throws android.os.RemoteException {
                callback.onResult("saved", 0, "ok");
            }
        };

        // The saver is also reached through a proxy, and it calls back into the ResultIap it was
        // handed.
        SavingCallbackRequestBinder.SavingCallbackStub.asInterface(saver).onSaved(resultIap);

        assertEquals(List.of("onResult saved 0 ok"), seen);
    }
}
