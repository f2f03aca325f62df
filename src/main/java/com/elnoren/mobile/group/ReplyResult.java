package com.elnoren.mobile.group;

/**
 * The server's answer to a posted or edited reply (ApiUrls.getNoticeReplyUrl / getEditReplyUrl):
 * the reply's id, its text as stored, and the reply itself.
 */
public class ReplyResult {

    private int replyId;
    private String updateText;
    private TopicReply reply;

    public int getReplyId() {
        return replyId;
    }

    public String getUpdateText() {
        return updateText;
    }

    public TopicReply getReply() {
        return reply;
    }
}
