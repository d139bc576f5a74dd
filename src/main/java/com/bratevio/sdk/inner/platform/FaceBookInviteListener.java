package com.bratevio.sdk.inner.platform;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;

/**
 * Outcome of a Facebook friend invite. onFailed is used when the invite cannot start.
 */
public interface FaceBookInviteListener {
    void onSuccess(FriendFinderDialog.Result result);

    void onCancel();

    void onError(FacebookException error);

    void onFailed(String msg);
}
