// Stands in for the call/meeting SDK (RKCloud meetings): the meeting info the manager hands out.
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.RKCloudMeetingInfo;

class MeetingInfoImpl extends RKCloudMeetingInfo {
}
