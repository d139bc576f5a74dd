/*
 * Holds an immutable snapshot of a Google sign-in account: the constructor fixes nine values and
 * the getters only read them back. Nothing here checks or changes the values, so any of them may
 * be null when the caller passes null.
 */
package com.bratevio.sdk.inner.base;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * The Google account returned by Google sign-in.
 */
public class GoogleUserInfo {
    private final String displayName;
    private final String familyName;
    private final String givenName;
    private final String email;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    /**
     * Stored by reference and not copied, so getGrantedScopes returns the caller's set, and later
     * changes to that set show through.
     */
    private final Set<Scope> grantedScopes;
    private final Uri photoUrl;

    /**
     * Seven of the parameters are Strings, so passing them in the wrong order still compiles; the
     * order must match the fields.
     */
    public GoogleUserInfo(String displayName, String familyName, String givenName, String email,
                          String id, String idToken, String serverAuthCode,
                          Set<Scope> grantedScopes, Uri photoUrl) {
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
