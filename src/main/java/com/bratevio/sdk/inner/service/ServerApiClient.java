/*
 * Builds the signed form that every SDK request carries and sends it to the server's
 * index.php?r=sdk/<name> endpoint. signedParams reads appId and appKey from ControlCenter's
 * session data. postAsync passes the form to OkHttpUtils.postForm with the caller's callback. The
 * three payment methods go through post instead, which sends synchronously on OkHttpUtils' shared
 * client and wraps the JSON reply in an ApiResponse.
 */
package com.bratevio.sdk.inner.service;

import com.bratevio.sdk.inner.base.AppContext;
import com.bratevio.sdk.inner.base.PayInfo;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.net.ApiResponse;
import com.bratevio.sdk.inner.okhttp.JsonResponseCallback;
import com.bratevio.sdk.inner.okhttp.OkHttpUtils;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.utils.SignUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment requests. Each call blocks until the server answers, so callers must be off the main
 * thread.
 */
public class ServerApiClient {

    public ApiResponse queryPayState(String uid, String price, String serverId, String serverName,
                                     String roleId, String roleName, String roleLevel, String productId,
                                     String productName, String currencyType, String extension) {
        // queryPayState and createOrder send the same fields, with create_order adding notifyurl.
        // Any null argument goes out as an empty string.
        return post("pay_state", signedParams("uid", uid, "price", price, "serverid", serverId,
                "servername", serverName, "roleid", roleId, "rolename", roleName, "rolelevel", roleLevel,
                "productid", productId, "productname", productName, "currencytype", currencyType,
                "extension", extension));
    }

    public ApiResponse createOrder(String uid, String price, String serverId, String serverName,
                                   String roleId, String roleName, String roleLevel, String productId,
                                   String productName, String currencyType, String notifyURL, String extension) {
        return post("create_order", signedParams("uid", uid, "price", price, "serverid", serverId,
                "servername", serverName, "roleid", roleId, "rolename", roleName, "rolelevel", roleLevel,
                "productid", productId, "productname", productName, "currencytype", currencyType,
                "notifyurl", notifyURL, "extension", extension));
    }

    public ApiResponse verifyPay(PayInfo payInfo) {
        // The whole stored PayInfo, including its purchase data and signature, is sent to
        // verify_pay.
        return post("verify_pay", signedParams("uid", payInfo.getUid(), "orderid", payInfo.getOrderId(),
                "price", payInfo.getPrice(), "productid", payInfo.getProductId(), "paytype", payInfo.getPayType(),
                "currencytype", payInfo.getCurrencyType(), "extension", payInfo.getExtension(),
                "purchasedata", payInfo.getPurchaseData(), "signature", payInfo.getSignature()));
    }

    /**
     * The form for a request: the given name/value pairs (null values sent as ""), appid, and sign =
     * lower-case md5 of appId + the values in the alphabetical order of their names + appKey.
     */
    public static HashMap<String, String> signedParams(String... namesAndValues) {
        AppContext session = ControlCenter.getInstance().getSessionData();
        TreeMap<String, String> fields = new TreeMap<String, String>();
        // Names and values are read in pairs. With an odd count, the last name has no value and is
        // dropped, and a name given twice keeps its last value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(session.appId);
        // TreeMap iterates in ascending name order, which fixes the sign order. For the pairs uid
        // "7" and price "60", price sorts first, giving appId + "60" + "7" + appKey.
        for (String value : fields.values()) {
            sb.append(value);
        }
        sb.append(session.appKey);
        // The params are copied from the sorted fields before appid and sign are added, so neither
        // of them is part of the signed string.
        HashMap<String, String> params = new HashMap<String, String>(fields);
        params.put("appid", session.appId);
        // The sign is lower-cased here, so the server receives lower-case text whatever case
        // SignUtils returns.
        params.put("sign", SignUtils.sign(sb.toString()).toLowerCase());
        return params;
    }

    /**
     * Sends the form as NetworkManager does; the callback hears the reply on OkHttp's thread.
     */
    public static void postAsync(String name, HashMap<String, String> params, JsonResponseCallback callback) {
        try {
            // A JSONException from postForm is logged with the request name and not rethrown.
            OkHttpUtils.postForm("index.php?r=sdk/" + name, params, callback);
        } catch (JSONException e) {
            LogUtil.e(name + " failed: " + e);
        }
    }

    /**
     * Returns null when the request fails or the reply is not JSON.
     */
    private static ApiResponse post(String name, HashMap<String, String> params) {
        // Every entry goes into a URL-encoded form body.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(OkHttpUtils.host() + "index.php?r=sdk/" + name)
                .post(form.build())
                .build();
        // try-with-resources closes the Response whether parsing succeeds or fails. execute blocks
        // the calling thread until the reply arrives.
        try (Response response = OkHttpUtils.CLIENT.newCall(request).execute()) {
            // A missing body is read as an empty string, which new JSONObject rejects, so that
            // case also ends in null.
            String body = response.body() == null ? "" : response.body().string();
            // Each reply is logged in full at error level.
            LogUtil.e(name + " reply: " + body);
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.result = new JSONObject(body);
            JSONObject data = apiResponse.result.optJSONObject("data");
            // A reply without a data object gets an empty one, so callers can read data without a
            // null check; result itself may still lack other keys.
            apiResponse.data = data == null ? new JSONObject() : data;
            return apiResponse;
        } catch (IOException | JSONException e) {
            LogUtil.e(name + " failed: " + e);
            return null;
        }
    }
}
