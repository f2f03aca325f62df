package com.gartetor.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list footer that asks its OnLoadMoreListener for the next page. Status is one of
 * STATUS_LOAD_MORE (waiting), STATUS_LOADING and STATUS_NO_MORE; a disabled footer is hidden and
 * loads nothing.
 */
public class LoadMoreFooter extends LinearLayout {
    public static final int STATUS_LOAD_MORE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO_MORE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private int status;
    private boolean loadEnable = true;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        addView(textView);
        showLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public int getStatus() {
        return status;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        setVisibility(loadEnable ? VISIBLE : GONE);
    }

    /** Starts loading the next page, unless disabled, already loading or at the end. */
    public void loadMore() {
        if (!loadEnable || status != STATUS_LOAD_MORE) {
            return;
        }
        setStatus(STATUS_LOADING, "正在加载...");
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void showLoadMore() {
        setStatus(STATUS_LOAD_MORE, "加载更多");
    }

    public void showNoMore() {
        setStatus(STATUS_NO_MORE, "没有更多了");
    }

    private void setStatus(int status, String text) {
        this.status = status;
        progressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        textView.setText(text);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
