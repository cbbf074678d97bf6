/*
 * Wraps one purchase in a PaymentRequest whose launch step starts the payment screen. create only
 * captures debug mode, context, request id and ProductInfo. launch later asks the supplied
 * RequestBinder for a "pay" intent and replaces its ticket extra with the converter's output. It
 * then adds the request id and the JSON built by PaymentParams, and starts the activity.
 */
package com.iap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.iap.billing.core.ProductInfo;
import com.valralio.ipc.iap.RequestBinder;
import com.valralio.ipc.iap.ResultIap;
import com.valralio.util.TicketConverter;

final class PaymentRequestFactory {
    public static PaymentRequest create(boolean debug, Context context, String identifier, ProductInfo purchaseInfo) {
        return new PaymentRequestFactory.PaymentLauncher(debug, context, identifier, purchaseInfo);
    }
    public static class PaymentLauncher implements PaymentRequest {
        private final boolean debug;
        private final Context context;
        private final String identifier;
        private final ProductInfo purchaseInfo;

        public boolean isDebug() {
            return debug;
        }

        public PaymentLauncher(boolean debug, Context context, String identifier, ProductInfo purchaseInfo) {
            this.debug = debug;
            this.context = context;
            this.identifier = identifier;
            this.purchaseInfo = purchaseInfo;
        }
        public ProductInfo getPurchaseInfo() {
            return this.purchaseInfo;
        }
        @Override
        public void launch(String tag, RequestBinder binder, TicketConverter ticketConverter, ResultIap resultCallback) throws RemoteException, ServiceException {
            // The binder builds the base intent from the tag and result callback. The ticket it
            // supplies is converted and written back under the same key, overwriting the original.
            Intent intent = binder.getIntent(tag, resultCallback, "pay");
            String ticket = ticketConverter.convert(intent.getStringExtra("ticket"));
            intent.putExtra("ticket", ticket);
            intent.putExtra("identifier", this.identifier);
            // PaymentParams runs its checks here, at launch time, so a missing app id or product
            // id surfaces as ServiceException from launch before startActivity is reached.
            String param = (new PaymentParams(this.debug, this.purchaseInfo.getAppId(), this.purchaseInfo.getProductId(), this.purchaseInfo.getProductName(), this.purchaseInfo.getTid(), this.purchaseInfo.getBpInfo(), this.purchaseInfo.getGameUserId(), this.purchaseInfo.isPromotionApplicable())).toJson();
            intent.putExtra("param", param);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.context.startActivity(intent);
        }
    }
}
