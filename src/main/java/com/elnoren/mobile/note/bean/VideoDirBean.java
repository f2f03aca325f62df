package com.elnoren.mobile.note.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder holding video files, with the videos found in it. Folders sort by name.
 */
public class VideoDirBean implements Comparable<VideoDirBean> {

    private final File dir;
    /**
     * Empty at first. The scan adds the videos it finds after the folder is created.
     */
    private final List<VideoFileBean> videoList = new ArrayList<>();

    public VideoDirBean(File dir) {
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public List<VideoFileBean> getVideoList() {
        return videoList;
    }

    @Override
    public int compareTo(VideoDirBean o) {
        // Ignores case, so "Camera" and "camera" compare as 0, and a sorted set would keep only
        // one of them.
        return dir.getName().compareToIgnoreCase(o.dir.getName());
    }
}
