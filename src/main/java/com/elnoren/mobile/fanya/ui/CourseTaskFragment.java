package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

/**
 * The task tab of the teacher's lesson list: the course's activities (argument "course", no class
 * and no state), as the old mission board's list shows them.
 */
public class CourseTaskFragment extends MissionListFragment2 {

    /**
     * Only "course" is expected; with no "clazz" or "status" the parent loads the whole course's
     * activities.
     */
    public static CourseTaskFragment newInstance(Bundle args) {
        CourseTaskFragment fragment = new CourseTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
