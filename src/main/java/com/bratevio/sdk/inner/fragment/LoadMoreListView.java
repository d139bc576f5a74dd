package com.bratevio.sdk.inner.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks its listener for the next page when it is scrolled to the last row. A footer
 * shows "載入中…" while a page loads, or the message of the last onLoadFinish/onLoadFail.
 * The list starts in the loading state, for the first page its owner requests itself; each page
 * request must end in onLoadComplete, onLoadFinish or onLoadFail.
 */
public class LoadMoreListView extends ListView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final String LOADING_TEXT = "載入中…";

    private final TextView footer;
    private LoadMoreListener listener;
    private boolean loading = true;
    // Set by onLoadFinish: there is no next page, so scrolling to the end asks for nothing.
    private boolean finished;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setTextSize(14);
        footer.setTextColor(Color.GRAY);
        footer.setText(LOADING_TEXT);
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setLoadMoreListen(LoadMoreListener listener) {
        this.listener = listener;
    }

    private void loadMore() {
        if (loading || finished || listener == null) {
            return;
        }
        loading = true;
        footer.setText(LOADING_TEXT);
        listener.onLoadMore();
    }

    /**
     * A page arrived and more may follow.
     */
    public void onLoadComplete() {
        loading = false;
        finished = false;
        footer.setText("");
    }

    /**
     * The last page arrived: no more loading, msg stays in the footer.
     */
    public void onLoadFinish(String msg) {
        loading = false;
        finished = true;
        footer.setText(msg);
    }

    /**
     * The page failed: msg stays in the footer, and scrolling to the end again retries.
     */
    public void onLoadFail(String msg) {
        loading = false;
        finished = false;
        footer.setText(msg);
    }
}
