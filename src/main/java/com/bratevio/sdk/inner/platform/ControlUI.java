/*
 * A single ControlUI instance keeps the session object and context passed to init and uses them
 * for every later request. Init copies the client id and key into the session, restores saved
 * credentials and cached pay info, then posts init to the server. The visitor and email logins
 * post straight to the server. The Google and Facebook buttons hand off to ControlCenter, and
 * onGoogleLogin and onFacebookLogin post the account data they are given. All four server logins
 * go through requestLogin. The loading and web-pay dialogs are built on the main thread, and
 * closing the web-pay dialog starts payment verification on a new thread.
 */
package com.bratevio.sdk.inner.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.bratevio.sdk.inner.base.AppContext;
import com.bratevio.sdk.inner.base.GoogleUserInfo;
import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayInfo;
import com.bratevio.sdk.inner.base.PayInfoCache;
import com.bratevio.sdk.inner.base.UserInfo;
import com.bratevio.sdk.inner.okhttp.JsonResponseCallback;
import com.bratevio.sdk.inner.service.ServerApiClient;
import com.bratevio.sdk.inner.ui.UiState;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.ImageSaveUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's own UI and session requests: init, the four logins, the login, loading and web-pay
 * dialogs. Server replies are handled on the main thread.
 */
public class ControlUI {

    /**
     * showDialog opens the login dialog whatever type and msg are passed to it.
     */
    public enum DIALOG_TYPE {
        LOGIN_MAIN
    }

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final ControlUI instance = new ControlUI();

    /**
     * session and context stay null until init runs. init must therefore come before any login,
     * since loginByVisitor and requestLogin read them.
     */
    private AppContext session;
    private Context context;
    /**
     * loginDialog is kept so that a second showDialog call while it is visible does nothing.
     * loadingDialog is kept so showLoading can replace it and dismissLoading can close it.
     */
    private Dialog loginDialog;
    private Dialog loadingDialog;

    private ControlUI() {
    }

    public static ControlUI getInstance() {
        return instance;
    }

    /**
     * The SDK counts as initialised (and the listener hears onInit) only after the server accepts
     * init.
     */
    public void init(AppContext ctx, Context context, String clientId, String clientKey) {
        this.session = ctx;
        this.context = context;
        ctx.appId = clientId;
        ctx.appKey = clientKey;
        // The channel is set to the client id as well; no separate channel value is taken.
        ctx.channel = clientId;
        // Credentials saved by an earlier successful email login are read back here, so they are
        // on the session before any login starts.
        ctx.credentials.setUsername(ImageSaveUtils.getString(context, "username"));
        ctx.credentials.setPassword(ImageSaveUtils.getString(context, "password"));
        PayInfoCache.getInstance().load(context);

        // With no name/value pairs, the sign is computed over just appId + appKey. That is why
        // both are written to the session above before this call.
        ServerApiClient.postAsync("init", ServerApiClient.signedParams(), new JsonResponseCallback() {
            @Override
            public void onResult(final int resultCode, final String message, JSONObject content) {
                final ControlCenter controlCenter = ControlCenter.getInstance();
                controlCenter.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success resets UiState.status to 0 and marks init done before notifying
                        // the listener. Any other code reaches the listener as -100 with the
                        // server's message.
                        if (resultCode == SUCCESS) {
                            UiState.status = 0;
                            controlCenter.markInitDone();
                            controlCenter.notifyInitSuccess();
                        } else {
                            controlCenter.notifyResult(-100, message);
                        }
                    }
                });
            }
        });
    }

    public void showDialog(final Activity activity, DIALOG_TYPE type, String msg) {
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs through runOnMainThread because the Dialog must be built and shown on the
                // main thread.
                showLoginMain(activity);
            }
        });
    }

    private void showLoginMain(final Activity activity) {
        // While a login dialog is still showing, no second one is opened, so repeated failures or
        // calls do not stack dialogs.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and every view below are looked up by resource name through uiUtils.getResId.
        dialog.setContentView(uiUtils.getResId("com_bratevio_sdk_login_main", "layout"));
        // Touching outside the dialog leaves it open.
        dialog.setCanceledOnTouchOutside(false);

        final View emailForm = dialog.findViewById(uiUtils.getResId("com_bratevio_login_email_form", "id"));
        final EditText username = dialog.findViewById(uiUtils.getResId("com_bratevio_login_username", "id"));
        final EditText password = dialog.findViewById(uiUtils.getResId("com_bratevio_login_password", "id"));

        dialog.findViewById(uiUtils.getResId("com_bratevio_login_visitor", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each login button dismisses the dialog before starting its login, so a failed
                // login can open a fresh dialog through requestLogin.
                dialog.dismiss();
                loginByVisitor();
            }
        });
        dialog.findViewById(uiUtils.getResId("com_bratevio_login_email", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only reveals the email form; the email login itself starts from the
                // submit button.
                emailForm.setVisibility(View.VISIBLE);
            }
        });
        dialog.findViewById(uiUtils.getResId("com_bratevio_login_google", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginByGoogle();
            }
        });
        dialog.findViewById(uiUtils.getResId("com_bratevio_login_facebook", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginByFacebook();
            }
        });
        dialog.findViewById(uiUtils.getResId("com_bratevio_login_submit", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account name is trimmed, but the password is sent exactly as typed. If
                // either one is empty, a toast is shown and the dialog stays open.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString();
                if (user.isEmpty() || pass.isEmpty()) {
                    ControlCenter.getInstance().showToastOn(activity, "請輸入帳號和密碼");
                    return;
                }
                dialog.dismiss();
                loginByEmail(user, pass);
            }
        });

        loginDialog = dialog;
        dialog.show();
    }

    public void loginByVisitor() {
        // The signed form has the single field deviceid, so the sign covers appId + deviceId +
        // appKey.
        requestLogin("visitor", "visitor_login", ServerApiClient.signedParams("deviceid", session.deviceId), null);
    }

    public void loginByEmail(String username, String password) {
        // With these two fields, the sign input is appId + password + username + appKey, because
        // "password" sorts before "username".
        requestLogin("email", "email_login", ServerApiClient.signedParams("username", username, "password", password), null);
    }

    public void loginByGoogle() {
        ControlCenter.getInstance().loginWithGoogle();
    }

    public void loginByFacebook() {
        ControlCenter.getInstance().loginWithFacebook();
    }

    public void onGoogleLogin(GoogleUserInfo googleUserInfo) {
        // The sign takes these values in the name order email, googleid, idtoken.
        requestLogin("google", "google_login", ServerApiClient.signedParams("googleid", googleUserInfo.getId(),
                "email", googleUserInfo.getEmail(), "idtoken", googleUserInfo.getIdToken()), null);
    }

    public void onFacebookLogin(String fbId, String accessToken) {
        // fbId is passed through to the LoginResult so the listener receives the Facebook id; the
        // other logins pass null.
        requestLogin("facebook", "facebook_login", ServerApiClient.signedParams("fbid", fbId, "accesstoken", accessToken), fbId);
    }

    /**
     * Success stores the user and the login type (so the next login repeats it) and notifies the
     * listener. Any failure reports -200 and opens LOGIN_MAIN so the user can choose again.
     */
    private void requestLogin(final String loginType, String name, final HashMap<String, String> params, final String fbId) {
        ServerApiClient.postAsync(name, params, new JsonResponseCallback() {
            @Override
            public void onResult(final int resultCode, final String message, final JSONObject content) {
                final ControlCenter controlCenter = ControlCenter.getInstance();
                controlCenter.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure reports -200 to the listener. It then reopens the login dialog
                        // only when ControlCenter's context is an Activity, because a Dialog needs
                        // an Activity to show.
                        if (resultCode != SUCCESS) {
                            controlCenter.notifyResult(-200, message);
                            if (controlCenter.getContext() instanceof Activity) {
                                showDialog((Activity) controlCenter.getContext(), DIALOG_TYPE.LOGIN_MAIN, "");
                            }
                            return;
                        }
                        // A reply without a data object still yields a UserInfo, each field
                        // holding the empty string that optString returns for a missing key.
                        JSONObject data = content.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(data.optString("uid"));
                        userInfo.setUsername(data.optString("username"));
                        userInfo.setEmail(data.optString("email"));
                        userInfo.setIsbind(data.optString("isbind"));
                        userInfo.setAreaCode(data.optString("areaCode"));
                        userInfo.setPhoneNumber(data.optString("phoneNumber"));
                        session.userInfo = userInfo;

                        // loginType is saved for every successful login. The account and password
                        // are saved only for email logins, and they are taken from params, so they
                        // are the exact values that were sent.
                        ImageSaveUtils.putString(context, "loginType", loginType);
                        if ("email".equals(loginType)) {
                            ImageSaveUtils.putString(context, "username", params.get("username"));
                            ImageSaveUtils.putString(context, "password", params.get("password"));
                            session.credentials.setUsername(params.get("username"));
                            session.credentials.setPassword(params.get("password"));
                        }
                        // Only an isbind value of "1" counts as bound; any other value, including
                        // a missing one, gives false. The flag is then saved.
                        session.isBindEmail = "1".equals(userInfo.getIsbind());
                        ImageSaveUtils.putBoolean(context, "isBindEmail", session.isBindEmail);

                        LoginResult result = new LoginResult();
                        result.setUid(userInfo.getUid());
                        // The server's token becomes the sid handed to the listener.
                        result.setSid(data.optString("token"));
                        result.setNickname(data.optString("nickname"));
                        result.setEmail(userInfo.getEmail());
                        result.setFbId(fbId);
                        controlCenter.notifyLoginSuccess(result);
                    }
                });
            }
        });
    }

    public void showLoading(final Context context, final String msg) {
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any loading dialog already showing is dismissed first, so only the newest
                // message is on screen.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A finishing Activity gets no new dialog. loadingDialog then still refers to the
                // one just dismissed, which the isShowing checks treat as closed.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(uiUtils.getResId("com_bratevio_sdk_loading", "layout"));
                dialog.setCanceledOnTouchOutside(false);
                ((TextView) dialog.findViewById(uiUtils.getResId("com_bratevio_loading_text", "id"))).setText(msg);
                loadingDialog = dialog;
                dialog.show();
            }
        });
    }

    public void dismissLoading() {
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Cleared so the next call starts with nothing to dismiss.
                loadingDialog = null;
            }
        });
    }

    /**
     * When the dialog closes, the order is verified off the main thread (verifyPayment blocks and
     * ends in notifyPaySuccess or a -300 result).
     */
    public void showWebPay(final Activity activity, final PayInfo payInfo, final String payUrl) {
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen light theme without a title bar covers the game while the payment
                // page is open.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.setContentView(uiUtils.getResId("com_bratevio_sdk_webpay", "layout"));
                final WebView webView = dialog.findViewById(uiUtils.getResId("com_bratevio_webpay_web", "id"));
                webView.getSettings().setJavaScriptEnabled(true);
                // The page runs with JavaScript enabled. A plain WebViewClient keeps link
                // navigation inside this WebView instead of handing it to a browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(payUrl);
                dialog.findViewById(uiUtils.getResId("com_bratevio_webpay_close", "id")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button only dismisses the dialog; verification hangs off the
                        // dismiss listener, so every way of dismissing leads to it.
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The WebView is destroyed once the dialog is gone. The order is then
                        // verified whether the user paid or simply closed the page.
                        webView.destroy();
                        // onDismiss runs on the main thread, so the blocking verifyPayment call is
                        // moved to a new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ControlCenter.getInstance().verifyPayment(payInfo);
                            }
                        }).start();
                    }
                });
                dialog.show();
            }
        });
    }
}
