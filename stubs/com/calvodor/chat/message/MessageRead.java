// Stands in for the call/IM SDK's message read notice (MRD): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class MessageRead extends ChatMessage2 {
    public String messageId;

    @Override
    public String getType() {
        return MRD;
    }
}
