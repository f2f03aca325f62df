// Stands in for the call/meeting SDK (RKCloud meetings): the video resolution a meeting is asked for.
package com.calvodor.multiVoice;

public enum RKCloudVMRslType {
    VIDEO_MEETING_RSL_720(2);

    private final int rslType;

    RKCloudVMRslType(int rslType) {
        this.rslType = rslType;
    }

    public int getRslType() {
        return rslType;
    }
}
