/*
 * Holds one punch record as plain fields with getters and setters. PunchRecordAdapter displays
 * address and wifiName, compares clockDate with today and formats datetime as hour and minute, so
 * it treats those two longs as epoch milliseconds.
 */
package com.elnoren.mobile.wifi;

/**
 *
 * 描述:打卡记录类
 */
public class WifiPunchRecord {
    private int wifiId;
    /** The record's own id, sent back when the record is updated. */
    private int id;
    /**
     * PunchRecordAdapter passes this to WifiPunchUtils.isSameDay to decide whether the last row
     * may show the update button.
     */
    private long clockDate;
    private long createTime;
    private int status;
    private String address;
    /**
     * WifiPunchUtils.formatHourMinute formats this for the row's time label.
     */
    private long datetime;
    private String deptId;
    private String wifiMac;
    /**
     * A null or empty name switches the row to the no-WiFi icon in PunchRecordAdapter.
     */
    private String wifiName;
    private String userName;
    private String remark;
    private String avatarUrl;
    private String lngLat;


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public int getWifiId() {
        return wifiId;
    }

    public void setWifiId(int wifiId) {
        this.wifiId = wifiId;
    }

    public long getClockDate() {
        return clockDate;
    }

    public void setClockDate(long clockDate) {
        this.clockDate = clockDate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        this.lngLat = lngLat;
    }


    /**
     * The class has no setter for id; a freshly constructed record returns 0.
     */
    public int getId() {
        return id;
    }
}
