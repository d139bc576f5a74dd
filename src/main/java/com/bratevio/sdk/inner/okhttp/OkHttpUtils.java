/*
 * Sends asynchronous POST requests through one shared OkHttpClient with 15-second read, write and
 * connect timeouts and TLS backed by the platform's default trust store. Callers pass a path,
 * which is appended to host(), plus either a parameter map or a multipart builder. Responses go to
 * the given JsonResponseCallback.
 */
package com.bratevio.sdk.inner.okhttp;

import com.bratevio.sdk.inner.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

public class OkHttpUtils {

    /**
     * Built once when the class is first used; an exception from the SSL helpers surfaces as
     * ExceptionInInitializerError at that point.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .sslSocketFactory(createSslSocketFactory(), (X509TrustManager) createTrustManagers()[0])
            .build();

    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Server base address, ending with '/'. The system property "bratevio.server" overrides the
     * default.
     */
    public static String host() {
        return System.getProperty("bratevio.server", "https://mobile.sdkserver.example/");
    }

    // post form request
    public static void postForm(String Url, HashMap<String, String> params, JsonResponseCallback callback) throws JSONException {


        try {
            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            // Produces "k1=v1&k2=v2" in HashMap iteration order. Only values are URL-encoded, with
            // spaces becoming '+', so {"name":"a b"} gives "name=a+b". A null value makes
            // URLEncoder throw NullPointerException, which is not caught here.
            for (String key : params.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }
            String finalParams = tempParams.toString();
            // Plain concatenation, so a path with a leading slash yields a double slash after the
            // trailing '/' of host().
            Url = host() + Url;
            LogUtil.e("Url=====>" + Url);
            LogUtil.e("params=====>" + finalParams);

            // The body is sent with the form content type held in FORM_URLENCODED.
            RequestBody body = RequestBody.create(FORM_URLENCODED, finalParams);
            Request request = new Request.Builder()
                    .url(Url)
                    .post(body)
                    .build();
            // enqueue returns at once; the callback later runs on an OkHttp worker thread.
            CLIENT.newCall(request).enqueue(callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * The caller's builder must already hold the parts and multipart type; it is built here and
     * posted to host() plus the path.
     */
    public static void postMultipart(String Url, MultipartBody.Builder requestBody, JsonResponseCallback callback) throws JSONException {
        Url = host() + Url;
        LogUtil.e("Url=====>" + Url);
        MultipartBody body = requestBody.build();
        Request request = new Request.Builder()
                .url(Url)
                .post(body)
                .build();
        CLIENT.newCall(request).enqueue(callback);
    }
    /**
     * The context gets no key managers, so no client certificate is offered, and uses the default
     * trust managers with a fresh SecureRandom. Any failure is rethrown unchecked.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, createTrustManagers(), new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    // Trust managers backed by the platform's default trust store
    private static TrustManager[] createTrustManagers(){
        // Called twice while CLIENT is built: once for the socket factory and once for the
        // X509TrustManager that OkHttp requires alongside it.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
