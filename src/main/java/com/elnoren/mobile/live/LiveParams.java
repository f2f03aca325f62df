package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One live as the server describes it: stream and video id, title, chat room, the anchor (puid,
 * user name, icon), the pull and download (replay) URLs and the live id.
 */
public class LiveParams implements Parcelable {

    private String streamName;
    private String vdoid;
    private String liveTitle;
    private int chatRoomId;
    private String puid;
    private String userName;
    private String viewerName;
    private String iconUrl;
    private String pullUrl;
    private String downUrl;
    private String liveId;

    public LiveParams() {
    }

    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveTitle = in.readString();
        chatRoomId = in.readInt();
        puid = in.readString();
        userName = in.readString();
        viewerName = in.readString();
        iconUrl = in.readString();
        pullUrl = in.readString();
        downUrl = in.readString();
        liveId = in.readString();
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(liveTitle);
        dest.writeInt(chatRoomId);
        dest.writeString(puid);
        dest.writeString(userName);
        dest.writeString(viewerName);
        dest.writeString(iconUrl);
        dest.writeString(pullUrl);
        dest.writeString(downUrl);
        dest.writeString(liveId);
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getPuid() {
        return puid;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getLiveId() {
        return liveId;
    }

    /** Two params name the same live when stream and video id match. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveParams)) {
            return false;
        }
        LiveParams other = (LiveParams) o;
        return TextUtils.equals(streamName, other.streamName) && TextUtils.equals(vdoid, other.vdoid);
    }

    @Override
    public int hashCode() {
        return 31 * (streamName == null ? 0 : streamName.hashCode()) + (vdoid == null ? 0 : vdoid.hashCode());
    }
}
