package com.bratevio.sdk.api.callback;

/**
 * Result of an asynchronous SDK request. onFailure gets an error code, a message for the user and
 * an extra value that may be empty.
 */
public interface ResultCallback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg, String extra);
}
