/*
 * Adds next-page loading to the inherited pull-to-refresh list by keeping its own scroll listener
 * installed on the ListView and forwarding each scroll event to any listener a caller sets. A page
 * is requested when the last row is visible, more data is expected, no page is loading and no
 * refresh is running. It then marks a page as loading, shows the footer and calls the page
 * listener. hideFooter or showFooterResult must then end the load, or no further page is
 * requested.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * PullToRefreshListView that also loads the next page: when the last row comes into view while
 * more data is expected, the LoadNextPageListener is called and a footer shows the progress.
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {
    private TextView footer;
    /**
     * Starts false, so nothing is loaded until the owner calls setHasMoreData(true).
     */
    private boolean hasMoreData = false;
    private boolean loadingNextPage = false;
    private LoadNextPageListener loadNextPageListener;
    private AbsListView.OnScrollListener userScrollListener;

    public interface LoadNextPageListener {
        void onLoadNextPage();
    }

    public PullToRefreshAndLoadListView(Context context) {
        this(context, null);
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed through super, so the override below cannot replace it. The override only
        // stores the caller's listener, which this one forwards to first.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: with 20 rows in all, header and footer included, and rows 12 to 19
                // visible, 12 + 8 >= 20 starts a load. totalItemCount > 0 keeps an empty list from
                // loading. The loading flag stops the repeated onScroll calls from asking again.
                if (hasMoreData && !loadingNextPage && !isRefreshing() && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
    }

    /** Adds the footer row; call before setAdapter. */
    public void initFooter() {
        // Without initFooter the page listener is still called, just with no progress row shown.
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
    }

    private void loadNextPage() {
        // Set before the listener runs, so scroll events it causes do not start a second load.
        loadingNextPage = true;
        if (footer != null) {
            footer.setText("正在加载…");
            footer.setVisibility(VISIBLE);
        }
        if (loadNextPageListener != null) {
            loadNextPageListener.onLoadNextPage();
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public boolean isLoadingNextPage() {
        return loadingNextPage;
    }

    public void hideFooter() {
        // Also ends the load, so the next scroll to the end can request another page.
        loadingNextPage = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    /** Ends a page load and shows its result in the footer (a message, or nothing on success). */
    public void showFooterResult(boolean success, String msg) {
        loadingNextPage = false;
        if (footer == null) {
            return;
        }
        // Example: (true, null) hides the footer. (true, "no more") or (false, msg) shows msg.
        // (false, null) shows the failure text.
        if (success && msg == null) {
            footer.setVisibility(GONE);
        } else {
            footer.setText(msg != null ? msg : "加载失败");
            footer.setVisibility(VISIBLE);
        }
    }
}
