// Stands in for the call/IM SDK's group transfer notice (TRG): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class GroupTransfer extends ChatMessage2 {
    public String groupId;
    public String owner;
    public long time;
    public String sourceName;

    @Override
    public String getType() {
        return TRG;
    }
}
