package com.elnoren.mobile.login;

/**
 * The "msg" of an invite-code check: the unit the code belongs to (newfid, newdxfid, newfname)
 * and the account type to log in with, or, when the unit asks for more data, the field to fill in
 * and its description.
 */
public class ValidInvitationCodeResult {
    /**
     * No setters: filled only by parsing the msg object in InviteCodeValidateTask.
     */
    private int newfid;
    private String newdxfid;
    private String newfname;
    private int loginid;
    private String des;
    private String field;
    private String invitecode;

    public int getNewfid() {
        return newfid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public int getLoginid() {
        return loginid;
    }

    public String getDes() {
        return des;
    }

    public String getField() {
        return field;
    }

    public String getInvitecode() {
        return invitecode;
    }
}
