/*
 * A concrete OkHttpCallbackWrapper with an empty onResult, so callers subclass it and override
 * only that method.
 */
package com.bratevio.sdk.inner.okhttp;

import org.json.JSONObject;

public class JsonResponseCallback extends OkHttpCallbackWrapper {

    // Subclasses handle the result
    @Override
    public void onResult(int statusCode, String statusMsg, JSONObject content) {
    }
}
