/*
 * Adapts OkHttp's Callback into a single onResult call per request. onResponse reads the body as
 * JSON and maps it to a status. onFailure reports transport errors as FAILURE with the exception
 * text. OkHttp calls these from its own worker threads, so onResult runs there too.
 */
package com.bratevio.sdk.inner.okhttp;

import android.text.TextUtils;

import com.bratevio.sdk.inner.log.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OkHttpCallbackWrapper implements Callback {
    public static final int FAILURE = -1;
    public static final int SUCCESS = 0;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // These defaults survive when the body is null: FAILURE, an empty message and null
        // content.
        int statusCode = FAILURE;
        String statusMsg ="";
        JSONObject content = null;

        if (response.body() != null) {
            try {
                // bytes() reads the whole body and closes it, so it can be read only once here.
                String originContent = new String(response.body().bytes());
                LogUtil.e("originContent = " + originContent);
                LogUtil.e("decode content = " + originContent);
                LogUtil.e("onResponse: content = " + originContent);
                content = new JSONObject(originContent);
                // optString turns a numeric code into text, so {"code":200,"msg":"ok"} and
                // {"code":"200"} both give SUCCESS. {"code":500} gives FAILURE, still with the
                // parsed content.
                String code = content.optString("code", "");
                statusMsg = content.optString("msg", "");
                // 网络返回状态码
                statusCode = TextUtils.equals(code, "200") ? SUCCESS : FAILURE;
            } catch (JSONException | IllegalArgumentException | IOException e) {
                // Unparseable text, or a body that breaks off while it is read, gives FAILURE,
                // with the exception text as the message and null content.
                statusMsg = e.toString();
                LogUtil.e("onResponse: statusMsg = " + statusMsg);
            }
        }

        // Called exactly once per response, including the null-body and parse-error cases.
        onResult(statusCode, statusMsg, content);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("onFailure: msg = " + e.toString());

        // Transport failures never carry content, so implementations must handle null.
        onResult(FAILURE, e.toString(), null);
    }

    /**
     * 请求结果
     * @param statusCode 网络返回状态码 0 返回成功 -1 返回失败
     * @param statusMsg  网络返回错误信息
     * @param content 网络返回的json数据
     */
    public abstract void onResult(int statusCode, String statusMsg, JSONObject content);

}
