package com.bratevio.sdk.inner.manager;

import android.util.Base64;

import com.bratevio.sdk.inner.log.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replaces each response body with its Base64-decoded text before callers read it.
 */
public class Base64Interceptor implements Interceptor {
    public static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.body();

        //获取返回值
        Response response = chain.proceed(request);
        Response decodedResponse = null;
        if (response.body() != null) {

            String originContent = "";
            try {
                // bytes() reads the whole body, so the rebuilt response must carry the decoded
                // copy. Decoding uses Base64.DEFAULT and the platform default charset.
                originContent = new String(response.body().bytes());
                LogUtil.e("originContent = " + originContent);
                originContent = new String(Base64.decode(originContent, Base64.DEFAULT));
                LogUtil.e("decode content = " + originContent);

                decodedResponse = response.newBuilder().body(ResponseBody.create(JSON, originContent)).build();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading or decoding returns a copy of the original response
                // carrying the text as read, since its own body is already consumed. A null body
                // passes through untouched.
                return response.newBuilder().body(ResponseBody.create(JSON, originContent)).build();
            }
        }
        return decodedResponse != null ? decodedResponse : response;
    }
}
