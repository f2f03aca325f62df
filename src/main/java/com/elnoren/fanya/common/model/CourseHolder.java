package com.elnoren.fanya.common.model;

/**
 * The course and class the course screens are showing, shared between them.
 */
public class CourseHolder {

    /**
     * These are plain static fields. They live as long as the process, are shared by every screen,
     * and are not saved with any screen's state.
     */
    public static Course course;
    public static Clazz clazz;
    /** The course picked in the course list, and the class detail loaded for it. */
    public static Course selectedCourse;
    public static Clazz detail;
}
