/*
 * Entry point for starting in-app purchases. create checks the app's manifest metadata, picks
 * development or production mode, and builds an instance that owns one IapServiceClient bridge.
 * requestPurchase checks its arguments, packs the product fields into a ProductInfo and tags the
 * request with a process-wide unique id. It then hands a launcher from PaymentRequestFactory and
 * the caller's callback to the bridge. The returned Bundle only acknowledges the dispatch; the
 * purchase outcome arrives later through IapCallback, and once close has released the bridge,
 * further requests throw.
 */
package com.iap.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.iap.billing.core.ProductInfo;
import com.iap.billing.core.ResponseMapper;
import com.iap.billing.model.PurchaseResult;

import java.util.concurrent.atomic.AtomicLong;

/**
 * IapPlugin
 * IAP Plugin 라이브러리를 통해 결제를 진행 및 관리하기 위한 Main Class.
 *
 */
public class IapPlugin {
    public abstract static class AbstractResponseCallback implements IapCallback {
        @Override
        public final void onResponse(ResponseContent responseContent) {
            // A null or empty response still produces a result, with empty strings and a null
            // fourth field, so onResult is called exactly once on every path.
            if (null == responseContent || responseContent.length() <= 0) {
                onResult(new PurchaseResult("", "", "", null));
                return;
            }
            // A non-empty response is turned into a PurchaseResult by the shared ResponseMapper
            // singleton.
            onResult(ResponseMapper.getInstance().map(responseContent.getString()));
        }
        protected abstract void onResult(PurchaseResult result);
    }

    public interface IapCallback {
        void onResponse(ResponseContent responseContent);
        void onError(String data, String code, String message);
    }

    private final Context context;
    private final boolean debugMode;
    private IapServiceClient bridge;
    /**
     * Set by close and checked first in requestPurchase, so a released bridge is never handed a
     * new request.
     */
    private boolean closed;

    private IapPlugin(Context context, boolean debugMode) {
        this.context = context;
        this.debugMode = debugMode;
        this.bridge = new IapServiceClient(context, this.debugMode);
        this.closed = false;
        Log.d("[IAP]", "===============================================");
        Log.d("[IAP]", "API_VERSION : 4");
        Log.d("[IAP]", "SDK_VERSION : 16.04.00");
        Log.d("[IAP]", "BUILD_TIME : 20180112_113113");
        Log.d("[IAP]", "===============================================");
    }

    /**
     * Result code 0 and the success message only mean the request was passed to the bridge. req.id
     * carries the generated id so the caller can tell requests apart.
     */
    private static Bundle buildResultBundle(String requestId) {
        Bundle bundle = new Bundle();
        bundle.putInt("req.rescode", 0);
        bundle.putString("req.resmsg", "Request success");
        bundle.putString("req.id", requestId);
        return bundle;
    }

    public static IapPlugin create(Context context, String mode) {
        // Fails fast with IapException when the manifest api_version check does not pass, before
        // any bridge is created.
        if (!isMetadataValid(context)) {
            throw new com.valralio.common.exception.IapException("metadata is invalid. check iap:api_version value.");
        }
        // The comparison ignores case, so "Development" also selects debug mode and shows the
        // toast. Any other value gives production mode, and a null mode throws
        // NullPointerException.
        if (mode.equalsIgnoreCase("development")) {
            showDevToast(context);
            return new IapPlugin(context, true);
        } else {
            return new IapPlugin(context, false);
        }
    }
    private static boolean isMetadataValid(Context context) {
        try {
            String packageName = context.getPackageName();
            // metaData is null when the manifest declares no meta-data, and the resulting
            // NullPointerException is caught and turned into false. A missing key reads as 0,
            // which also fails the comparison with 4.
            int apiVersion = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getInt("iap:api_version");
            return apiVersion == Integer.valueOf("4");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * The counter is seeded with the current time in milliseconds when the class loads and is
     * incremented atomically, so ids stay distinct across threads within one process. For example,
     * a seed of 1000 yields "1000", then "1001".
     */
    private static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());
    private static String generateRequestId() {
        return String.valueOf(counter.getAndIncrement());
    }
    private static void showDevToast(final Context context) {
        (new Handler(context.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "개발용 서버와 연결되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public Bundle requestPurchase(String appId, String productId, String productName, String tid, String bpInfo, IapCallback resultCallback) {
        if (this.closed) {
            throw new IllegalStateException("can't use IapPlugin after exit");
        }
        if (appId == null || productId == null) {
            throw new IllegalArgumentException();
        }
        ProductInfo.PurchaseInfoBuilder builder = new ProductInfo.PurchaseInfoBuilder(appId, productId).setProductName(productName).setTid(tid).setBpInfo(bpInfo);

        String requestId = generateRequestId();

        // The launcher carries debug mode, context, request id and the built ProductInfo. The
        // outcome reaches resultCallback, not the return value.
        this.bridge.request(PaymentRequestFactory.create(this.debugMode, this.context, requestId, builder.build()), resultCallback,false);

        return buildResultBundle(requestId);
    }

    public void close() {
        this.closed = true;
        this.bridge.release();
    }

}
