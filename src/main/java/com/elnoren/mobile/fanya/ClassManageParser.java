/*
 * Turns raw JSON responses from class-management requests into the shared Result object: each
 * parse method reads result.getRawData(), then writes status, message and, where present, a data
 * object back into that same Result. parseStatus handles plain success flags. parseGroupData
 * builds a ClassManageGroup from a returned id, and parseClassInfo builds a ClassManageInfo with
 * its group list. The first two read a boolean "status" field, while parseClassInfo reads an
 * integer "result" field. A parse exception sets status 0 and a fixed failure message.
 */
package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassManageParser {

    /**
     * Holder idiom: the nested class is loaded, and the single instance created, only on the first
     * getInstance call. Class loading makes that one-time initialization thread-safe.
     */
    private static class InstanceHolder {
        private static ClassManageParser instance = new ClassManageParser();
    }

    private ClassManageParser() {
    }

    public static ClassManageParser getInstance() {
        return InstanceHolder.instance;
    }

    public void parseStatus(Result result) {
        String data = result.getRawData();
        try {
            JSONObject json = new JSONObject(data);
            boolean status = json.optBoolean("status");
            String msg = json.optString("msg");
            // The server message is stored first so it is kept on failure too; on success a blank
            // message is replaced by a default success text.
            result.setMessage(msg);
            if (status) {
                result.setStatus(1);
                if (StringUtils2.isBlank(msg)) {
                    result.setMessage("操作成功");
                }
            } else {
                result.setStatus(0);
            }

        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage("数据解析失败");
            e.printStackTrace();
        }
    }

    // 解析分组数据
    public void parseGroupData(Result result, String groupName) {
        String data = result.getRawData();
        try {
            JSONObject json = new JSONObject(data);
            boolean status = json.optBoolean("status");
            String msg = json.optString("msg");
            result.setMessage(msg);
            if (status) {
                ClassManageGroup group = new ClassManageGroup();
                // Only the id comes from the response; the name is the caller's groupName, so the
                // group carries whatever name the caller passes in.
                group.setGroupId(json.optLong("id"));
                group.setGroupName(groupName);

                result.setData(group);
                result.setStatus(1);

                if (StringUtils2.isBlank(msg)) {
                    result.setMessage("操作成功");
                }
            } else {
                result.setStatus(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("数据解析失败");
        }

    }

    // 获取班级信息
    public void parseClassInfo(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            int value = json.optInt("result");
            // Status is written only on the success branch; when "result" is not 1, only the
            // message is set, leaving whatever status the Result already held.
            if (value == 1) {
                result.setStatus(value);
                ClassManageInfo info = new ClassManageInfo();
                info.setStudentCount(json.optInt("studentCount"));
                info.setReview(json.optInt("review"));
                info.setAlertClazzDetail(json.optInt("alertClazzDetail"));
                info.setClsInviteCodeImg(json.optString("clsInviteCodeImg"));
                info.setAddStudentBycouseSet(json.optInt("addStudentBycouseSet"));
                info.setEnableInvitecode(json.optInt("enableInvitecode"));
                info.setIsMoreStudet(json.optInt("isMoreStudet"));
                info.setClsInviteCode(json.optString("clsInviteCode"));
                info.setClazzName(json.optString("clazzName"));
                info.setGroupPower(json.optInt("groupPower"));
                info.setIsretire(json.optInt("isretire"));
                JSONArray array = json.optJSONArray("group");
                List<ClassManageGroup> groups = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not a JSON object makes this cast throw, which sends
                        // the whole parse to the catch with status 0 and no data.
                        JSONObject groupJson = (JSONObject) array.get(i);
                        if (groupJson != null) {
                            ClassManageGroup group = new ClassManageGroup();
                            group.setGroupId(groupJson.optInt("groupId"));
                            group.setGroupName(groupJson.optString("groupName"));
                            group.setGroupStudentCount(groupJson.optInt("groupStudentCount"));
                            groups.add(group);
                        }
                    }
                }
                // An absent or empty "group" array still yields an empty list rather than null.
                info.setGroup(groups);
                result.setData(info);
                result.setMessage(json.optString("msg"));
            } else {
                result.setMessage(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage("解析数据失败");
        }
    }
}
