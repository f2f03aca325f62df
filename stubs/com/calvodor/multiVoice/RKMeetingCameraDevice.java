// Stands in for the call/meeting SDK (RKCloud meetings): a camera, by its index.
package com.calvodor.multiVoice;

public enum RKMeetingCameraDevice {
    BACK(0), FRONT(1);

    private final int camera;

    RKMeetingCameraDevice(int camera) {
        this.camera = camera;
    }

    public int getCamera() {
        return camera;
    }
}
