package com.elnoren.mobile.resource;

/**
 * Content of a web link resource (cataid 100000015): the page's title, text, logo and address,
 * and the toolbar type of the viewer that opens it.
 */
public class ResWeb {

    private String resTitle;
    private String resContent;
    private String resLogo;
    private String resUrl;
    /**
     * 0 unless set or filled from the content.
     */
    private int toolbarType;

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    /**
     * resContent and resLogo can be set but are not read through this class.
     */
    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
