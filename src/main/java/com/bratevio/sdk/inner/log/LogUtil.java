/*
 * Writes SDK messages to Logcat under one fixed tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.bratevio.sdk.inner.log;

import android.util.Log;

/**
 * SDK log output under one tag.
 */
public class LogUtil {
    private static final String TAG = "BratevioSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
