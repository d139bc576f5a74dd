/*
 * Converts the game's purchase request JSON into the order format the sdk expects and hands it to
 * Login.paySDK. initSDK only stores the activity and handler, but it must run before buy, because
 * buy reads the activity to get the version name.
 */
package com.rennonix.sdk_template;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private static final Purchase ourInstance = new Purchase();

    Activity m_mainActivity = null;
    Handler m_mainHandler = null;

    public static Purchase getInstance() {
        return ourInstance;
    }

    private Purchase() {
    }

    public void initSDK(Activity mainActivity, Handler mainHandler)
    {
        m_mainActivity = mainActivity;
        m_mainHandler = mainHandler;
    }

    /**
     * All nine keys are required; a missing one throws JSONException and the purchase is dropped
     * after printing the trace.
     */
    public void buy(String json) {
        JSONObject m_json = new JSONObject();
        try {
            JSONObject jsonData = new JSONObject(json);

            String productId = jsonData.getString("productId");
            String serverId = jsonData.getString("serverId");
            String serverName = jsonData.getString("serverName");
            String roleId = jsonData.getString("roleId");
            String roleName = jsonData.getString("roleName");
            String roleLv = jsonData.getString("roleLv");
            String price = jsonData.getString("price");
            String productName = jsonData.getString("productName");
            // Example: extend_info "abc" with app version 1.2.0 yields the extension "abc|1.2.0".
            String extInfo = jsonData.getString("extend_info");

            //处理 extension
            String extension = extInfo + "|" + YYData.getPackageVersionName(m_mainActivity);

            m_json.put("serverId", serverId);
            m_json.put("serverName", serverName);
            m_json.put("roleId", roleId);
            m_json.put("roleName", roleName);

            // The incoming key roleLv is sent as roleLevel.
            m_json.put("roleLevel", roleLv);
            m_json.put("price", price);
            m_json.put("productId", productId);
            m_json.put("productName", productName);
            // The currency is fixed to TWD and notifyURL is sent empty on every order.
            m_json.put("currencyType", "TWD");
            m_json.put("notifyURL", "");
            m_json.put("extension", extension);

            //调第三方支付
            Login.getInstance().paySDK(m_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
