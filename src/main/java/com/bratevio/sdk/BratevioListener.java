package com.bratevio.sdk;

import com.bratevio.sdk.inner.platform.IListener;

/**
 * The game's listener: the six IListener callbacks, registered through BratevioSDK.wdSetListener.
 */
public interface BratevioListener extends IListener {
}
