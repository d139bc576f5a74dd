package com.bratevio.sdk.inner.platform;

import com.bratevio.sdk.inner.base.LoginResult;
import com.bratevio.sdk.inner.base.PayResult;

/**
 * Receives the SDK's results. onResult carries failures and other coded results.
 */
public interface IListener {
    void onResult(int code, String msg);

    void onInit();

    void onLoginResult(LoginResult result);

    void onLogout();

    void onPayResult(PayResult result);

    void onSubmitExtraDataResult();
}
