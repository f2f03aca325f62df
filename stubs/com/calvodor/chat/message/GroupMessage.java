// Stands in for the call/IM SDK's group message (GMG): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class GroupMessage extends OfflineMessage {
    public String groupId;
    public String remind;

    @Override
    public String getType() {
        return GMG;
    }
}
