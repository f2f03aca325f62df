/*
 * A plain holder passed between the player and PlayListManager. BasePlayerActivity reads the local
 * path or the remote URL to open and seeks to nCurrentPlayTime. It writes the stopped position
 * back on stop, and PlayListManager copies that position into a later bean with the same id.
 */
package com.elnoren.video.database;

/**
 * One video of the player's play list: where it plays from (type 0 a local file, 1 online) and the
 * position, in ms, it starts or stopped at.
 */
public class SSVideoPlayListBean {
    private int nVideoType;
    /**
     * The key PlayListManager stores and looks up the bean under.
     */
    private String strVideoId;
    private String strSeriesId;
    private String strVideoFileName;
    /**
     * Opened by BasePlayerActivity when playMode is not 0 and the document mode is online.
     */
    private String strVideoRemoteUrl;
    /**
     * Opened when playMode is 0 or the document mode is local.
     */
    private String strVideoLocalPath;
    /**
     * Milliseconds. onPlaybackLoaded seeks here only when it is above 0, so 0 starts from the
     * beginning.
     */
    private int nCurrentPlayTime;

    public int getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(int nVideoType) {
        this.nVideoType = nVideoType;
    }

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }

    public int getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(int nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }
}
