package com.bratevio.sdk.inner.ui;

import android.content.Context;

import com.bratevio.sdk.inner.platform.ControlCenter;

/**
 * Looks resources up by name in the app package, through the context ControlCenter holds (the
 * activity given to init).
 */
public class uiUtils {

    /**
     * Returns 0 when there is no context yet or no resource of that name and type.
     */
    public static int getResId(String name, String type) {
        Context context = ControlCenter.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns "" when there is no string of that name.
     */
    public static String getString(String name) {
        int id = getResId(name, "string");
        if (id == 0) {
            return "";
        }
        return ControlCenter.getInstance().getContext().getString(id);
    }
}
