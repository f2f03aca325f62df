package com.elnoren.mobile.notify.ui;

import android.content.Context;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

/**
 * The replies of an approval notice (source types 4001 and 4002): the approvers' opinions, which
 * are never pinned.
 */
public class ApprovalReplyAdapter extends ShowNoticeAdapter {

    public ApprovalReplyAdapter(Context context, List<TopicReply> replies, OperationAuth auth) {
        super(context, replies, auth);
    }

    /**
     * Turns pinning off for every reply. Everything else behaves as in ShowNoticeAdapter.
     */
    @Override
    protected boolean canTop() {
        return false;
    }
}
