package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Footer of a reply list: asks the listener for the next page when tapped or scrolled to, shows
 * "loading" until stopLoading, and the end text once there is nothing more.
 */
public class TopicReplyListFooterView extends TextView {

    /** States of getState(). */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    private int state = STATE_IDLE;
    private boolean loadMoreEnable = true;
    private String endText = "";
    private FooterListener footerListener;

    public TopicReplyListFooterView(Context context) {
        super(context);
        // 16 dp in pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an idle footer that can still load reacts to a tap, so repeated taps during
                // a load send a single request.
                if (state == STATE_IDLE && canLoadMore()) {
                    loadMore();
                }
            }
        });
        updateText();
    }

    public void setTopicReplyListFooterListener(FooterListener footerListener) {
        this.footerListener = footerListener;
    }

    public int getState() {
        return state;
    }

    public boolean canLoadMore() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        updateText();
    }

    public void setEndText(String endText) {
        this.endText = endText;
        updateText();
    }

    /**
     * Shows "loading" and asks the listener for the next page.
     */
    public void loadMore() {
        // State and text change before the listener runs, so a listener that calls stopLoading
        // straight away leaves the footer idle.
        state = STATE_LOADING;
        updateText();
        if (footerListener != null) {
            footerListener.onLoadMore();
        }
    }

    /**
     * The requested page arrived (or failed).
     */
    public void stopLoading() {
        state = STATE_IDLE;
        updateText();
    }

    private void updateText() {
        // The loading text wins over the others; otherwise the tap prompt shows while loading is
        // enabled, else endText.
        setText(state == STATE_LOADING ? "正在加载..." : loadMoreEnable ? "点击加载更多" : endText);
    }

    public interface FooterListener {
        void onLoadMore();
    }
}
