package com.elnoren.mobile.chat.event;

/**
 * Posted when a voice message starts or stops playing (or its download was tried again), so the
 * lists read VoiceMessagePlayer.playingMessageId again.
 */
public class PlaybackStateEvent {
}
