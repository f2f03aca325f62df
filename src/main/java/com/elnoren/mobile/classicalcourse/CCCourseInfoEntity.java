/*
 * Plain data holder for one downloaded replay course, carried between components by Java
 * serialization: CCDownloadService reads it from the "course_info" intent extra and passes it to
 * CCCourseInfoDbHelper.save before any chapter starts. Nine of its fields match CourseTable's
 * columns by name and kind, with id and chapter_count as integers and the rest as strings;
 * remainingTime has no column there.
 */
package com.elnoren.mobile.classicalcourse;

import java.io.Serializable;

/**
 * A downloaded replay course (a tb_cc_course row): its classify JSON, name, cover, chapter count,
 * expiry, time stamp and share JSON, for the user puid.
 */
public class CCCourseInfoEntity implements Serializable {

    /**
     * Kept as int to match the integer id column of CourseTable.
     */
    private int id;
    private String classify;
    private String courseName;
    private String coverImg;
    private int chapterCount;
    /**
     * expiryTime and timeStamp are kept as text, so any comparison on them is textual unless a
     * caller parses them.
     */
    private String expiryTime;
    private String timeStamp;
    /**
     * share and classify are stored as strings; this class does not parse them.
     */
    private String share;
    private String puid;
    private String remainingTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /** Days to expiry as the list last showed them. */
    public void setRemainingTIme(String remainingTime) {
        this.remainingTime = remainingTime;
    }
}
