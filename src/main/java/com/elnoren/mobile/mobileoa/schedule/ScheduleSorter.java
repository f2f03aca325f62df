package com.elnoren.mobile.mobileoa.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders to-dos for the "by time" sort.
 */
public class ScheduleSorter {

    /**
     * The to-dos in the given (ascending time) order, with those that have no time (happentime 0)
     * moved to the end.
     */
    public static List<ScheduleInfo> sortByTime(List<ScheduleInfo> schedules) {
        // Keeps the input order within each group and does not sort by itself. For example, times
        // [100, 0, 300] give [100, 300, 0].
        List<ScheduleInfo> sorted = new ArrayList<>();
        List<ScheduleInfo> noTime = new ArrayList<>();
        for (ScheduleInfo schedule : schedules) {
            (schedule.getHappentime() == 0 ? noTime : sorted).add(schedule);
        }
        sorted.addAll(noTime);
        return sorted;
    }
}
