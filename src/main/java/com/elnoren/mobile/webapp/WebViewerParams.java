/*
 * Carries a viewer screen's settings across an Intent as a Parcelable: writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Strings travel as strings, the int switches as ints and the three booleans as 1
 * or 0. A new object starts with null strings, zero switches, cacheMode -1 and scalability true;
 * only some fields have setters, so the rest keep those defaults unless they arrive through a
 * Parcel.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web viewer screen opens and how it shows it. Passed to WebAppViewerActivity and
 * WebAppCommonViewer as the "webViewerParams" extra. The int switches are 0/1 flags unless noted.
 */
public class WebViewerParams implements Parcelable {

    private String url;
    private String title;
    private String html;
    private String postData;
    private String extras;
    private String referer;
    private String extraUrl;
    private String homeAction;
    private String homeBroadcastAction;
    /** 0: plain page, 1: client title bar, 2: opened in WebAppCommonViewer. */
    private int useClientTool;
    /**
     * No range check is made on this or the other int switches; whatever is set or parceled comes
     * back unchanged.
     */
    private int toolbarType;
    private int showCloseBtnOnForwardPage;
    private int showWebHomeBtn;
    private int showWebHomeBtnOnFrontPage;
    private int showBackBtnOnFrontPage;
    private int fullScreenEnable;
    private int autoRotateFlag;
    private int systemBtnCanBack;
    private int isOffline;
    /** One of the WebSettings LOAD_* modes; -1 is LOAD_DEFAULT. */
    private int cacheMode = -1;
    private boolean canPull;
    /**
     * Starts true, unlike the other booleans, so a freshly built object reports isScalability()
     * true until setScalability(false) is called.
     */
    private boolean scalability = true;
    private boolean canLandscape;

    public WebViewerParams() {
    }

    /**
     * Must read exactly the sequence writeToParcel writes: adding, removing or reordering a field
     * on one side alone shifts every later read, so values land in the wrong fields with no error
     * raised.
     */
    protected WebViewerParams(Parcel in) {
        // writeString accepts null and readString returns it as null, so unset strings survive the
        // trip as null rather than empty.
        url = in.readString();
        title = in.readString();
        html = in.readString();
        postData = in.readString();
        extras = in.readString();
        referer = in.readString();
        extraUrl = in.readString();
        homeAction = in.readString();
        homeBroadcastAction = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        showWebHomeBtn = in.readInt();
        showWebHomeBtnOnFrontPage = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        fullScreenEnable = in.readInt();
        autoRotateFlag = in.readInt();
        systemBtnCanBack = in.readInt();
        isOffline = in.readInt();
        // Read back as written, so a sender's -1 stays -1 rather than becoming the 0 an unset int
        // would have.
        cacheMode = in.readInt();
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel puts for each
        // boolean.
        canPull = in.readInt() != 0;
        scalability = in.readInt() != 0;
        canLandscape = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the format the Parcel constructor mirrors: nine strings, then eleven ints
        // ending with cacheMode, then the three booleans as ints.
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(html);
        dest.writeString(postData);
        dest.writeString(extras);
        dest.writeString(referer);
        dest.writeString(extraUrl);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(showWebHomeBtn);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(fullScreenEnable);
        dest.writeInt(autoRotateFlag);
        dest.writeInt(systemBtnCanBack);
        dest.writeInt(isOffline);
        dest.writeInt(cacheMode);
        dest.writeInt(canPull ? 1 : 0);
        dest.writeInt(scalability ? 1 : 0);
        dest.writeInt(canLandscape ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor; everything written is a string or an int.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel; newArray
     * only sizes an array of nulls for typed-array reads.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtml() {
        return html;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * extras and referer have setters but no getters here, so within this class their values are
     * read only by writeToParcel.
     */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }
}
