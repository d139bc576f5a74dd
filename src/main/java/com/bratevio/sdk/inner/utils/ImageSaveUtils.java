package com.bratevio.sdk.inner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * General helpers of the SDK: manifest meta-data, the Android id, the SDK's own preferences
 * (file "bratevio_sdk"), checks, and saving a view as a picture.
 */
public class ImageSaveUtils {
    private static final String PREFS = "bratevio_sdk";

    /**
     * The application's meta-data value for key as a string, or null if absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            // A value such as "true" or "1" is stored as a Boolean or Integer, not a String.
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" when the key is unset.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * 6 to 16 characters, letters or digits only.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    public static int indexOf(String text, String sub) {
        return text.indexOf(sub);
    }

    /**
     * Draws the view as it is on screen into a bitmap and adds it to the device's pictures.
     */
    public static void saveImage(Activity activity, View view) {
        String url = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            String title = "IMG_" + System.currentTimeMillis();
            try {
                url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(activity, url != null ? "圖片已保存到相冊" : "圖片保存失敗", Toast.LENGTH_SHORT).show();
    }
}
