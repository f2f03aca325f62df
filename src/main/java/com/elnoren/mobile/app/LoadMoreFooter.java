package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The load-more footer of a SwipeMenuRecyclerView: a spinner while a page loads, else a text
 * that says whether there is more (tap it to load) or not.
 */
public class LoadMoreFooter extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {
    private final ProgressBar progressBar;
    private final TextView textView;
    private boolean loading;
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener;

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
        setOnClickListener(this);
        onLoadFinish(false, true);
    }

    public void showFooter() {
        setVisibility(VISIBLE);
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    public void setLoadMoreListener(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        onWaitToLoadMore(loadMoreListener);
    }

    public void setLoadState(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the spinner, for a page that is being loaded. */
    public void showLoading() {
        loading = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onLoading() {
        showLoading();
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        progressBar.setVisibility(GONE);
        textView.setText(dataEmpty ? "暂无数据" : hasMore ? "点击加载更多" : "没有更多了");
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        loading = false;
        progressBar.setVisibility(GONE);
        textView.setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        if (!loading && loadMoreListener != null) {
            showLoading();
            loadMoreListener.onLoadMore();
        }
    }
}
