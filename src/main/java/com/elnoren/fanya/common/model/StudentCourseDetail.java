package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * A course detail entry from the course detail API: a title with its right-hand text, and the
 * subtitle rows listed under it.
 */
public class StudentCourseDetail {

    private String title;
    private String right;
    /**
     * Each row arrives without an itemType, so it reads as ITEM_CONTENT; label rows are built from
     * title and right.
     */
    private List<Content> subtitle;

    public String getTitle() {
        return title;
    }

    public String getRight() {
        return right;
    }

    public List<Content> getSubtitle() {
        return subtitle;
    }
}
