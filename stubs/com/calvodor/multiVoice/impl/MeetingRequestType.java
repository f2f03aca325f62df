// Stands in for the call/meeting SDK (RKCloud meetings): the kinds of request the meeting manager sends.
package com.calvodor.multiVoice.impl;

final class MeetingRequestType {
    static final int GET_ROOM = 1;
    static final int GET_MEETING_INFO = 2;
    static final int CLOSE_MEETING = 3;
    static final int MUTE_MEETING = 4;
    static final int LOOK_MEMBER_VIDEO = 5;
    static final int KICK_MEMBER = 6;
    static final int MUTE_MEMBER_MEDIA = 7;
}
