package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.group.TopicReply;

/**
 * The actions menu of a notice reply.
 */
public class NoticeReplyMenu {

    /**
     * Told when the user pins or unpins a reply (the reply's top flag says which).
     */
    public interface OnReplyTopListener {
        void onReplyClick(TopicReply reply);
    }
}
