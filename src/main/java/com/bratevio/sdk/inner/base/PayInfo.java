/*
 * One mutable order record that is filled through setters as payment goes on. PayInfoCache copies
 * every field to and from JSON by hand, so a field added here must also be added to its toJson and
 * fromJson, or it is lost after a restart. The purchase data and signature fields are kept
 * alongside the order details.
 */
package com.bratevio.sdk.inner.base;

import org.json.JSONObject;

/**
 * One order on its way through payment and verification. paid is set once the store has taken
 * the payment.
 */
public class PayInfo {
    private String uid;
    private String price;
    private String currencyType;
    private String productId;
    /**
     * Serves as the PayInfoCache key; the cache drops any PayInfo whose orderId is null.
     */
    private String orderId;
    private String cpOrderId;
    private String payType;
    private String extension;
    private String purchaseData;
    private String signature;
    /**
     * Stored by reference, so changes made through getCallbackInfo affect this order.
     */
    private JSONObject callbackInfo;
    /**
     * False in a new object; PayInfoCache.fromJson also reads a missing "paid" key as false.
     */
    private boolean paid;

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

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public JSONObject getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(JSONObject callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public String toString() {
        // Leaves out purchaseData, signature and callbackInfo; only the order's summary fields are
        // printed.
        return "PayInfo{uid=" + uid + ", price=" + price + ", currencyType=" + currencyType
                + ", productId=" + productId + ", orderId=" + orderId + ", cpOrderId=" + cpOrderId
                + ", payType=" + payType + ", extension=" + extension + ", paid=" + paid + "}";
    }
}
