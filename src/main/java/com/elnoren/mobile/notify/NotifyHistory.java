package com.elnoren.mobile.notify;

import java.util.List;

/**
 * One entry of the notice receiver history. targetType: 1 group, 2 department, 3 person, 4 class,
 * 5 chat group, 6 a group of several receivers sent together (listReceverGroup). json holds the
 * receiver object itself.
 */
public class NotifyHistory {

    private String userId;
    private String id;
    private int targetType;
    private String json;
    private long updateTime;
    private List<NotifyHistory> listReceverGroup;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<NotifyHistory> getListReceverGroup() {
        return listReceverGroup;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    /**
     * A group entry's id is made from its members' types and ids, so sending to the same
     * receivers again updates the one entry.
     */
    public void createReceverGroupId() {
        // listReceverGroup must be set first, since a null list throws here. Members (3, "a") then
        // (2, "b") give "3_a;2_b;". Order counts: the same receivers listed the other way round
        // give another id, and so a separate entry.
        StringBuilder sb = new StringBuilder();
        for (NotifyHistory item : listReceverGroup) {
            sb.append(item.getTargetType()).append('_').append(item.getId()).append(';');
        }
        id = sb.toString();
    }
}
