package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Body of a topic or notice page shown above its replies: subclasses inflate and bind their views
 * in initView. This base keeps the row of users who liked it and the button that switches the
 * reply order (newest or oldest first).
 */
public abstract class TopicBodyBaseView extends RelativeLayout implements View.OnClickListener {

    protected RelativeLayout praiseUserLayout;
    protected TextView praiseUserView;
    protected Button replyOrderButton;
    protected PopupListener popupListener;

    public TopicBodyBaseView(Context context) {
        super(context);
        // initView runs inside the superclass constructor, before a subclass's field initializers.
        // A subclass field with an initializer would overwrite what initView stored in it.
        initView(context);
    }

    public TopicBodyBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicBodyBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected abstract void initView(Context context);

    public abstract void setLoadAllVisibility(int visibility);

    public abstract void setPraiseCount(int praiseCount);

    /**
     * isPraise 1 when the user liked it.
     */
    public abstract void setPraiseState(int isPraise);

    /**
     * Shows the current order on the button: 1 newest first, 0 oldest first.
     */
    public void setReplyOrder(int orders) {
        // replyOrderButton is set only by subclasses. While it is null, these setters do nothing.
        if (replyOrderButton != null) {
            // Any value other than 1 shows the oldest-first label.
            replyOrderButton.setText(orders == 1 ? R.string.topic_reply_order_new : R.string.topic_reply_order_old);
        }
    }

    public void setReplyOrderEnable(boolean enable) {
        if (replyOrderButton != null) {
            replyOrderButton.setEnabled(enable);
        }
    }

    public void setReplyOrderVisiable(int visibility) {
        if (replyOrderButton != null) {
            replyOrderButton.setVisibility(visibility);
        }
    }

    /**
     * Clicks the subclass does not handle; the base views have their own listeners.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Told before the body shows its copy pop-up.
     */
    public interface PopupListener {
        void onShowPopup();
    }
}
