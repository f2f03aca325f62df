// Stands in for the call/IM SDK's group leave notice (LMG): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class LeaveGroupMessage extends ChatMessage2 {
    public String groupId;
    public int total;
    public String sourceName;
    public String leaveMembers;
    public int leaveType;
    public long time;

    @Override
    public String getType() {
        return LMG;
    }
}
