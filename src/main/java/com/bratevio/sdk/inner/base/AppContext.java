package com.bratevio.sdk.inner.base;

/**
 * Session state shared by the SDK. userInfo is null while nobody is logged in; role is the last
 * role reported through enterGame.
 */
public class AppContext {
    public String appId;
    public String appKey;
    public String channel;
    public String deviceId;
    public String sdkTag;
    public String appsFlyerUid;

    public UserInfo userInfo;
    public EnterGameBean role;
    public Credentials credentials = new Credentials();

    public boolean isBindEmail;
    public boolean facebookLogin;
    public boolean googleLogin;
    public boolean needRefresh;
}
