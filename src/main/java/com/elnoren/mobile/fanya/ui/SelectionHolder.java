package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;

/**
 * Holds who waits for the course chapters the chapter picker returns; the latest caller wins.
 */
public class SelectionHolder {

    public interface SelectionCallback {
        void onSelected(Course course, ArrayList<Knowledge> knowledges);
    }

    /**
     * One instance for the whole process. setCallback replaces any earlier caller, and the
     * callback stays held until it is replaced.
     */
    private static final SelectionHolder INSTANCE = new SelectionHolder();
    private SelectionCallback callback;

    public static SelectionHolder getInstance() {
        return INSTANCE;
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public SelectionCallback getCallback() {
        return callback;
    }
}
