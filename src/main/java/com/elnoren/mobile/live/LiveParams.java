/*
 * Describes one live and carries it between screens as a Parcelable, for example in the intent
 * extras that LiveService and LiveActivity exchange. Its values come either from a parcel or from
 * JSON mapping (LiveStatusListener reads it that way), since there are no setters. The parcel
 * constructor and writeToParcel must handle the fields in the same order, with the pull and
 * download URLs as nested PlayUrl parcels. Equality and hash use only the stream name and video
 * id, so params that differ only in title or URLs count as the same live.
 */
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
    private int puid;
    private String userName;
    private String viewerName;
    private String iconUrl;
    private PlayUrl pullUrl;
    private PlayUrl downUrl;
    private String liveId;

    public LiveParams() {
    }

    /**
     * Reads mirror writeToParcel field by field: three strings, two ints, three strings, two
     * PlayUrls, then liveId. Adding a field to one side only shifts every later read.
     */
    protected LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        liveTitle = in.readString();
        chatRoomId = in.readInt();
        puid = in.readInt();
        userName = in.readString();
        viewerName = in.readString();
        iconUrl = in.readString();
        // PlayUrl's class loader is needed to find its CREATOR, and a null URL written by
        // writeParcelable reads back as null.
        pullUrl = in.readParcelable(PlayUrl.class.getClassLoader());
        downUrl = in.readParcelable(PlayUrl.class.getClassLoader());
        liveId = in.readString();
    }

    /**
     * Parcel looks up this CREATOR when it rebuilds params, for example through getParcelableExtra
     * in LiveService.
     */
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
        dest.writeInt(puid);
        dest.writeString(userName);
        dest.writeString(viewerName);
        dest.writeString(iconUrl);
        // The write flags are passed on to the nested PlayUrl parcels unchanged.
        dest.writeParcelable(pullUrl, flags);
        dest.writeParcelable(downUrl, flags);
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

    public int getPuid() {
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

    public PlayUrl getPullUrl() {
        return pullUrl;
    }

    public PlayUrl getDownUrl() {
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
        // TextUtils.equals treats two nulls as equal, so two params with no stream name and no
        // video id are equal.
        return TextUtils.equals(streamName, other.streamName) && TextUtils.equals(vdoid, other.vdoid);
    }

    @Override
    public int hashCode() {
        // Uses the same formula as LiveId, which keeps it consistent with equals, and a null field
        // counts as 0. Example: both fields null gives 31*0+0 = 0.
        return 31 * (streamName == null ? 0 : streamName.hashCode()) + (vdoid == null ? 0 : vdoid.hashCode());
    }

    /** Where a live is pulled from (RTMP) or its recording played from (m3u8). */
    public static class PlayUrl implements Parcelable {
        private String rtmpPullUrl;
        private String m3u8Url;

        /**
         * Reads the RTMP URL first and the m3u8 URL second, matching the write order.
         */
        protected PlayUrl(Parcel in) {
            rtmpPullUrl = in.readString();
            m3u8Url = in.readString();
        }

        public static final Creator<PlayUrl> CREATOR = new Creator<PlayUrl>() {
            @Override
            public PlayUrl createFromParcel(Parcel in) {
                return new PlayUrl(in);
            }

            @Override
            public PlayUrl[] newArray(int size) {
                return new PlayUrl[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(rtmpPullUrl);
            dest.writeString(m3u8Url);
        }

        /**
         * LiveService uses this as the data source when it has to pull the live again.
         */
        public String getRtmpPullUrl() {
            return rtmpPullUrl;
        }

        public String getM3u8Url() {
            return m3u8Url;
        }
    }
}
