/*
 * Handles the Facebook login that inviteFriends starts when no valid token exists. On success it
 * opens a FriendFinderDialog on the ControlCenter activity and registers an InviteDialogCallback
 * with the new token and user id, so the invite outcome reaches the caller's listener. Cancel and
 * error only clear the session's facebookLogin flag and log the event; the invite listener hears
 * nothing then.
 */
package com.bratevio.sdk.inner.platform;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bratevio.sdk.inner.log.LogUtil;

class InviteLoginCallback implements FacebookCallback<LoginResult> {
  final ControlCenter controlCenter;
  final FaceBookInviteListener listener;
  final String title;
  final String message;

  InviteLoginCallback(
      ControlCenter controlCenter,
      FaceBookInviteListener listener,
      String title,
      String message) {
    this.controlCenter = controlCenter;
    this.listener = listener;
    this.title = title;
    this.message = message;
  }

  @Override
  public void onSuccess(LoginResult loginResult) {
    AccessToken accessToken = loginResult.getAccessToken();
    String userId = accessToken.getUserId();
    String token = accessToken.getToken();
    FriendFinderDialog dialog = new FriendFinderDialog(this.controlCenter.activity);

    // Registered on the same callbackManager that ControlCenter.onActivityResult forwards to; the
    // dialog's result arrives only through that forwarding.
    dialog.registerCallback(
        this.controlCenter.callbackManager, new InviteDialogCallback(this, token, userId));

    dialog.show();
  }

  @Override
  public void onCancel() {
    this.controlCenter.sessionData.facebookLogin = false;
    LogUtil.e("登录取消");
  }

  @Override
  public void onError(FacebookException exception) {
    LogUtil.e("登录错误:" + exception);
    controlCenter.sessionData.facebookLogin = false;
    // An authorization error also logs out of Facebook, so the next attempt starts logged out.
    if (exception instanceof FacebookAuthorizationException) {
      LoginManager.getInstance().logOut();
    }
  }
}
