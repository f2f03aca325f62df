/*
 * A tagged row for the task board: itemType says which field a row uses. ClassTaskCache builds
 * group rows by setting ITEM_TYPE_TASK_GROUP and a TaskGroup, and reads them back through
 * getTaskGroup in getGroupList.
 */
package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * One row of the task board: a state header (ITEM_TYPE_GROUP), a task group
 * (ITEM_TYPE_TASK_GROUP) or a task (ITEM_TYPE_TASK).
 */
public class ClassTaskItem {

    public static final int ITEM_TYPE_GROUP = 0;
    public static final int ITEM_TYPE_TASK_GROUP = 1;
    public static final int ITEM_TYPE_TASK = 2;

    /**
     * An item that is never given a type stays 0, which is ITEM_TYPE_GROUP.
     */
    private int itemType;
    private TaskGroup taskGroup;
    /**
     * Set on task rows; ClassTaskCache.assignToGroup skips selected rows where this is null.
     */
    private ClassTask classTask;
    private List<TaskGroup> groups;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public ClassTask getClassTask() {
        return classTask;
    }

    public void setClassTask(ClassTask classTask) {
        this.classTask = classTask;
    }

    public void setGroups(List<TaskGroup> groups) {
        this.groups = groups;
    }
}
