package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.PullToRefreshListView;

/**
 * The list of a topic or notice page: the body as header, then the replies, with pull-to-refresh.
 */
public class TopicListView extends PullToRefreshListView {

    /**
     * Only the attribute constructor exists, so this list is created from a layout.
     */
    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Collapses the pull header; it shows again only while the user pulls.
     */
    public void hideRefreshHeader() {
        onRefreshComplete();
    }
}
