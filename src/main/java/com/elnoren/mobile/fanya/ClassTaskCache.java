package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The task board of the class being edited, shared between the board and its edit screens: the
 * items by state and the task groups (one map), the items being edited, and whether the board
 * must reload.
 */
public class ClassTaskCache {

    /**
     * State keys 0, 1 and 2 equal the ClassTask status values, so a task's status can serve as its
     * key.
     */
    public static final int KEY_UN_START = 0;
    public static final int KEY_STARTED = 1;
    public static final int KEY_ENDED = 2;
    public static final int KEY_GROUPS = 3;
    /**
     * Same key as KEY_GROUPS: both names reach one list.
     */
    public static final int GROUP_LIST_KEY = KEY_GROUPS;
    /**
     * Kept apart from keys 0 to 3, so the board's rows never overwrite a state or group list.
     */
    public static final int TASK_LIST_KEY = 4;

    private static ClassTaskCache instance;

    private Map<Integer, List<ClassTaskItem>> itemMap = new HashMap<>();
    private List<ClassTaskItem> selectedItems;
    private Course course;
    private Clazz clazz;
    private int type;
    private int editMode;
    private boolean changed;
    private boolean loading;

    /**
     * There is one cache for the whole process, and its contents outlive any screen until clear()
     * runs.
     */
    public static synchronized ClassTaskCache getInstance(Context context) {
        if (instance == null) {
            instance = new ClassTaskCache();
        }
        return instance;
    }

    public Map<Integer, List<ClassTaskItem>> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<Integer, List<ClassTaskItem>> itemMap) {
        this.itemMap = itemMap;
    }

    /**
     * Returns the same live map as getItemMap, so changes made through either show in both.
     */
    public Map<Integer, List<ClassTaskItem>> getTaskItemMap() {
        return itemMap;
    }

    public void setTaskItemMap(Map<Integer, List<ClassTaskItem>> itemMap) {
        this.itemMap = itemMap;
    }

    /** The same map, as the group screens read it. */
    public Map<String, List<ClassTaskItem>> getGroupMap() {
        return (Map) itemMap;
    }

    /** The board's rows, kept under TASK_LIST_KEY. */
    public void setTaskItems(List<ClassTaskItem> items) {
        // Stores a copy, so later changes to the caller's list do not reach the cache.
        itemMap.put(TASK_LIST_KEY, new ArrayList<>(items));
    }

    public List<ClassTaskItem> getAllItems() {
        List<ClassTaskItem> items = itemMap.get(TASK_LIST_KEY);
        // When nothing is stored, the new empty list is not kept, so adding to it changes nothing.
        return items == null ? new ArrayList<ClassTaskItem>() : items;
    }

    public List<ClassTaskItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<ClassTaskItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /** The task groups of the class. */
    public List<TaskGroup> getGroupList() {
        // Built fresh on each call, so reordering it leaves the cache unchanged; updateGroups
        // stores a new order.
        List<TaskGroup> groups = new ArrayList<>();
        List<ClassTaskItem> items = itemMap.get(KEY_GROUPS);
        if (items != null) {
            for (ClassTaskItem item : items) {
                groups.add(item.getTaskGroup());
            }
        }
        return groups;
    }

    /** Adds a group just created on the server. */
    public void saveGroup(TaskGroup group) {
        List<ClassTaskItem> items = itemMap.get(KEY_GROUPS);
        if (items == null) {
            items = new ArrayList<>();
            itemMap.put(KEY_GROUPS, items);
        }
        ClassTaskItem item = new ClassTaskItem();
        item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
        item.setTaskGroup(group);
        items.add(item);
    }

    /** The groups in their new order (and names): the default group first, then the others. */
    public void updateGroups(TaskGroup defaultGroup, List<TaskGroup> groups) {
        // Replaces the whole group list. For default D and groups [A, B], the list becomes [D, A,
        // B]. groups must not be null.
        List<ClassTaskItem> items = new ArrayList<>();
        List<TaskGroup> all = new ArrayList<>();
        if (defaultGroup != null) {
            all.add(defaultGroup);
        }
        all.addAll(groups);
        for (TaskGroup group : all) {
            ClassTaskItem item = new ClassTaskItem();
            item.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
            item.setTaskGroup(group);
            items.add(item);
        }
        itemMap.put(KEY_GROUPS, items);
    }

    /** Moves the tasks being edited into the group. */
    public void assignToGroup(TaskGroup group) {
        if (selectedItems == null) {
            return;
        }
        // Header and group rows carry no ClassTask and are skipped. Only planId changes here;
        // changed is not set.
        for (ClassTaskItem item : selectedItems) {
            if (item.getClassTask() != null) {
                item.getClassTask().setPlanId(group.getId());
            }
        }
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** True once an edit screen changed the board. */
    public boolean needReload() {
        return changed;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void clear() {
        // This is a new map, so maps fetched earlier keep the old contents. type and editMode keep
        // their values.
        itemMap = new HashMap<>();
        selectedItems = null;
        course = null;
        clazz = null;
        changed = false;
        loading = false;
    }
}
