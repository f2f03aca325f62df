package com.elnoren.mobile.downloadcenter.download;

/**
 * One download of the download center: id names it (a subject package's name), with its title,
 * source URL, local file, cover, extra data and state.
 */
public class DownloadTask {

    /**
     * The id is the subject package's name, so two tasks for one package share an id.
     */
    private String id;
    private String title;
    private String url;
    private String filePath;
    private String cover;
    private String extra;
    private int state;

    /**
     * Every field is set only here and there are no setters, so a changed state or file path needs
     * a new DownloadTask.
     */
    public DownloadTask(String id, String title, String url, String filePath, String cover, String extra, int state) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.filePath = filePath;
        this.cover = cover;
        this.extra = extra;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCover() {
        return cover;
    }

    public String getExtra() {
        return extra;
    }

    public int getState() {
        return state;
    }
}
