package com.elnoren.mobile.meeting;

import com.elnoren.mobile.group.Attachment;

/**
 * Told whether a meeting was created: the meeting as an attachment to send, or the server's message.
 */
public interface MeetingCreateCallback {
    void onSuccess(Attachment attachment);

    /**
     * Gets the server's message explaining why no meeting was created.
     */
    void onFailure(String errorMsg);
}
