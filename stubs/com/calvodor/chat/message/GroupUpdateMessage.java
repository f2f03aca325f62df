// Stands in for the call/IM SDK's group update notice (GUP): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class GroupUpdateMessage extends ChatMessage2 {
    public String groupId;

    @Override
    public String getType() {
        return GUP;
    }
}
