package com.iap.billing;

/**
 * A request parked while the store's service is being bound, with the callback to answer.
 */
class PendingRequest {
    /**
     * Both are fixed at construction and stay paired until the service is bound.
     */
    private final PaymentRequest request;
    private final IapPlugin.IapCallback callback;

    PendingRequest(PaymentRequest request, IapPlugin.IapCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public PaymentRequest getRequest() {
        return request;
    }

    public IapPlugin.IapCallback getCallback() {
        return callback;
    }
}
