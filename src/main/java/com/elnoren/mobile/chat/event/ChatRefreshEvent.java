package com.elnoren.mobile.chat.event;

/**
 * Posted when the state of the current call changes (state, mute, speaker), so the call screen
 * reads it again from the call manager.
 */
public class ChatRefreshEvent {
}
