package com.elnoren.mobile.fanya.model;

/**
 * A student of a class as the student list returns it; type 1 draws the entry as a section
 * header.
 */
public class ClassManageStudent {

    private String uid;
    private String personId;
    private String name;
    private String loginName;
    private String img;
    private String url;
    /**
     * The only field with a setter, so a loaded entry's points can be changed in place without
     * rebuilding the entry.
     */
    private int integral;
    private int type;

    public String getUid() {
        return uid;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getType() {
        return type;
    }
}
