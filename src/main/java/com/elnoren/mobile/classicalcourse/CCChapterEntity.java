/*
 * Holds one chapter's metadata and download progress in plain getters and setters and passes it
 * between components as a Parcelable. The Parcel constructor and writeToParcel handle all twenty
 * fields in the same fixed order, each type with its matching call. Adding or reordering a field
 * must therefore be done in both, or every later field is read wrong. getTag derives the download
 * key from puid and id.
 */
package com.elnoren.mobile.classicalcourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay chapter and its download state (a tb_cc_chapter row, columns as in ChapterTable).
 * startDownload is 1 while the download runs; sizes are in bytes.
 */
public class CCChapterEntity implements Parcelable {

    private int id;
    private int courseId;
    private String liveId;
    private String recordId;
    private String roomId;
    private String chapterName;
    private String teacher;
    private String classify;
    private String timeStamp;
    private int downloadStatus;
    private int chapterIndex;
    /**
     * Bytes received so far, held as an int while totalSize is a long.
     */
    private int currentSize;
    private long totalSize;
    private String filePath;
    private String courseName;
    private String share;
    private String expiryTime;
    /**
     * Read through isStartDownload, which returns the int itself, not a boolean.
     */
    private int startDownload;
    private String downloadUrl;
    /**
     * Used by getTag together with id.
     */
    private String puid;

    public CCChapterEntity() {
    }

    /**
     * Used by CREATOR; each read must mirror the write at the same position.
     */
    protected CCChapterEntity(Parcel in) {
        id = in.readInt();
        courseId = in.readInt();
        liveId = in.readString();
        recordId = in.readString();
        roomId = in.readString();
        chapterName = in.readString();
        teacher = in.readString();
        classify = in.readString();
        timeStamp = in.readString();
        downloadStatus = in.readInt();
        chapterIndex = in.readInt();
        currentSize = in.readInt();
        // totalSize is the only long, read with readLong just as it is written with writeLong.
        totalSize = in.readLong();
        filePath = in.readString();
        courseName = in.readString();
        share = in.readString();
        expiryTime = in.readString();
        startDownload = in.readInt();
        downloadUrl = in.readString();
        puid = in.readString();
    }

    /**
     * Rebuilds chapters from a Parcel and sizes arrays for parcelled lists.
     */
    public static final Creator<CCChapterEntity> CREATOR = new Creator<CCChapterEntity>() {
        @Override
        public CCChapterEntity createFromParcel(Parcel in) {
            return new CCChapterEntity(in);
        }

        @Override
        public CCChapterEntity[] newArray(int size) {
            return new CCChapterEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(courseId);
        dest.writeString(liveId);
        dest.writeString(recordId);
        dest.writeString(roomId);
        dest.writeString(chapterName);
        dest.writeString(teacher);
        dest.writeString(classify);
        dest.writeString(timeStamp);
        dest.writeInt(downloadStatus);
        dest.writeInt(chapterIndex);
        dest.writeInt(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(filePath);
        dest.writeString(courseName);
        dest.writeString(share);
        dest.writeString(expiryTime);
        dest.writeInt(startDownload);
        dest.writeString(downloadUrl);
        dest.writeString(puid);
    }

    /** Key of this chapter's download: the user and the chapter id. */
    public String getTag() {
        // For example, puid "u1" and id 7 give "u1_7"; a null puid gives "null_7", as Java writes
        // null in concatenation.
        return puid + "_" + id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        // Stored as given, and nothing checks it against totalSize.
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        // A long, so sizes beyond 2,147,483,647 bytes fit.
        this.totalSize = totalSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(int startDownload) {
        this.startDownload = startDownload;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
