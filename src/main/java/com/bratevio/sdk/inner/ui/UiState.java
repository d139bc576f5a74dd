package com.bratevio.sdk.inner.ui;

/**
 * UI state of the SDK. status stays -1 until init has finished.
 */
public class UiState {
    public static int status = -1;
}
