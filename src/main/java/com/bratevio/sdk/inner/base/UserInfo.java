/*
 * Mutable holder for the logged-in user's account fields. All six are strings that start null and
 * are set one at a time.
 */
package com.bratevio.sdk.inner.base;

/**
 * The logged-in user. isbind is "0" for an account without an email and password.
 */
public class UserInfo {
    private String uid;
    private String username;
    private String email;
    /**
     * A String, not a boolean: callers compare it with "0" as text, and a null value is not equal
     * to "0".
     */
    private String isbind;
    /**
     * Area code and phone number are stored separately; nothing here joins them into one number.
     */
    private String areaCode;
    private String phoneNumber;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind = isbind;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
