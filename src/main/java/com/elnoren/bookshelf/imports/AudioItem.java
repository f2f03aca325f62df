/*
 * Holder for one audio entry: setters fill all eight fields, and duration is the only value read
 * back through a getter.
 */
package com.elnoren.bookshelf.imports;

/**
 * One audio file of the device's media store.
 */
public class AudioItem {
    private long id;
    private String title;
    /**
     * The field and its setter are spelled arrtist, so callers must use setArrtist exactly as
     * written.
     */
    private String arrtist;
    private String album;
    private String url;
    private String name;
    private long size;
    private long duration;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
