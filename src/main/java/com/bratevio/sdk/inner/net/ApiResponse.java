package com.bratevio.sdk.inner.net;

import org.json.JSONObject;

/**
 * A ServerApiClient reply: result is the whole reply JSON, data its "data" object (empty when
 * absent).
 */
public class ApiResponse {
    public JSONObject result;
    public JSONObject data;
}
