package com.elnoren.mobile.fanya;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * A mission group with the missions (course attachments) that belong to it.
 */
public class MissionListData {

    /**
     * Only setters exist; nothing in this class reads the group or its missions.
     */
    private MissionGroup missionGroup;
    private List<Attachment> missionList;

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }
}
