// Stands in for the call/meeting SDK (RKCloud meetings): an invitation pushed to this user ("INV"
// message: the room, who invites and an extension).
package com.calvodor.multiVoice;

import org.json.JSONException;
import org.json.JSONObject;

public class RKCloudMeetingInvitedInfoBean {
    public String roomId;
    public String inviter;
    public String extension;

    /** The invitation in json, or null when it names no room. */
    public static RKCloudMeetingInvitedInfoBean parseJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        if (!obj.has("room")) {
            return null;
        }
        RKCloudMeetingInvitedInfoBean bean = new RKCloudMeetingInvitedInfoBean();
        bean.roomId = obj.getString("room");
        bean.inviter = obj.optString("from");
        bean.extension = obj.optString("ext");
        return bean;
    }
}
