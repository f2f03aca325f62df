package com.elnoren.mobile.fanya;

/**
 * A teacher of a course's teaching team, as the server lists them for course notice copies.
 */
public class CourseNoticeCCPerson {

    /**
     * All four fields are strings without setters; this class never assigns them.
     */
    private String uid;
    private String name;
    private String img;
    private String loginName;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLoginName() {
        return loginName;
    }
}
