package com.bratevio.sdk.inner.fragment;

import android.text.style.ForegroundColorSpan;

/**
 * Span that draws its text in one colour (ARGB).
 */
public class TextColor extends ForegroundColorSpan {

    public TextColor(int color) {
        super(color);
    }
}
