/*
 * Static configuration and session values shared by Login and Purchase; Login reads the channel
 * and key at init and overwrites token and userId after each login.
 */
package com.rennonix.sdk_template;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class YYData {

    public static String m_channel = "YOUR_CHANNEL_ID";
    public static String m_appkey = "YOUR_APP_KEY";
    public static String m_token = "";
    public static String m_userId = "";
    public static String gameUrl = "https://game.example/index.html?jzsj_channel=newhw&isCommonNative=1&isGAT=1&isCloseReqOrderId=1";
    public static String apiHost = "";
    //支付回调api
    public static String urlNotify = "";

    /**
     * Returns "0.0.0" when the package lookup fails; otherwise returns the manifest's versionName
     * as is.
     */
    public static String getPackageVersionName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        String versionName = "0.0.0";
        try {
            PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0.0";
            e.printStackTrace();
        }
        return versionName;
    }

}
