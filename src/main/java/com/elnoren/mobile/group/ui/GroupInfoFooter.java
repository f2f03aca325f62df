package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Footer of a member list: "load more" while more can be loaded (a tap asks the listener for the
 * next page), the empty text once the list turned out empty.
 */
public class GroupInfoFooter extends TextView {

    private boolean loadMoreEnabled;
    private GroupInfoFooterListener listener;

    public GroupInfoFooter(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF999999);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreEnabled && listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        setLoadMoreEnabled(false);
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        setText(loadMoreEnabled ? getContext().getString(R.string.group_footer_load_more) : "");
    }

    public void showEmpty() {
        setText(R.string.group_footer_empty);
    }

    /**
     * onExtraAction and onSecondaryAction are the actions of a group's own footer buttons;
     * onLoadMore asks for the next page.
     */
    public interface GroupInfoFooterListener {
        void onExtraAction();

        void onSecondaryAction();

        void onLoadMore();
    }
}
