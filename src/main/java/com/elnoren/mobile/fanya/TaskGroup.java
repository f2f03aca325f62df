/*
 * A plain group model whose three state lists are transient, so Java serialization, and
 * serializers that honour the modifier, leave them out. A caller sorts tasks into them by state.
 */
package com.elnoren.mobile.fanya;

import java.util.ArrayList;
import java.util.List;

/**
 * A task group (plan) of a class, with its tasks split by state. Type -1 marks the synthetic
 * state headers of the task board.
 */
public class TaskGroup {

    /**
     * ClassTaskCache.assignToGroup copies this id into each selected task's plan id.
     */
    private long id;
    private String name;
    private int type;
    private boolean fold;
    private transient List<ClassTaskItem> unStartList;
    private transient List<ClassTaskItem> startList;
    private transient List<ClassTaskItem> endList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    /**
     * Created on first access, so callers can add to the result without a null check; later calls
     * return the same list.
     */
    public List<ClassTaskItem> getUnStartList() {
        if (unStartList == null) {
            unStartList = new ArrayList<>();
        }
        return unStartList;
    }

    /**
     * Same lazy creation as getUnStartList.
     */
    public List<ClassTaskItem> getStartList() {
        if (startList == null) {
            startList = new ArrayList<>();
        }
        return startList;
    }

    /**
     * Same lazy creation as getUnStartList.
     */
    public List<ClassTaskItem> getEndList() {
        if (endList == null) {
            endList = new ArrayList<>();
        }
        return endList;
    }
}
