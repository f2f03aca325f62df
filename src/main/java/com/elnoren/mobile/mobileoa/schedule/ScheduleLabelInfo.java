/*
 * Holds one to-do label: its id, name, creation time and account, with plain accessors and three
 * constructors.
 */
package com.elnoren.mobile.mobileoa.schedule;

/**
 * A to-do label (a row of LabelTable): its name, when it was made and the account it belongs to.
 */
public class ScheduleLabelInfo {

    private int id;
    private String labelName;
    private long creattime;
    private String account;

    public ScheduleLabelInfo() {
    }

    /**
     * Only the name is set. The id and creattime stay 0 and the account stays null until set.
     */
    public ScheduleLabelInfo(String labelName) {
        this.labelName = labelName;
    }

    /**
     * Fills all four fields at once.
     */
    public ScheduleLabelInfo(int id, String labelName, long creattime, String account) {
        this.id = id;
        this.labelName = labelName;
        this.creattime = creattime;
        this.account = account;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
