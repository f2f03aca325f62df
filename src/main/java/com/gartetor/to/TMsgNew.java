package com.gartetor.to;

/**
 * A server answer {"result", "msg", "msgOk", "errorCode", "errorMsg"} whose "msg" payload may be
 * an object of any type; "inviteUnit" carries a unit the server picked, as raw JSON.
 */
public class TMsgNew {
    private int result;
    /**
     * Object because the payload type differs by call; callers cast it or read it again.
     */
    private Object msg;
    private String msgOk;
    private String errorCode;
    private String errorMsg;
    /**
     * Kept as raw JSON text so each caller can parse the unit into its own type.
     */
    private String inviteUnitJson;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getMsgOk() {
        return msgOk;
    }

    public void setMsgOk(String msgOk) {
        this.msgOk = msgOk;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getInviteUnitJson() {
        return inviteUnitJson;
    }

    public void setInviteUnitJson(String inviteUnitJson) {
        this.inviteUnitJson = inviteUnitJson;
    }
}
