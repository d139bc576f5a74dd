/*
 * Forwards the friend-finder result to the invite listener kept by InviteLoginCallback; that
 * listener is reached only after a Facebook login. On success it also reports the invite to
 * ControlCenter.gameService, with the Facebook app id, the title and message from the login
 * callback, and the token and user id from the login.
 */
package com.bratevio.sdk.inner.platform;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;

class InviteDialogCallback implements FacebookCallback<FriendFinderDialog.Result> {
  final InviteLoginCallback loginCallback;
  /**
   * token and userId come from the login that just finished, not from the current access token.
   */
  final String token;
  final String userId;

  InviteDialogCallback(InviteLoginCallback loginCallback, String token, String userId) {
    this.loginCallback = loginCallback;
    this.token = token;
    this.userId = userId;
  }

  @Override
  public void onSuccess(FriendFinderDialog.Result result) {
    if( this.loginCallback.listener !=null )
    this.loginCallback.listener.onSuccess( result );

    ControlCenter.gameService.reportInvite(
        this.loginCallback.controlCenter.facebookAppId,
        this.token,
        this.loginCallback.title,
        this.loginCallback.message,
        this.userId);
  }

  @Override
  public void onCancel() {
    if( this.loginCallback.listener !=null )
    this.loginCallback.listener.onCancel();
  }

  @Override
  public void onError(FacebookException error) {
    if( this.loginCallback.listener !=null )
    this.loginCallback.listener.onError( error );
  }
}
