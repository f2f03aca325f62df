/*
 * Carries the player's status code, URL, position and duration across a Parcel. writeToParcel and
 * the Parcel constructor handle the four fields in the same order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio player's state, broadcast as "status" with WebAppViewerFragment.ACTION_AUDIO_PLAY_STATUS
 * and passed on to the web page as JSON.
 */
public class PlayStatus implements Parcelable {

    /** 0: stopped, 1: playing, 2: paused. */
    private int status;
    private String url;
    private int position;
    private int duration;

    public PlayStatus(int status, String url, int position, int duration) {
        this.status = status;
        this.url = url;
        this.position = position;
        this.duration = duration;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: status, url, position, duration.
     */
    protected PlayStatus(Parcel in) {
        status = in.readInt();
        url = in.readString();
        position = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeInt(position);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<PlayStatus> CREATOR = new Creator<PlayStatus>() {
        @Override
        public PlayStatus createFromParcel(Parcel in) {
            return new PlayStatus(in);
        }

        @Override
        public PlayStatus[] newArray(int size) {
            return new PlayStatus[size];
        }
    };
}
