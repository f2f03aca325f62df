package com.elnoren.mobile.notify.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.ui.TopicReplyAdapter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBodyView;

import java.util.List;

/**
 * The replies of a notice. Above the first reply a line gives their count and order (a tap
 * switches the order); the sender of the notice pins or unpins a reply with a long press.
 * bodyView, the notice body shown above the list, takes the "load all" row and the order button.
 */
public class ShowNoticeAdapter extends TopicReplyAdapter {

    public NoticeBodyView bodyView;
    protected NoticeInfo notice;
    private NoticeReplyMenu.OnReplyTopListener onReplyTopListener;
    private NoticeBodyView.NoticeBodyListener noticeBodyListener;
    private TopicReplyOrder replyOrder;
    private int replyCountVisibility = View.VISIBLE;
    private int dividerVisibility = View.VISIBLE;

    public ShowNoticeAdapter(Context context, List<TopicReply> replies, OperationAuth auth) {
        super(context, replies, auth);
    }

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
        notifyDataSetChanged();
    }

    public void setOnReplyClickListener(NoticeReplyMenu.OnReplyTopListener onReplyTopListener) {
        this.onReplyTopListener = onReplyTopListener;
    }

    public void setNoticeBodyListener(NoticeBodyView.NoticeBodyListener noticeBodyListener) {
        this.noticeBodyListener = noticeBodyListener;
    }

    public void setReplyOrder(TopicReplyOrder replyOrder) {
        this.replyOrder = replyOrder;
        notifyDataSetChanged();
    }

    public void setLoadAllVisibility(int visibility) {
        if (bodyView != null) {
            bodyView.setLoadAllVisibility(visibility);
        }
    }

    public void setReplyCountVisibility(int visibility) {
        replyCountVisibility = visibility;
        notifyDataSetChanged();
    }

    public void setDividerVisibility(int visibility) {
        dividerVisibility = visibility;
        notifyDataSetChanged();
    }

    /**
     * Whether the user may pin replies: the sender of the notice.
     */
    protected boolean canTop() {
        return notice != null && notice.getSend_sign() == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_reply, parent, false);
        }
        ViewGroup replyLayout = (ViewGroup) view.findViewById(R.id.fl_reply);
        View oldRow = replyLayout.getChildCount() > 0 ? replyLayout.getChildAt(0) : null;
        View row = super.getView(position, oldRow, replyLayout);
        if (row != oldRow) {
            replyLayout.removeAllViews();
            replyLayout.addView(row);
        }
        final TopicReply reply = getItem(position);
        if (canTop()) {
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showTopMenu(reply);
                    return true;
                }
            });
        }

        TextView countView = (TextView) view.findViewById(R.id.tv_reply_count);
        if (position == 0 && replyCountVisibility == View.VISIBLE && notice != null) {
            countView.setVisibility(View.VISIBLE);
            int orders = replyOrder == null ? 0 : replyOrder.getOrders();
            countView.setText(context.getString(R.string.notice_reply_count, notice.getReply_count(),
                    context.getString(orders == 1 ? R.string.topic_reply_order_new : R.string.topic_reply_order_old)));
            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noticeBodyListener != null) {
                        noticeBodyListener.onReplyOrder();
                    }
                }
            });
        } else {
            countView.setVisibility(View.GONE);
        }
        view.findViewById(R.id.v_divider).setVisibility(dividerVisibility);
        return view;
    }

    private void showTopMenu(final TopicReply reply) {
        String item = context.getString(reply.getTop() == 1 ? R.string.notice_reply_untop : R.string.notice_reply_top);
        new AlertDialog.Builder(context).setItems(new String[]{item}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onReplyTopListener != null) {
                    onReplyTopListener.onReplyClick(reply);
                }
            }
        }).show();
    }
}
