/*
 * Holds a topic's id, its circle's id and name, and a bbsid as read-only values. The class has no
 * setters, and nothing in it assigns the fields.
 */
package com.elnoren.mobile.resource;

/**
 * Content of a group topic resource (cataid 100000020).
 */
public class ResTopic {

    private String id;
    private String circleId;
    private String circleName;
    private String bbsid;

    public String getId() {
        return id;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getBbsid() {
        return bbsid;
    }
}
