/*
 * Connects the game's native layer to a third-party login and payment SDK and to Facebook sharing
 * and invites, all through one singleton. initSDK must run first. It stores the activity and the
 * game's handler, initialises the sdk with YYData's channel and key, registers the sdk listener
 * and builds the share dialog. Login, share and invite outcomes arrive later through listeners.
 * Each is posted to the stored handler as a Message with what 10002 and an obj string of the form
 * callbackName#json. A login requested before init finishes is remembered by flags and replayed
 * from onInit.
 */
package com.rennonix.sdk_template;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bratevio.sdk.BratevioListener;
import com.bratevio.sdk.BratevioSDK;
import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.platform.FaceBookInviteListener;
import com.bratevio.sdk.inner.utils.PermissionUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {

    /**
     * Created eagerly and shared by every caller, so the init flags and stored activity are
     * process-wide state.
     */
    private static final Login ourInstance = new Login();
    private Login() {
    }

    public static Login getInstance() {
        return ourInstance;
    }

    /**
     * Set only inside onInit; until then login() just records the request and returns.
     */
    private boolean isInitSuccess = false;
    /**
     * Marks a login asked for before init completed, so onInit knows to replay it.
     */
    private boolean isCallLogin = false;
    /**
     * Keeps the first non-empty sid given to login; later calls do not overwrite it once it is
     * set.
     */
    private String m_loginParam = "";
    Activity m_mainActivity = null;
    /**
     * Receives every result message; callbacks that fire before initSDK sets it would throw
     * NullPointerException on sendMessage.
     */
    Handler m_mainHandler = null;
    private boolean isLogined = false;

    private final BratevioSDK sdk = BratevioSDK.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 10001 starts an sdk login; any other message is ignored.
            if (msg.what == 10001) {
                //登录游戏
                sdk.wdLogin();
            }
        }
    };

    public void initSDK(Activity mainActivity, Handler mainHandler)
    {
        m_mainActivity = mainActivity;
        m_mainHandler = mainHandler;

        // The listener is registered right after this call, and its onInit is the only place
        // isInitSuccess becomes true.
        sdk.wdInital(m_mainActivity, YYData.m_channel, YYData.m_appkey);
        sdk.wdSetListener(new BratevioListener() {
            @Override
            public void onInit() {
                System.out.print("初始化成功");
                isInitSuccess = true;
                // Replays a login requested before init, using the sid that the earlier login call
                // stored in m_loginParam.
                if (isCallLogin && isInitSuccess) {
                    login(m_loginParam);
                }

                String[] permissionList = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
                // The permission check runs on every init, after any replayed login has been
                // started.
                PermissionUtils.checkPermission(m_mainActivity, permissionList);
            }

            @Override
            public void onLoginResult(LoginResult result) {
                System.out.print("登录成功");
                sdkLoginCallBack(result);
            }

            @Override
            public void onLogout() {
                System.out.print("注销成功");
            }

            @Override
            public void onPayResult(PayResult payResult) {
                System.out.print("支付成功," + payResult.toString());
            }

            @Override
            public void onResult(int code, String msg) {
                System.out.print(msg);
            }

            @Override
            public void onSubmitExtraDataResult() {
                System.out.print("提交角色信息成功");
            }
        });

        //Facebook 分享
        m_callbackManager = CallbackManager.Factory.create();
        // Share results reach the callback below only through m_callbackManager, which is fed from
        // onActivityResult.
        m_shareDialog = new ShareDialog(m_mainActivity);

        m_shareDialog.registerCallback(
                m_callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        System.out.print("fb_share onSuccess");
                        sdkShareCallBack(result);
                    }

                    @Override
                    public void onCancel() {
                        System.out.print("fb_share onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        System.out.print("fb_share onError");
                    }
                });
    }

    /**
     * Example: login("abc") before init stores "abc", leaves isCallLogin true and returns. onInit
     * then calls login("abc") again, which now clears the flag and reaches loginSDK.
     */
    public void login(String sid) {
        if(m_loginParam.equals("")){
            m_loginParam = sid;
        }

        isCallLogin = true;

        if (!isInitSuccess) {
            return;
        }

        if (isInitSuccess) {
            isCallLogin = false;
            //登录
            loginSDK();
        }
    }

    /**
     * Always logs out before logging in; logoutNative reuses the same sequence.
     */
    public void loginSDK()
    {
        //注销
        sdk.wdLogout();
        //登录游戏
        sdk.wdLogin();
    }

    /**
     * Stores sid and uid in YYData for other code, then sends the game a string like
     * loginNativeCallBack#{"channel":...,"token":...}. The message is built after the catch, so if
     * a put throws, the fields added so far are still sent.
     */
    private void sdkLoginCallBack(LoginResult result)
    {
        Message m = new Message();
        m.what = 10002;

        JSONObject json = new JSONObject();
        try {

            // The token and sid fields both carry getSid().
            YYData.m_token = result.getSid();
            YYData.m_userId =  result.getUid();

            json.put("channel", YYData.m_channel);
            json.put("token", YYData.m_token);
            json.put("userId", YYData.m_userId);
            json.put("apiHost", YYData.apiHost);
            json.put("name", result.getNickname());
            json.put("email", result.getEmail());
            json.put("profile", result.getProfile());
            json.put("extension", result.getExtension());
            json.put("fbId", result.getFbId());
            json.put("sid", result.getSid());
            json.put("code_version", YYData.getPackageVersionName(m_mainActivity));

        }catch (Exception e) {
            e.printStackTrace();
        }
        m.obj = "loginNativeCallBack#" + json.toString();
        m_mainHandler.sendMessage(m);
    }

    /**
     * Acts only after init; a call made earlier is dropped rather than queued as login does.
     */
    public void logoutNative(String jsonStr)
    {
        System.out.print("logoutNative");
        //注销
        if (isInitSuccess) {
            isCallLogin = false;
            //登录
            loginSDK();
        }
    }

    /**
     * Receives the order JSON already assembled by Purchase.buy.
     */
    public void paySDK(JSONObject json)
    {
        sdk.wdPay(json);
    }


    /**
     * The wrappers fix the type code: 2 for create, 3 for enter and 4 for level up. upDataNative
     * passes -1 so that commonUp derives the type from dataType.
     */
    public void roleCreateUp(String json) {
        commonUp(2, json);
    }
    public void roleEnter(String json) {
        commonUp(3, json);
    }
    public void roleLevelUp(String json) {
        commonUp(4, json);
    }
    public void upDataNative(String json) {
        commonUp(-1, json);
    }
    //"serverId":"2","serverName":"区服名称","roleId":"123","roleName":"角色名","roleLevel":"角色等级"
    public void commonUp(int type, String json)
    {
        JSONObject m_json = new JSONObject();
        try {
            JSONObject jsonData = new JSONObject(json);

            // A missing key makes getString throw JSONException, which skips the submit entirely
            // and only prints the trace.
            String roleId = jsonData.getString("roleId");
            String serverId = jsonData.getString("serverId");
            String serverName = jsonData.getString("serverName");
            String roleName = jsonData.getString("roleName");
            String roleLv = jsonData.getString("roleLevel");

            // Example: type -1 with dataType "enter" becomes 3. An unrecognised dataType leaves
            // type at -1, and it is submitted as -1.
            if (type == -1) {
                String dataType = jsonData.getString("dataType");
                if ("create".equals(dataType)) {
                    type = 2;
                } else if ("enter".equals(dataType)){
                    type = 3;
                } else if ("levelup".equals(dataType)){
                    type = 4;
                }
            }

            m_json.put("type", type);
            m_json.put("serverId", serverId);
            m_json.put("serverName", serverName);
            m_json.put("roleId", roleId);
            m_json.put("roleName", roleName);
            m_json.put("roleLevel", roleLv);
            // payLevel repeats the role level.
            m_json.put("payLevel", roleLv);

            m_json.put("extension", "");
            m_json.put("customUrl", "");
            sdk.wdSubmitExtraData(m_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    enum UpType
    {
        create,
        role,
        level
    }


    public void onPause() {
        sdk.onActivityPause();
    }

    public void onResume() {
        sdk.onActivityResume();
    }

    public void onDestroy() {
        sdk.onActivityDestroy();
    }

    /**
     * Returns true for every key code, reporting the event as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        return true;
    }

    /**
     * Both the Facebook callback manager and the sdk see every activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //分享 FB
        m_callbackManager.onActivityResult(requestCode, resultCode ,intent);
        sdk.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Nothing here catches the ActivityNotFoundException that startActivity throws when no app can
     * view the URI.
     */
    public void openUrl(final String url) {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        m_mainActivity.startActivity(intent);
    }

    /**
     * Exceptions from the sdk call are printed and swallowed.
     */
    public void skipMemberCenter(String json) {
        try {
            BratevioSDK.getInstance().wdUserCenter(m_mainActivity);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void skipServiceCenter(String json) {
        try {
            BratevioSDK.getInstance().wdService(m_mainActivity);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    CallbackManager m_callbackManager;
    ShareDialog m_shareDialog;

    /**
     * The whole string is used as the shared link URL. m_shareDialog exists only after initSDK.
     */
    public void shareLinkContent(String shareContent) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareContent))
                .build();
        m_shareDialog.show(content);
    }

    /**
     * Called only from the share onSuccess callback, so ret is always 1; cancel and error post
     * nothing to the game.
     */
    private void sdkShareCallBack(Sharer.Result result)
    {
        Message m = new Message();
        m.what = 10002;

        JSONObject json = new JSONObject();
        try {
            json.put("ret", 1);
        }catch (Exception e) {
            e.printStackTrace();
        }
        m.obj = "fbShareNativeCallBack#" + json.toString();
        m_mainHandler.sendMessage(m);
    }

    /**
     * param is "title|msg" split on the pipe, and extra segments are ignored. Example: "Join|Come
     * play|x" gives title "Join" and msg "Come play". Empty input or a single segment shows a tip
     * dialog instead of inviting.
     */
    public void inviteFriend(String param) {
        if (param.equals("")) {
            showDialogTip("传入参数有误");
            return;
        }

        String[] arr = param.split("\\|");

        if(arr.length < 2) {
            showDialogTip("传入的参数少于两个");
            return;
        }

        String title = arr[0];
        String msg = arr[1];

        // Success reports ret 1; cancel, error and failure each report ret 0.
        BratevioSDK.getInstance().wdInviteFaceBook(title, msg, new FaceBookInviteListener() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                sdkInviteCallBack(1);
            }

            @Override
            public void onCancel() {
                System.out.print("邀请取消");
                sdkInviteCallBack(0);
            }

            @Override
            public void onError(FacebookException error) {
                System.out.print("邀请出错："+error.toString());
                sdkInviteCallBack(0);
            }

            @Override
            public void onFailed(String error) {
                System.out.print("邀请失败："+error);
                sdkInviteCallBack(0);
            }
        });
    }

    /**
     * Both buttons have null listeners, so either one just dismisses the dialog.
     */
    private void showDialogTip(String title)
    {
        new AlertDialog.Builder(m_mainActivity).setTitle("提示").setMessage(
                title).setPositiveButton("是", null).setNegativeButton("否", null).show();
    }

    /**
     * Uses the same what and callbackName#json format as the login and share results.
     */
    private void sdkInviteCallBack(int ret)
    {
        Message m = new Message();
        m.what = 10002;

        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
        }catch (Exception e) {
            e.printStackTrace();
        }
        m.obj = "fbInviteNativeCallBack#" + json.toString();
        m_mainHandler.sendMessage(m);
    }

    public void inviteLine(String message) {
        try {
            Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(message, "UTF-8"));
            m_mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
