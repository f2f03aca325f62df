package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The footer of the mission list: blank, "展开" (tap to unfold the folded group) or the end of
 * the list.
 */
public class LoadMoreFooter extends TextView {
    private OnFooterClickListener footerClickListener;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerClickListener != null) {
                    footerClickListener.onFooterClick();
                }
            }
        });
    }

    public void setFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void showNormal() {
        setVisibility(VISIBLE);
        setText("");
    }

    public void showExpand() {
        setVisibility(VISIBLE);
        setText("展开");
    }

    public void showEnd() {
        setVisibility(VISIBLE);
        setText("已经到底了");
    }

    public void hideFooter() {
        setVisibility(GONE);
    }

    /** Drops the click listener and shows the blank footer. */
    public void reset() {
        footerClickListener = null;
        showNormal();
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }
}
