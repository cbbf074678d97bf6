/*
 * Gets the advertising id, either through the Play services client or by binding to its identifier
 * service and making raw binder calls. getAdvertisingId tries the client first, then the direct
 * service call, then the value stored in preferences. A non-empty id from either live source is
 * written back for later fallback. fetchAdIdInfo blocks while it waits for the service, so it must
 * run off the main thread.
 */
package com.qk.ad.sdk.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.game.ad.sdk.model.ClientInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 广告id获取类
 * */
public class AdvertisingIdFetcher {

    /**
     * Holds the id and the limit-tracking flag read from the service; only the id has a getter.
     */
    public static final class AdvertisingIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }
    }

    /**
     * Binder client written by hand; the interface token and the transaction codes 1 and 2 must
     * match the remote service's interface, or the calls fail or read the wrong data.
     */
    private static final class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        public String readAdvertisingId() throws RemoteException {
            // Parcels come from a pool and are recycled in finally, so they are returned even when
            // transact throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                // Rethrows any exception raised on the remote side before the result is read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * The hint is sent as 1 or 0, and a non-zero int in the reply means tracking is limited.
         */
        public boolean queryLimitAdTracking(boolean hint) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(hint ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() != 0) {
                    return true;
                }
                return false;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Hands the binder from the service callback to the waiting caller through a one-slot queue.
     * Each instance serves a single wait.
     */
    private static final class AdServiceConnection implements ServiceConnection {
        boolean connected;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdServiceConnection() {
            this.connected = false;
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * A second call throws IllegalStateException. take() blocks with no timeout until
         * onServiceConnected puts the binder.
         */
        public IBinder waitForBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.take();
        }
    }

    /**
     * 获取广告id信息，直接远程调用服务进行获取。
     * 不能在主线程进行调用。
     * */
    public static AdvertisingIdInfo fetchAdIdInfo(Context context) throws Exception {
        // Service connection callbacks arrive on the main thread, so blocking it in waitForBinder
        // would wait forever.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when the Play Store package is absent, before any binding
        // is attempted.
        // check whether gp is installed first
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // When binding is refused, nothing is waited on and the IOException below is thrown.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdServiceProxy service = new AdIdServiceProxy(connection.waitForBinder());
                return new AdvertisingIdInfo(service.readAdvertisingId(), service.queryLimitAdTracking(true));
            } finally {
                // Unbinds whether the calls succeeded or threw, so the connection is not left
                // open.
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    /**
     * 获取广告id
     * 目前为包括三种方式获取iD
     * 1. 使用GooglePlay Client中已封装的调用方法获取
     * 2. 使用GooglePlay Client中已封装的服务远程调用获取
     * 3. 从游戏的私有存储空间中获取(若值存在的话)
     *
     * 对于时序上，获取时会优先获取，流程如上1、2、3依次出现。
     * 而存储时，方法1或2得到的id在非null 且 不为空(size>0)时会将id进行缓存，
     * 而第3步的id属于之前存进去的，不需要再次存取。
     * */
    static String getAdvertisingId(Context context,ClientInfo info) {
        // Set when the id came from preferences, so that value is not written back.
        String adId = null;
        boolean idFrom3 = false;
        try {
            // 尝试加载play service
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            // 使用方法1获取
            AdvertisingIdClient.Info playInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (playInfo == null) {
                // 使用方法2获取
                AdvertisingIdInfo idInfoRemote = fetchAdIdInfo(context);
                if (idInfoRemote != null) {
                    adId = idInfoRemote.getAdvertisingId();
                }
            } else {
                adId = playInfo.getId();
                if((adId == null) || (adId.length() == 0)) {
                    // 使用方法2获取(方法1得到空值的情况)
                    AdvertisingIdInfo idInfoRemote = fetchAdIdInfo(context);
                    if (idInfoRemote != null) {
                        adId = idInfoRemote.getAdvertisingId();
                    }
                }
            }
        } catch (Throwable e) {
            // failed to get advertising id
            try {
                AdvertisingIdInfo idInfoIpc = fetchAdIdInfo(context);
                if (idInfoIpc != null) {
                    adId = idInfoIpc.getAdvertisingId();
                }
            } catch (Throwable e2) {
                // When the direct call fails here too, the stored id is returned at once, or "" if
                // none was ever stored.
                return (String) PrefsUtil.get(context, "qk_ad_sdk_adid", "advertiserId", "");
            }
        }
        // 使用方法3获取(方法1和2得到空值的情况)
        if ((adId == null) || (adId.length() == 0)) {
            adId = (String) PrefsUtil.get(context, "qk_ad_sdk_adid", "advertiserId", "");
            idFrom3 = true;
        }
        // Only a non-empty id from a live source is stored, so a later failure still finds the
        // last good id.
        if(!idFrom3 && ( adId != null ) && (adId.length() != 0)) {
            PrefsUtil.put(context, "qk_ad_sdk_adid", "advertiserId", adId);
        }
        return adId;
    }
}
