/*
 * Plain holder of one purchase's order fields: each has a getter and a setter with no checks, so
 * any field left unset stays null. The game sets the pay type, subject, its own order id, goods id
 * and extra params before paying.
 */
package com.torrora.android.sdk.bean;

/**
 * An order: the game fills it, and the SDK writes the server's order number into it.
 */
public class QGOrderInfo {
    private String payType;
    private String orderSubject;
    /**
     * The game's own order id, kept apart from qkOrderNo so both numbers travel with one order.
     */
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private String qkOrderNo;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getQkOrderNo() {
        return qkOrderNo;
    }

    public void setQkOrderNo(String qkOrderNo) {
        this.qkOrderNo = qkOrderNo;
    }
}
