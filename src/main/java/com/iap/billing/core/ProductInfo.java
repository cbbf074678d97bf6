/*
 * Immutable description of one purchase, assembled by its nested builder. The builder's
 * constructor takes appId and productId, chained setters add the optional name, tid and payload,
 * and build copies all five values into a new ProductInfo. The remaining getters return fixed
 * values.
 */
package com.iap.billing.core;

/**
 * What a purchase asks the store for; built by PurchaseInfoBuilder from appId and productId.
 */
public class ProductInfo {
    private final String appId;
    private final String productId;
    private final String productName;
    private final String tid;
    private final String bpInfo;

    /**
     * Private, so instances come only from PurchaseInfoBuilder.build. Any value not set on the
     * builder stays null.
     */
    private ProductInfo(PurchaseInfoBuilder builder) {
        this.appId = builder.appId;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.tid = builder.tid;
        this.bpInfo = builder.bpInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTid() {
        return tid;
    }

    /**
     * The developer payload.
     */
    public String getBpInfo() {
        return bpInfo;
    }

    /**
     * The builder takes no product type, game user id or promotion flag.
     */
    public String getProductType() {
        return null;
    }

    public String getGameUserId() {
        return null;
    }

    public boolean isPromotionApplicable() {
        return false;
    }

    public static class PurchaseInfoBuilder {
        private final String appId;
        private final String productId;
        private String productName;
        private String tid;
        private String bpInfo;

        /**
         * Neither id is checked here, so null or empty values pass through to the built object
         * unchanged.
         */
        public PurchaseInfoBuilder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public PurchaseInfoBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PurchaseInfoBuilder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PurchaseInfoBuilder setBpInfo(String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        /**
         * Each call makes a new object from the builder's current values. One builder can produce
         * several instances, which differ only if setters ran between the calls.
         */
        public ProductInfo build() {
            return new ProductInfo(this);
        }
    }
}
