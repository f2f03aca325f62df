// Stands in for the call/IM SDK's group create notice (CMG): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class GroupCreateMessage extends ChatMessage2 {
    public String groupId;
    public String groupName;
    public int total;
    public long time;
    public String sourceName;
    public String description;
    public int mask;

    @Override
    public String getType() {
        return CMG;
    }
}
