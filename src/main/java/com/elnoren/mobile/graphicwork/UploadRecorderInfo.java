package com.elnoren.mobile.graphicwork;

import java.io.Serializable;

/**
 * A recording RecorderActivity hands back: the audio file's path and name and its length in
 * seconds.
 */
public class UploadRecorderInfo implements Serializable {

    /**
     * Serializable with no serialVersionUID: changing the fields changes the computed one, so
     * older serialized copies stop deserializing.
     */
    private String audioPath;
    private String audioName;
    private long audioLegth;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getAudioLegth() {
        return audioLegth;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }
}
