/*
 * Mutable record of a verified payment, filled through setters. Unlike PayInfo it carries no
 * receipt, signature or callback data: only user, order, product, price, currency, pay type and
 * extension, plus the send flag. Prices stay strings as they arrive.
 */
package com.bratevio.sdk.inner.base;

/**
 * A verified payment as reported to the listener. send is true when the server asks for the
 * purchase event to be logged.
 */
public class PayResult {
    private String uid;
    private String price;
    private String productId;
    private String orderId;
    private String payType;
    private String currencyType;
    private String extension;
    /**
     * False in a new object, so the purchase event is not asked for unless setSend(true) is
     * called.
     */
    private boolean send;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    @Override
    public String toString() {
        // Includes every field, send among them, so the whole result can be traced in a log.
        return "PayResult{uid=" + uid + ", price=" + price + ", productId=" + productId
                + ", orderId=" + orderId + ", payType=" + payType + ", currencyType=" + currencyType
                + ", extension=" + extension + ", send=" + send + "}";
    }
}
