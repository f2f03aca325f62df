package com.elnoren.mobile.meeting;

/**
 * Told on the main thread how a {@link MeetingRequest} went: the body of the answer, or an error.
 */
public interface RequestCallback {
    void onResponse(String s);

    /**
     * When called from MeetingRequest, s is always an empty string.
     */
    void onError(String s);
}
