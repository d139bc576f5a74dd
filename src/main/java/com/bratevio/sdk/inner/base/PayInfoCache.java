/*
 * Keeps the orders that are not yet verified in a process-wide singleton map, keyed by order id
 * and kept in insertion order. Callers put and remove entries in memory, then call save, which
 * rewrites the whole map as a single JSON array string under one preferences key. load merges that
 * stored array back into the map. Every public method is synchronized on the instance, so a save
 * never interleaves with a put or remove from another thread, and nothing persists until save
 * runs.
 */
package com.bratevio.sdk.inner.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Orders not yet verified, keyed by order id. save writes them as a JSON array to
 * SharedPreferences and load reads them back, so unverified orders survive a restart.
 */
public class PayInfoCache {
    private static final String PREFS = "bratevio_sdk";
    private static final String KEY = "payInfoCache";

    private static final PayInfoCache INSTANCE = new PayInfoCache();

    /**
     * LinkedHashMap keeps put order, so save writes the oldest order first; putting an existing id
     * again replaces the value but keeps its original position.
     */
    private final Map<String, PayInfo> orders = new LinkedHashMap<String, PayInfo>();

    private PayInfoCache() {
    }

    public static PayInfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized PayInfo get(String orderId) {
        if (orderId == null) {
            return null;
        }
        return orders.get(orderId);
    }

    /**
     * A PayInfo with no order id is dropped silently, because it could never be looked up or
     * removed.
     */
    public synchronized void put(PayInfo payInfo) {
        if (payInfo == null || payInfo.getOrderId() == null) {
            return;
        }
        orders.put(payInfo.getOrderId(), payInfo);
    }

    public synchronized void remove(String orderId) {
        if (orderId != null) {
            orders.remove(orderId);
        }
    }

    /**
     * The stored array is rewritten in full, so after a remove, save must be called; otherwise the
     * removed order comes back on the next load.
     */
    public synchronized void save(Context context) {
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (PayInfo info : orders.values()) {
                array.put(toJson(info));
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, and the array saved earlier stays in place.
            e.printStackTrace();
            return;
        }
        // apply writes in the background; the in-memory map is already current, so this method
        // does not wait for the write.
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    /**
     * Merges instead of replacing: a stored entry overwrites an in-memory entry with the same id,
     * and in-memory entries missing from storage are kept.
     */
    public synchronized void load(Context context) {
        if (context == null) {
            return;
        }
        String stored = prefs(context).getString(KEY, "");
        // When nothing has been saved yet, the map is left unchanged.
        if (stored == null || stored.length() == 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                PayInfo info = fromJson(array.getJSONObject(i));
                // Entries without an order id are skipped, as put does.
                if (info.getOrderId() != null) {
                    orders.put(info.getOrderId(), info);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the bad element stay in the map; the bad element and
            // everything after it are skipped.
            e.printStackTrace();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject toJson(PayInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", info.getUid());
        json.put("price", info.getPrice());
        json.put("currencyType", info.getCurrencyType());
        json.put("productId", info.getProductId());
        json.put("orderId", info.getOrderId());
        json.put("cpOrderId", info.getCpOrderId());
        json.put("payType", info.getPayType());
        json.put("extension", info.getExtension());
        json.put("purchaseData", info.getPurchaseData());
        json.put("signature", info.getSignature());
        // Stored as a nested JSON object, which fromJson reads back with optJSONObject.
        json.put("callbackInfo", info.getCallbackInfo());
        json.put("paid", info.isPaid());
        return json;
    }

    private static PayInfo fromJson(JSONObject json) {
        PayInfo info = new PayInfo();
        info.setUid(optString(json, "uid"));
        info.setPrice(optString(json, "price"));
        info.setCurrencyType(optString(json, "currencyType"));
        info.setProductId(optString(json, "productId"));
        info.setOrderId(optString(json, "orderId"));
        info.setCpOrderId(optString(json, "cpOrderId"));
        info.setPayType(optString(json, "payType"));
        info.setExtension(optString(json, "extension"));
        info.setPurchaseData(optString(json, "purchaseData"));
        info.setSignature(optString(json, "signature"));
        info.setCallbackInfo(json.optJSONObject("callbackInfo"));
        info.setPaid(json.optBoolean("paid", false));
        return info;
    }

    // JSONObject.put drops null values, so an absent key reads back as null.
    private static String optString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null; without this check, optString would
        // turn a missing key into "" instead of null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
