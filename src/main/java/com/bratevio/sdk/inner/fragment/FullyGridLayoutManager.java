package com.bratevio.sdk.inner.fragment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager for the picture grids. GridLayoutManager measures itself to its content,
 * so a wrap_content RecyclerView shows every row, also inside a list row.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
