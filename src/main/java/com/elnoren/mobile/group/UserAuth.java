package com.elnoren.mobile.group;

/**
 * What the user may do with a note or topic (operationAuth) and with its replies (replyAuth).
 */
public class UserAuth {
    /**
     * Both stay null until their setter runs, and this class has no getters.
     */
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }
}
