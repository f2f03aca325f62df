package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * Hands the PPT list of a class to the batch PPT edit screen (posted sticky).
 */
public class TaskListEvent {

    private final List<ClassPPT> pptList;

    public TaskListEvent(List<ClassPPT> pptList) {
        // Keeps the caller's list, not a copy, so changes on either side show on the other.
        this.pptList = pptList;
    }

    public List<ClassPPT> getPptList() {
        return pptList;
    }
}
