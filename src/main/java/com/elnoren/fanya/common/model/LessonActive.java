package com.elnoren.fanya.common.model;

/**
 * One activity of a class lesson (slides, quiz, sign-in...) as the lesson list returns it.
 */
public class LessonActive {

    private String active_type;
    private int active_sort;
    private boolean begins;
    private String jurl;
    private String otherinfo;
    private String viewPicPath;

    public String getActive_type() {
        return active_type;
    }

    public int getActive_sort() {
        return active_sort;
    }

    public boolean isbegins() {
        return begins;
    }

    public String getJurl() {
        return jurl;
    }

    public String getOtherinfo() {
        return otherinfo;
    }

    public String getViewPicPath() {
        return viewPicPath;
    }
}
