package com.elnoren.mobile.live;

import android.text.TextUtils;

/**
 * Names one live: its stream and video id. Sent to the status service as JSON and used as the
 * key of the status cache, so two ids with the same stream and video id are equal.
 */
public class LiveId {

    private String streamName;
    private String vdoid;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LiveId)) {
            return false;
        }
        LiveId other = (LiveId) o;
        // TextUtils.equals treats two nulls as equal, so ids with both fields null are equal.
        return TextUtils.equals(streamName, other.streamName) && TextUtils.equals(vdoid, other.vdoid);
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, as the status cache key requires. Example: both
        // fields null hash to 0.
        return 31 * (streamName == null ? 0 : streamName.hashCode()) + (vdoid == null ? 0 : vdoid.hashCode());
    }
}
