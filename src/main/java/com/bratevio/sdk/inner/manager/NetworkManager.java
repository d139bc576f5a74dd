/*
 * Sends the signed-in user's account and support-ticket requests to a server as signed POSTs and
 * turns each JSON reply into a ResultCallback outcome. Each request method reads the shared
 * session from ControlCenter and concatenates appId, its own fields, the user's uid and appKey
 * into one string. It hashes that string with SignUtils.sign, lower-cases the result and posts the
 * fields plus the sign through OkHttpUtils, as a form or as a multipart body. Most replies go
 * through the same handler: a null reply becomes failure -800, SUCCESS becomes onSuccess, and
 * anything else becomes failure -1000 with the server message. The session must already hold
 * userInfo before any of these methods is called, because every method dereferences it.
 */
package com.bratevio.sdk.inner.manager;

import android.os.Handler;
import android.os.Looper;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.base.AppContext;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.okhttp.JsonResponseCallback;
import com.bratevio.sdk.inner.okhttp.OkHttpUtils;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.utils.SignUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with no instance fields; all per-request state comes from the session AppContext that
 * ControlCenter returns at call time.
 */
public class NetworkManager {
    /**
     * Runs once, when SingletonHolder is first initialized, and builds TLS and OkHttp objects from
     * the platform defaults.
     */
    private NetworkManager(){
        new Handler(Looper.getMainLooper());
        try {
            // Initializing with a null KeyStore makes the factory use the platform's default set
            // of trusted certificates.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Requires exactly one trust manager, and it must be an X509TrustManager. Otherwise
            // the IllegalStateException is not covered by the catch below, so it escapes the
            // constructor and SingletonHolder's initialization fails on the first getInstance
            // call.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" +
                        Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // The context is initialized with no key managers and no explicit SecureRandom, so
            // only the default trust manager checked above is used.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Configures a client with a Base64Interceptor and the PlatformHostnameVerifier below.
        new OkHttpClient.Builder()
                .addInterceptor(new Base64Interceptor())
                .hostnameVerifier(new PlatformHostnameVerifier())
                .build();

    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time SingletonHolder is touched, which only
     * getInstance does, and class initialization is thread-safe, so at most one NetworkManager is
     * built.
     */
    private static class SingletonHolder{
        static NetworkManager INSTANCE = new NetworkManager();
    }

    /**
     * Always returns the same instance; the first call triggers the constructor and any exception
     * it lets escape.
     */
    public static NetworkManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Inner class that delegates each check to HttpsURLConnection's default verifier, so its
     * answer follows whatever default is installed when verify is called.
     */
    class PlatformHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            // 使用系统默认的主机名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }

    public static final MediaType PLAIN_TEXT
            = MediaType.parse("text/plain;charset=utf-8");

    /**
     * 升级账号
     */
    public void upgradeAccount(String email,String newpass,
                               String newpass_re,final ResultCallback<JSONObject> callback){
        // appContext.userInfo is dereferenced directly, so this must not be called before a user is in
        // the session.
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        // The map order is irrelevant; what the sign covers is the concatenation order built
        // below.
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed order is appId, email, newpass, newpass_re, uid, appKey. In this and the
            // other methods, the request fields sit in alphabetical order of their parameter
            // names. For example appId "10", email "a@b", both passwords "x", uid "5" and appKey
            // "k" give the string "10a@bxx5k".
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(email);
            sb.append(newpass);
            sb.append(newpass_re);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            // Lower-casing makes the sent sign lower case whatever case SignUtils.sign produces.
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("newpass",newpass);
            params.put("newpass_re",newpass_re);
            params.put("email",email);
            params.put("sign",sign);

            // The path is relative; OkHttpUtils supplies the rest of the request, and the handler
            // receives its parsed result code, message and JSON object.
            OkHttpUtils.postForm("index.php?r=sdk/get_user_account", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    // A null reply is reported as a timeout (-800) whatever resultCode says, and
                    // the method returns before resultCode is looked at.
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    // On success the whole reply object is delivered, not its "data" member.
                    if(resultCode==SUCCESS){
                        if(callback!=null)callback.onSuccess(object);//升级成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//升级失败
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only when a call in the try block throws JSONException. Here callback is
            // called without a null check, so a null callback that reaches this path throws a
            // NullPointerException.
            callback.onFailure(-1000,"升级账号出错。","");
        }
    }

    /**
     * 获取用户名
     */
    public void getUsername(final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Only the session values are signed: appId + uid + appKey, e.g. "10" + "5" + "k" =
            // "105k".
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            // Writes the computed sign to the log at error level on every call.
            LogUtil.e("sign:"+sign);
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign",sign);

            OkHttpUtils.postForm("index.php?r=sdk/get_username", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // Like upgradeAccount, the full reply object is passed on.
                        if(callback!=null)callback.onSuccess(object);//获取用户名成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取用户名失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取賬號信息出錯。","");
        }
    }

    /**
     * 获取验证码
     */
    public void sendSmsCode(String areacode,String phone,final ResultCallback<Integer> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed order is appId, areacode, phone, uid, appKey. The params are put in a
            // different order, which does not change the sign.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(areacode);
            sb.append(phone);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("areacode", areacode);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            params.put("phone", phone);

            // Same reply handling as the other form requests, but success carries no value.
            OkHttpUtils.postForm("index.php?r=sdk/getsmscode", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // The callback is typed Integer, yet onSuccess always receives null here,
                        // so callers must not unbox the value.
                        if(callback!=null)callback.onSuccess(null);//获取验证码成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取验证码失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取驗證碼出错。","");
        }
    }

    /**
     * 手机绑定
     */
    public void bindPhone(String phone,String code,String area,final ResultCallback<Integer> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed order is appId, area, code, phone, uid, appKey. For example area "86", code
            // "1234" and phone "139" put "861234139" between appId and uid.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(area);
            sb.append(code);
            sb.append(phone);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            // email comes from the session account and is sent but not included in the signed
            // string; appContext.userInfo must be non-null.
            params.put("email", appContext.userInfo.getEmail());
            params.put("phone", phone);
            params.put("code", code);
            params.put("area", area);
            params.put("sign", sign);
            // The form carries seven fields, of which only area, code and phone join appId and uid
            // in the signature.
            OkHttpUtils.postForm("index.php?r=sdk/get_user_bind", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // As in sendSmsCode, success passes null, not an Integer value.
                        if(callback!=null)callback.onSuccess(null);//绑定手机成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//绑定手机失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"手機綁定出错。","");
        }
    }

    /**
     * 修改密码
     */
    public void changePassword(String oldpass, String newpass,
                               String newpass_re,final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // newpass is signed before oldpass. newpass_re is sent but not signed, so only oldpass
            // and newpass are covered by the sign.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(newpass);
            sb.append(oldpass);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("oldpass", oldpass);
            params.put("uid", appContext.userInfo.getUid());
            params.put("newpass", newpass);
            params.put("newpass_re", newpass_re);
            params.put("sign", sign);
            // On success the whole reply object reaches the callback.
            OkHttpUtils.postForm("index.php?r=sdk/getpasswd_change", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        if(callback!=null)callback.onSuccess(object);//修改密码成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//修改密码失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"修改密码出错。","");
        }
    }

    /**
     * 获取账户相关问题
     */
    public void getQuestAccount(final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed string is appId + uid + appKey, the same as getUsername; only the endpoint
            // differs.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_account", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // optJSONObject returns null when "data" is missing or is not a JSON
                        // object, so onSuccess may receive null even when resultCode is SUCCESS.
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//获取账户相关问题成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取账户相关问题失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取賬戶相關問題出錯。","");
        }
    }

    /**
     * 获取充值相关问题
     */
    public void getQuestRecharge(final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Same signature inputs as getQuestAccount; only the endpoint differs.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_recharge", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // As in getQuestAccount, a reply without an object-valued "data" yields
                        // onSuccess(null).
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//获取充值相关问题成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取充值相关问题失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取儲值相關問題出錯。","");
        }
    }

    /**
     * 获取游戏相关问题
     */
    public void getQuestGame(final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Same signature inputs as the other two question lookups; only the endpoint differs.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_game", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // Callers get only the "data" member, which may be null.
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//获取游戏相关问题成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取游戏相关问题失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取遊戲相關問題出錯。","");
        }
    }

    /**
     * 获取我的工单列表
     */
    public void getMyQuestList(final int page,final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // page is appended as its decimal text. For example appId "10", page 3, uid "5" and
            // appKey "k" give "1035k", and the "page" param carries the same "3".
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(page);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("sign", sign);
            params.put("uid", appContext.userInfo.getUid());
            params.put("page",String.valueOf(page));
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_my", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // Only the "data" member is delivered; a reply without an object-valued
                        // "data" produces onSuccess(null).
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//获取工单列表成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取工单列表失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取列表出錯。","");
        }
    }

    /**
     * 工单详情
     */
    public void getQuestInfo(final String qid,final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed order is appId, qid, uid, appKey. A null qid would be appended as the text
            // "null" by StringBuilder.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(qid);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            params.put("qid",qid);
            // Same signature inputs as getQuestReplyDetail; the endpoint decides which details
            // come back.
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_info", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//获取详情成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//获取详情失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取詳情出錯。","");
        }
    }

    /**
     * 提交
     */
    public void submitQuest(List<LocalMedia> medias,String type,String title,String content,final ResultCallback<JSONObject> callback){
        // Builds a new ticket. Text fields and optional images go out as one multipart request.
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        Map<String,Object> params=new HashMap<>();
        try {
            // Signed order is appId, content, title, type, uid, appKey. sid and role are sent but
            // are not part of the sign.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(content);
            sb.append(title);
            sb.append(type);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("content", content);
            params.put("uid", appContext.userInfo.getUid());
            params.put("type", type);
            params.put("title", title);
            // Without a role in the session, sid and role are sent as empty strings rather than
            // left out.
            if(appContext.role==null) {
                params.put("sid", "");
                params.put("role", "");
            }else{
                params.put("sid", appContext.role.getServerId());
                params.put("role", appContext.role.getRoleName());
            }
            params.put("sign", sign);

            // Collects one file path per media item, in list order; a null or empty list gives no
            // image parts.
            List<String> localPaths=new ArrayList<>();
            if(medias!=null&&medias.size()>0) {
                for(int i=0;i<medias.size();i++){
                    LocalMedia media=medias.get(i);
                    String picPath = "";
                    // A compressed item uses its compressed file and any other item uses its
                    // original path, so each image is uploaded only once.
                    if (media.isCompressed()) {
                        // 压缩过
                        picPath = media.getCompressPath();

                    } else {
                        // 未压缩
                        picPath = media.getPath();
                    }
                    localPaths.add(picPath);
                }
            }
            // The request body is this multipart builder, which carries the image parts first and
            // then the text fields.
            MultipartBody.Builder b = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Parts are named img1, img2 and so on from list position. For example two selected
            // images become img1 and img2. Every part is labelled image/png whatever the file's
            // real format.
            for (int i = 0; i < localPaths.size(); i++) {
                File f = new File(localPaths.get(i));
                b.addFormDataPart("img" + (i + 1), f.getName(), RequestBody.create(MediaType.parse("image/png"), f));//图片
            }
            // These text parts repeat the params map values one for one, including the same
            // empty-string fallback for sid and role.
            b.addFormDataPart("appid", appContext.appId);
            b.addFormDataPart("content", content);
            b.addFormDataPart("uid", appContext.userInfo.getUid());
            b.addFormDataPart("type", type);
            b.addFormDataPart("title", title);
            if(appContext.role==null) {
                b.addFormDataPart("sid", "");
                b.addFormDataPart("role", "");
            }else{
                b.addFormDataPart("sid", appContext.role.getServerId());
                b.addFormDataPart("role", appContext.role.getRoleName());
            }
            b.addFormDataPart("sign", sign);
            // Multipart upload to the ticket-creation endpoint; the reply is handled like the form
            // requests.
            OkHttpUtils.postMultipart("index.php?r=sdk/get_quest_send",b, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // The new ticket's details, if any, come from the "data" member, which may
                        // be null.
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//提交成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//提交失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"提交出錯。","");
        }
    }

    /**
     * 获取问题回复详情
     */
    public void getQuestReplyDetail(final String qid,final ResultCallback<JSONObject> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            StringBuilder sb=new StringBuilder();
            // Same signed inputs as getQuestInfo: appId, qid, uid, appKey.
            sb.append(appContext.appId);
            sb.append(qid);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("uid", appContext.userInfo.getUid());
            params.put("sign", sign);
            params.put("qid", qid);
            OkHttpUtils.postForm("index.php?r=sdk/get_quest_oneinfo", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        // Delivers only the "data" member, possibly null.
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//问题回复详情成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//问题回复详情失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"獲取客服回復详情出錯。","");
        }
    }

    /**
     * 提交问题回复
     */
    public void submitQuestReply(List<LocalMedia> medias,String qid,String content,final ResultCallback<JSONObject> callback){
        // Adds a reply to an existing ticket, with optional images, as a multipart request.
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        Map<String,Object> params=new HashMap<>();
        try {
            StringBuilder sb=new StringBuilder();
            // Signed order is appId, content, qid, uid, appKey. Unlike submitQuest, no sid or role
            // is sent.
            sb.append(appContext.appId);
            sb.append(content);
            sb.append(qid);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("appid", appContext.appId);
            params.put("content", content);
            params.put("uid", appContext.userInfo.getUid());
            params.put("qid", qid);
            params.put("sign", sign);

            List<String> localPaths=new ArrayList<>();
            // Path selection matches submitQuest: the compressed path when the item is compressed,
            // otherwise the original path.
            if(medias!=null&&medias.size()>0){
                for(int i=0;i<medias.size();i++){
                    LocalMedia media=medias.get(i);
                    String picPath = "";
                    if (media.isCompressed()) {
                        // 压缩过
                        picPath = media.getCompressPath();

                    } else {
                        // 未压缩
                        picPath = media.getPath();
                    }
                    localPaths.add(picPath);
                }
            }
            MultipartBody.Builder b = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Image parts are again named img1..imgN by list position and labelled image/png.
            for (int i = 0; i < localPaths.size(); i++) {
                File f = new File(localPaths.get(i));
                b.addFormDataPart("img" + (i + 1), f.getName(), RequestBody.create(MediaType.parse("image/png"), f));//图片
            }
            b.addFormDataPart("appid", appContext.appId);
            b.addFormDataPart("content", content);
            b.addFormDataPart("qid", qid);
            b.addFormDataPart("uid", appContext.userInfo.getUid());
            b.addFormDataPart("sign", sign);
            // Sends the multipart body to the reply endpoint; the reply is handled as in
            // submitQuest.
            OkHttpUtils.postMultipart("index.php?r=sdk/get_quest_reply",b, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    if(object==null){
                        if(callback!=null){
                            callback.onFailure(-800,"网络连接超时！","");
                        }
                        return;
                    }
                    if(resultCode==SUCCESS){
                        JSONObject data=object.optJSONObject("data");
                        if(callback!=null)callback.onSuccess(data);//提交成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//提交失败
                    }
                }
            });
        } catch (JSONException e) {
            callback.onFailure(-1000,"提交出錯。","");
        }
    }

    /**
     * 关闭问题
     */
    public void closeQuestMsg(final String qid,final ResultCallback<Integer> callback){
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            // Signed order is appId, qid, uid, appKey, the same inputs as the other qid-based
            // requests.
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(qid);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("sign", sign);
            params.put("uid", appContext.userInfo.getUid());
            params.put("qid",qid);
            params.put("appid",appContext.appId);
            OkHttpUtils.postForm("index.php?r=sdk/close_quest_msg", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                    // There is no null-reply check here, so success or failure depends on
                    // resultCode alone, and a timeout cannot produce the -800 code.
                    if(resultCode==SUCCESS){
                        // Success reports the fixed value 0.
                        if(callback!=null)callback.onSuccess(0);//关闭成功
                    }else{
                        if(callback!=null) callback.onFailure(-1000,message,"");//关闭失败
                    }
                }
            });
        } catch (JSONException e) {
            // The exception is logged before the failure is reported; the callback is not
            // null-checked on this path.
            LogUtil.e(e.toString());
            callback.onFailure(-1000,"問題關閉出錯。","");
        }
    }

    /**
     * 标记已读
     */
    public void markRead(String qid){
        // Fire-and-forget: signs appId, qid, uid, appKey like closeQuestMsg, and the handler below
        // ignores the reply entirely.
        final AppContext appContext=ControlCenter.getInstance().getSessionData();
        HashMap<String,String> params=new HashMap<>();
        try {
            StringBuilder sb=new StringBuilder();
            sb.append(appContext.appId);
            sb.append(qid);
            sb.append(appContext.userInfo.getUid());
            sb.append(appContext.appKey);
            String sign= SignUtils.sign(sb.toString()).toLowerCase();
            params.put("sign", sign);
            params.put("uid", appContext.userInfo.getUid());
            params.put("qid",qid);
            params.put("appid",appContext.appId);
            OkHttpUtils.postForm("index.php?r=sdk/mark_read", params, new JsonResponseCallback() {
                @Override
                public void onResult(int resultCode, String message, final JSONObject object) {
                }
            });
        } catch (JSONException e) {
            // A JSONException is only logged; the caller gets no signal that nothing was sent.
            LogUtil.e(e.toString());
        }
    }
}
