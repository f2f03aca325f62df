package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The load-more footer of a list: a spinner while a page loads, else a text that says whether
 * there is more (tap it to load) or not. Status is 0 (more to load), 1 (loading) or 2 (no more);
 * a disabled footer is hidden and loads nothing. A list that loads no pages (the student's
 * missions) shows its own texts in it: blank, "展开" with a tap action of its own, or the end.
 */
public class LoadMoreFooter extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {
    private final ProgressBar progressBar;
    private final TextView textView;
    private int status;
    private boolean loadEnable = true;
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener;
    private OnFooterClickListener footerClickListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // This is 12 dp in pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        addView(textView);
        setOnClickListener(this);
        // The footer starts at status 0 with the tap-to-load text, so the first tap loads.
        onLoadFinish(false, true);
    }

    public void showFooter() {
        setVisibility(VISIBLE);
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    public void setLoadMoreListener(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // The three setters share one field, and the last one set wins. Storing it loads nothing.
        onWaitToLoadMore(loadMoreListener);
    }

    public void setListener(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        onWaitToLoadMore(loadMoreListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        onWaitToLoadMore(onLoadMoreListener);
    }

    public void setFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void setLoadState(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public boolean isLoading() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        // The status is kept. A footer disabled while loading stays at 1 and loads nothing until
        // onLoadFinish or onLoadError.
        setVisibility(loadEnable ? VISIBLE : GONE);
    }

    /** Starts loading the next page, unless disabled, already loading or at the end. */
    public void loadMore() {
        // Status 1 and 2 both block, so a call during a load or after the last page does nothing.
        if (!loadEnable || status != 0) {
            return;
        }
        // The status goes to 1 before the listener runs, so a listener that calls loadMore again
        // returns at once.
        onLoading();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void showLoadMore() {
        onLoadFinish(false, true);
    }

    public void showNoMore() {
        onLoadFinish(false, false);
    }

    /** Drops the footer's own tap action and blanks its text; a page load under way goes on. */
    public void reset() {
        // With the tap action gone, a tap loads again when a load-more listener is set and the
        // status is 0.
        footerClickListener = null;
        showNormal();
    }

    public void showNormal() {
        showText("");
    }

    public void showExpand() {
        showText("展开");
    }

    public void showEnd() {
        showText("已经到底了");
    }

    private void showText(String text) {
        // Only the text and visibility change. The status and spinner stay as they were.
        setVisibility(VISIBLE);
        textView.setText(text);
    }

    /** Shows the footer, with its spinner while a page loads. */
    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        status = 1;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // Any finish leaves the loading state. dataEmpty only picks the text, so an empty list
        // with hasMore still loads on a tap.
        status = hasMore ? 0 : 2;
        progressBar.setVisibility(GONE);
        textView.setText(dataEmpty ? "暂无数据" : hasMore ? "点击加载更多" : "没有更多了");
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // The status goes back to 0, not 2, so a tap after an error tries the page again.
        status = 0;
        progressBar.setVisibility(GONE);
        textView.setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        // The footer's own tap action wins over loading. Loading by tap needs a load-more
        // listener.
        if (footerClickListener != null) {
            footerClickListener.onFooterClick();
        } else if (loadMoreListener != null) {
            loadMore();
        }
    }

    public interface OnLoadMoreListener extends SwipeMenuRecyclerView.LoadMoreListener {
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }
}
