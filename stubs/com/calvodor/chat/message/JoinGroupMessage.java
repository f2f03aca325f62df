// Stands in for the call/IM SDK's group join notice (JMG): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class JoinGroupMessage extends ChatMessage2 {
    public String groupId;
    public int total;
    public String sourceName;
    public String joinMembers;
    public long time;

    @Override
    public String getType() {
        return JMG;
    }
}
