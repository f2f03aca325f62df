package com.elnoren.mobile.chat.event;

/**
 * Posted a second after a voice message that had not been listened to has played to its end.
 */
public class VoiceTextEvent {

    public final String msgId;

    /**
     * msgId names the voice message that finished playing.
     */
    public VoiceTextEvent(String msgId) {
        this.msgId = msgId;
    }
}
