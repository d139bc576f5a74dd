package com.bratevio.sdk.inner.platform;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Outcome of a Facebook link share. onFailed is used when the share cannot start.
 */
public interface FaceBookShareListener {
    void onSuccess(Sharer.Result result);

    void onCancel();

    void onError(FacebookException error);

    void onFailed(String msg);
}
