/*
 * Row model for home_resource. HomeResourceDao.save first deletes any row with the same userId,
 * cataid and key, then writes these five fields as columns.
 */
package com.elnoren.mobile.resource.home;

/**
 * A resource pinned to a user's home list, kept as the resource's JSON (HomeResourceDao).
 */
public class HomeResource {

    private String userId;
    private long updateTime;
    private String cataid;
    private String key;
    /**
     * Holds the whole resource serialized as JSON; ResourceDao.updateResource rewrites only this
     * column.
     */
    private String resourceJson;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }
}
