package com.elnoren.fanya.common.model;

import com.tencent.smtt.sdk.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.util.ArrayList;

/**
 * A chapter card's video as its page describes it: the video, its lines, the clip (vbegin..vend,
 * s), where the student is (playTime, headOffset: the furthest second reached, s) and how progress
 * is reported (reportUrl every reportTimeInterval s for job jobid). The card's page (webView) and
 * its JSON (jsonStr) get the reports' answers.
 */
public class VideoBean {
    private String objectid;
    private String title;
    private String url;
    private String jobid;
    private String reportUrl;
    private int duration;
    private int playTime;
    /**
     * Seconds, like playTime: 120 means the student has reached the 2:00 mark at some point.
     */
    private int headOffset;
    private boolean fastforward;
    /**
     * Clip bounds in seconds: vbegin 30 and vend 90 give a 60 s clip of a longer video.
     */
    private int vbegin;
    private int vend;
    /**
     * Seconds between progress reports: 60 means one report per minute of play.
     */
    private int reportTimeInterval;
    private ArrayList<VideoLineBean> videoLines;
    /**
     * transient keeps the page and its JSON out of any serialized form of the bean. They are
     * filled in through their setters after the bean is built.
     */
    private transient WebView webView;
    private transient String jsonStr;

    public String getObjectid() {
        return objectid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getJobid() {
        return jobid;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public int getVbegin() {
        return vbegin;
    }

    public int getVend() {
        return vend;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public ArrayList<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }
}
