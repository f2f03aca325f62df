/*
 * Keeps a float view over a ListView by adding a blank white header, as tall as the float, to the
 * list. On each layout the float is placed at that header's top while the header is visible below
 * the top edge, and at 0 otherwise. The ListView is found at inflation, so setFloatHeight must be
 * called after that to attach the header. updateFloatPosition reads headerView, so setFloatHeight
 * must come before any layout with a float view set. ScrollListViewEvent posts for the same
 * Context trigger requestLayout, which reruns the placement; EventBus registration follows window
 * attach and detach.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.note.event.ScrollListViewEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatListRelativeLayout extends RelativeLayout {

    /**
     * Added as a child by setFloatView and moved by hand in updateFloatPosition.
     */
    private View floatView;

    private ListView listView;

    /**
     * Height given to both the header placeholder and the float view.
     */
    private int floatHeight;

    /**
     * Created by setFloatHeight. Its top, once it has scrolled, tells where the float should sit.
     */
    private View headerView;

    public FloatListRelativeLayout(Context context) {
        super(context);
    }

    public FloatListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the normal layout so the manual float position overrides the one
        // RelativeLayout gave it.
        updateFloatPosition();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
            }
        }
    }

    public void updateFloatPosition() {
        if (floatView != null && listView != null) {
            int top = headerView.getTop();
            int p = listView.getFirstVisiblePosition();
            // Only the first two list positions can still show the header. Further down, the float
            // is pinned at 0.
            if (p <= 1) {
                int vis = headerView.getVisibility();
                // follow the header while it is visible below the top edge
                if(top <= 0 || vis != VISIBLE){
                    // Skips the layout call when the float is already pinned at 0.
                    if(floatView.getTop() == 0){
                        return;
                    }
                    top = 0;
                }
            } else{
                top = 0;
            }
            floatView.layout(0, top, getWidth(), top + floatHeight);
        }
    }

    public void setFloatView(View floatView) {
        this.floatView = floatView;
        addView(floatView);
    }

    /**
     * Adds the header only if a ListView was found at inflation.
     */
    public void setFloatHeight(int floatHeight) {
        this.floatHeight = floatHeight;

        headerView = new View(getContext());
        headerView.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, floatHeight);
        headerView.setLayoutParams(lp);
        if (listView != null) {
            listView.addHeaderView(headerView);
        }
    }

    @Subscribe
    public void onScrollListView(ScrollListViewEvent event){
        // Only reacts to events from the same Context, so other screens' scrolls are ignored.
        if(event.getContext() == getContext()){
            requestLayout();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
