package com.elnoren.mobile.chat.bean;

/**
 * How many tasks of a class are in progress and how many are finished.
 */
public class MissionStatusBean {

    private final String underWayCount;
    private final String finishCount;

    /**
     * Both counts are kept as the strings given. Nothing here checks that they are numbers.
     */
    public MissionStatusBean(String underWayCount, String finishCount) {
        this.underWayCount = underWayCount;
        this.finishCount = finishCount;
    }

    public String getUnderWayCount() {
        return underWayCount;
    }

    public String getFinishCount() {
        return finishCount;
    }
}
