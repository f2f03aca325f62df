// Stands in for the call/IM SDK's message status notice (MCS): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class MessageStatus extends ChatMessage2 {
    public String messageId;
    public String value;

    @Override
    public String getType() {
        return MCS;
    }
}
