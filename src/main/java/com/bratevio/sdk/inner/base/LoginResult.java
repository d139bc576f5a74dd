/*
 * Mutable holder for a login's account data. Its fields start null and are filled through setters.
 * profile and extension have getters but no setters, so a result built only through this class's
 * own methods leaves them null.
 */
package com.bratevio.sdk.inner.base;

/**
 * What a successful SDK login hands to the listener. sid is the session token.
 */
public class LoginResult {
    private String uid;
    private String sid;
    private String nickname;
    private String email;
    private String profile;
    private String extension;
    private String fbId;
    /**
     * Has a setter but no getter, and toString leaves it out.
     */
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile() {
        return profile;
    }

    public String getExtension() {
        return extension;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // Prints every field except accessToken, so the string can be written to a log without the
        // token.
        return "LoginResult{uid=" + uid + ", sid=" + sid + ", nickname=" + nickname
                + ", email=" + email + ", profile=" + profile + ", extension=" + extension
                + ", fbId=" + fbId + "}";
    }
}
